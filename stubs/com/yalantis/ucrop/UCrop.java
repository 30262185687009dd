// Stand-in for uCrop's com.yalantis.ucrop.UCrop (not served here): builds the request that starts
// UCropActivity and reads its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_COMPRESSION_FORMAT_NAME = "com.yalantis.ucrop.CompressionFormatName";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.intent);
        return this;
    }

    /** The stand-in keeps the whole image, so its aspect ratio is always the source's. */
    public UCrop useSourceImageAspectRatio() {
        return this;
    }

    public void start(Activity activity) {
        start(activity, REQUEST_CROP);
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), requestCode);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        private final Intent intent = new Intent();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        /** The stand-in shows no crop controls. */
        public void setHideBottomControls(boolean hide) {
        }

        /** The stand-in shows no crop frame. */
        public void setFreeStyleCropEnabled(boolean enabled) {
        }
    }
}
