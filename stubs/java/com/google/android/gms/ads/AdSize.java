// Stand-in for the Google Mobile Ads SDK, which can't be had here: it never shows an ad. The
// banner sizes the app may pass to AdView.setAdSize; since nothing is drawn they carry no
// dimensions.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize LEADERBOARD = new AdSize();

    private AdSize() {
    }
}
