/*
 * Shows a two-button dialog at once: the positive button sends an ACTION_VIEW intent for the URL
 * in the more_apps_url string, so whatever app handles that link opens it, and the negative
 * button, which has no listener, only closes the dialog.
 */
package dallavan.com.eraserapp.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import go.android.eraserbaygron.R;

/**
 * The "more apps" dialog of the home screen.
 */
public class AppPromo {

    public static void showPromoDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.more_apps)
                .setMessage(R.string.more_apps_message)
                .setPositiveButton(R.string.more_apps_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_url))));
                    }
                })
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }
}
