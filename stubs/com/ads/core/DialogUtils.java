// Stand-in for the ads library's com.ads.core.DialogUtils (not served here).
package com.ads.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    /** Tells that the app needs its permissions; the button calls the given listener. */
    public static void showPermissionDialog(Activity activity, int requestCode, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("This app needs the permissions it asked for.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /** Sets up the library's exit dialog; the stand-in has none, leaving happens through ExitAd. */
    public static void showExitDialog(Activity activity, ExitCallback callback) {
    }
}
