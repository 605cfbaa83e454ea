// Stand-in for the Google Mobile Ads SDK, which can't be had here: it never shows an ad; every
// load is answered with "no fill". This class is the request the app builds and passes to
// loadAd; it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code every load is answered with: the service had no ad to give. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
