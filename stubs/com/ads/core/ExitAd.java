// Stand-in for the ads library's com.ads.core.ExitAd (not served here): show() puts up a plain dialog
// standing in for the exit ad; closing it calls the listener's onAdClosed.
package com.ads.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ExitAd {
    private final ExitAdBuilder builder;

    private ExitAd(ExitAdBuilder builder) {
        this.builder = builder;
    }

    public void show() {
        new AlertDialog.Builder(builder.activity)
                .setMessage("Ad")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (builder.listener != null)
                            builder.listener.onAdClosed();
                    }
                })
                .show();
    }

    public interface ExitAdListener {
        void onAdClosed();
    }

    public static class ExitAdBuilder {
        private final Activity activity;
        private ExitAdListener listener;

        public ExitAdBuilder(Activity activity) {
            this.activity = activity;
        }

        public ExitAdBuilder setAdUnitId(String adUnitId) {
            return this;
        }

        public ExitAdBuilder setShowAd(boolean showAd) {
            return this;
        }

        public ExitAdBuilder setListener(ExitAdListener listener) {
            this.listener = listener;
            return this;
        }

        public ExitAd build() {
            return new ExitAd(this);
        }
    }
}
