/*
 * Wraps one interstitial ad: loadAd builds and requests it, and showAd displays it only once it
 * has finished loading.
 */
package dallavan.com.eraserapp.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import go.android.eraserbaygron.R;

public class InterstitialHelper {
    private InterstitialAd interstitial;

    /**
     * Creates a fresh ad object on each call, dropping any earlier one. The listener reuses this
     * same object for a new request after each close. Returns this so showAd can be chained.
     */
    public InterstitialHelper loadAd(final Context c) {
        interstitial = new InterstitialAd(c);
        interstitial.setAdUnitId(c.getString(R.string.ads_full));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Load the next ad right away
                interstitial.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {

            }
        });
        return this;
    }

    /**
     * Requires a prior loadAd call; if no ad has loaded yet, the call simply does nothing.
     */
    public void showAd() {
        if (interstitial.isLoaded())
            interstitial.show();
    }
}
