// Stands in for Amazon Mobile Ads' error (obfuscated be; b = message).
package com.amazon.device.ads;

public class be {
    private final String message;

    public be(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
