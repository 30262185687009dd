/*
 * Static decoding helpers, each usable on its own. The orientation helpers turn a stored EXIF or
 * media-store orientation into a rotation. The bounds decoders read only an image's size into
 * Options, which decodeSampledBitmap then uses to pick a power-of-two sample size before the real
 * decode. getPath resolves a Uri to a file path, directly for file Uris and through the media
 * store otherwise.
 */
package dallavan.com.lib_filter.filter.gpu.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * Decoding helpers: bounds, sampled decodes and the rotation a picture is stored with.
 */
public class BitmapUtil {

    public static Bitmap loadResourceBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Only the three plain rotations map to degrees; every other value, including mirrored
     * orientations and undefined, gives 0.
     */
    public static float exifOrientationToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The orientation the media store keeps for a content Uri, -1 when it keeps none.
     */
    public static int getOrientation(Context context, Uri uri) {
        // Any failure of the query or read is logged and falls through to -1, just like an empty
        // cursor.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path, so no query is made for it.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Only the first row is read; no row or no cursor gives null.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return null;
    }

    public static BitmapFactory.Options decodeStreamBounds(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth, outHeight and outMimeType are filled, and no
        // pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return options;
    }

    public static BitmapFactory.Options decodeResourceBounds(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        return options;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least reqWidth x
     * reqHeight; bounds are the options of a bounds-only decode.
     */
    public static Bitmap decodeSampledBitmap(InputStream in, BitmapFactory.Options bounds, int reqWidth, int reqHeight) {
        // Example: bounds 4000x3000 and a request of 1000x700. Sample 2 gives 2000x1500, and
        // sample 4 gives 1000x750, both still at least the request. Sample 8 would give 500 wide,
        // so the loop stops at 4.
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // in must start at the image data; a stream already read by decodeStreamBounds has been
        // consumed.
        return BitmapFactory.decodeStream(in, null, options);
    }
}
