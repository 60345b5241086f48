// Stands in for the Google Mobile Ads request (obfuscated b; a = the emulator's test device id).
package com.google.android.gms.ads;

public class b_2 {
    public static final String a = "emulator";
}
