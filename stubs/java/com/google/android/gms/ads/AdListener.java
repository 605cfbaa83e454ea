// Stand-in for the Google Mobile Ads SDK, which can't be had here: it never shows an ad. This is
// the callback the app subclasses; the stand-in only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
