// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served here), with the
// methods InterstitialHelper overrides. The stand-in ad raises only onAdClosed(), when its dialog closes.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Never raised by the stand-in. */
    public void onAdLoaded() {
    }

    /** Never raised by the stand-in. */
    public void onAdOpened() {
    }

    /** Never raised by the stand-in. */
    public void onAdLeftApplication() {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
