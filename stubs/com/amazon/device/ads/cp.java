// Stands in for Amazon Mobile Ads' targeting options (obfuscated cp; a = enable geolocation).
package com.amazon.device.ads;

public class cp {
    public cp a(boolean geoLocation) {
        return this;
    }
}
