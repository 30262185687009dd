package dallavan.com.lib_scrapbook.customview.indicators;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogs {

    /** A spinning, not cancelable progress dialog with the message; the caller shows it. */
    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
