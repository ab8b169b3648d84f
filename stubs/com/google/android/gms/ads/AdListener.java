/*
 * Stand-in for the AdMob banner listener of Google Play services ads, under the obfuscated names
 * the app overrides: a() is called when an ad has loaded; b(), c() and d() are the opened, closed
 * and left-application hooks, which a placeholder banner never fires.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
