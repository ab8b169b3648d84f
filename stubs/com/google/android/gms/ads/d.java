/*
 * Stand-in for the AdMob banner size of Google Play services ads (obfuscated name d); g is the
 * size the app uses, a full-width banner 50 dp high.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class d {

    public static final d g = new d(50);

    private final int heightDp;

    private d(int heightDp) {
        this.heightDp = heightDp;
    }

    /** The banner height in pixels on this screen. */
    public final int a(Context context) {
        return (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
