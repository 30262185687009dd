// Stand-in for the ads library's com.ads.core.NativeAdLoader (not served here): loads no ad, so the
// container stays empty.
package com.ads.core;

import android.app.Activity;
import android.widget.FrameLayout;

public class NativeAdLoader {

    public void load() {
    }

    public static class NativeAdBuilder {

        public NativeAdBuilder(Activity activity) {
        }

        public NativeAdBuilder setContainer(FrameLayout container) {
            return this;
        }

        public NativeAdBuilder setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader();
        }
    }
}
