// Stands in for the Google Mobile Ads request and its builder.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        /**
         * These calls drop their argument; the real builder records it.
         */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
