/*
 * Alert dialog built entirely in its constructor: the message comes from string resources, and the
 * positive button calls the caller's listener.
 */
package dallavan.com.lib_scrapbook.customview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import go.android.eraserbaygron.R;

/**
 * Asks whether to leave the screen; Yes calls the listener, No just closes.
 */
public class ConfirmDialog extends AlertDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmDialog(Context context, final ConfirmListener listener) {
        super(context);
        setMessage(context.getString(R.string.confirm_exit));
        setButton(BUTTON_POSITIVE, context.getString(R.string.yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Called without a null check, so callers must pass a listener.
                listener.onConfirm();
            }
        });
        // A null click listener means No only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.no), (OnClickListener) null);
    }
}
