// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served here), under the
// short names InterstitialHelper overrides. The stand-in ad raises only d(), when its dialog closes.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Another ad event; never raised by the stand-in. */
    public void a() {
    }

    /** Another ad event; never raised by the stand-in. */
    public void b() {
    }

    /** Another ad event; never raised by the stand-in. */
    public void c() {
    }

    /** The ad was closed. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
