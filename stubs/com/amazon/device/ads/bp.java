// Stands in for Amazon Mobile Ads' listener (obfuscated bp: a(ad, properties) loaded, a(ad, error) failed,
// a(ad) expanded, b(ad) collapsed).
package com.amazon.device.ads;

public interface bp {
    void a(ae ad, ca properties);

    void a(ae ad, be error);

    void a(ae ad);

    void b(ae ad);
}
