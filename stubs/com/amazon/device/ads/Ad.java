// Stands in for Amazon Mobile Ads' ad interface.
package com.amazon.device.ads;

public interface Ad {
}
