/*
 * Stand-in for the AdMob request builder of Google Play services ads (obfuscated name c).
 */
package com.google.android.gms.ads;

public final class c {

    /** Builds the request. */
    public final b a() {
        return new b();
    }
}
