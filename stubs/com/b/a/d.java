// Stands in for an outside SDK's start call com.b.a.d.a(Activity); it starts nothing.
package com.b.a;

import android.app.Activity;

public class d {
    public static void a(Activity activity) {
    }
}
