// Stands in for Amazon Mobile Ads' registration (obfuscated cc; a = set the app key).
package com.amazon.device.ads;

public class cc {
    public static void a(String appKey) {
    }
}
