// Stands in for Amazon Mobile Ads' targeting options.
package com.amazon.device.ads;

public class AdTargetingOptions {
    /**
     * The flag is ignored, whereas the real options keep it.
     */
    public AdTargetingOptions enableGeoLocation(boolean geoLocation) {
        return this;
    }
}
