/*
 * Stand-in for the AdMob banner listener of Google Play services ads: onAdLoaded() is called when
 * an ad has loaded; onAdOpened(), onAdClosed() and onAdLeftApplication() are hooks a placeholder
 * banner never fires, nor onAdFailedToLoad(int).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
