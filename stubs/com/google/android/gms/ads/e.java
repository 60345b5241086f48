// Stands in for the Google Mobile Ads size (obfuscated e; g = the smart banner).
package com.google.android.gms.ads;

public class e {
    public static final e g = new e();
}
