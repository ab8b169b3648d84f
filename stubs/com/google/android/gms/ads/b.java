/*
 * Stand-in for the AdMob ad request of Google Play services ads, built by c.a() (the app never
 * names this class).
 */
package com.google.android.gms.ads;

public final class b {

    b() {
    }
}
