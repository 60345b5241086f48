// Stands in for Amazon Mobile Ads' ad interface (obfuscated ae).
package com.amazon.device.ads;

public interface ae {
}
