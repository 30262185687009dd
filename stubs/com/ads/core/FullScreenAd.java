// Stand-in for the ads library's com.ads.core.FullScreenAd (not served here): it never has an ad to
// show, so show() does nothing.
package com.ads.core;

import android.content.Context;

public class FullScreenAd {
    private static FullScreenAd instance;

    public static FullScreenAd getInstance(Context context) {
        if (instance == null)
            instance = new FullScreenAd();
        return instance;
    }

    public FullScreenAd setTestMode(boolean testMode) {
        return this;
    }

    public FullScreenAd setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}
