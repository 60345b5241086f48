// Stands in for Amazon Mobile Ads' registration.
package com.amazon.device.ads;

public class AdRegistration {
    /**
     * The key is dropped, whereas the real SDK stores it.
     */
    public static void setAppKey(String appKey) {
    }
}
