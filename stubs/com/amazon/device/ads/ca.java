// Stands in for Amazon Mobile Ads' ad properties (obfuscated ca).
package com.amazon.device.ads;

public class ca {
}
