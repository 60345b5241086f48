// Stands in for an obfuscated Google Play services type that Controller only declares a field of.
package com.google.android.gms.b;

public class a {
}
