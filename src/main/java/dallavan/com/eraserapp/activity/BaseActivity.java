/*
 * Provides a base activity that asks for a runtime permission and shows two-button confirmation
 * dialogs. If the platform reports that the user has refused the permission before, it first shows
 * an explanation dialog. Only the last dialog shown is kept, so onStop can close it when the
 * activity leaves view.
 */
package dallavan.com.eraserapp.activity;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import go.android.eraserbaygron.R;

public class BaseActivity extends AppCompatActivity {
    protected static final int permissionRequestCode = 101;
    /**
     * Each showConfirmDialog call overwrites this, so only the latest dialog is dismissed in
     * onStop.
     */
    private AlertDialog dialog;

    @Override
    protected void onStop() {
        super.onStop();

        // Closing the open dialog here stops it from outliving the activity's visible window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        // After an earlier refusal, the request waits for OK in the explanation dialog. Cancel has
        // a null listener, so it just closes the dialog and no request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showConfirmDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(BaseActivity.this,
                                    new String[]{permission},
                                    requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    public void showConfirmDialog(@Nullable String title, @Nullable String message,
                                     @Nullable DialogInterface.OnClickListener onOkListener, @NonNull String okLabel,
                                     @Nullable DialogInterface.OnClickListener onCancelListener, @NonNull String cancelLabel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okLabel, onOkListener);
        builder.setNegativeButton(cancelLabel, onCancelListener);
        // show() builds and displays the dialog in one step and returns it, which is what onStop
        // later checks.
        dialog = builder.show();
    }
}
