// Stands in for the Google Mobile Ads request builder (obfuscated d: b = add test device, a(Location) = set
// location, a() = build).
package com.google.android.gms.ads;

import android.location.Location;

public class d {
    public d b(String testDevice) {
        return this;
    }

    public d a(Location location) {
        return this;
    }

    public b_2 a() {
        return new b_2();
    }
}
