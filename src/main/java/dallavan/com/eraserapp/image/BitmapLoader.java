/*
 * Loads an image file as a bitmap whose height equals a requested maximum, keeping its aspect
 * ratio and turning it upright from its EXIF orientation. loadBitmap runs the steps in order and
 * passes the rotation and target size through fields, so each call overwrites the previous call's
 * state.
 */
package dallavan.com.eraserapp.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import dallavan.com.eraserapp.ads.DebugLog;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

    float rotation;

    private int targetHeight;
    private int targetWidth;
    private Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    public Bitmap loadBitmap(String path, int maxSize) {

        // Read first because decodeScaled applies the rotation field after scaling.
        rotation = readExifRotation(path);
        computeTargetSize(path, maxSize);
        return decodeScaled(path, targetWidth, targetHeight);
    }

    /**
     * Reads only the header. Height is always max and width follows the ratio: a 4000x3000 image
     * with max 1000 gives ratio 1.333 and a 1333x1000 target, before rotation.
     */
    private void computeTargetSize(String path, int max) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        float ratio = bounds.outWidth / (float) bounds.outHeight;
        targetWidth = (int) (ratio * max);
        targetHeight = max;
    }

    @SuppressWarnings("ResourceType")
    private Bitmap decodeScaled(String path, int width, int height) {
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The header pass consumes its stream, so the pixel pass below opens the file again.
            FileInputStream bounds = new FileInputStream(path);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
            int w = options.outWidth;
            int h = options.outHeight;
            DebugLog.log("getResizedOriginalBitmap " + w + "__" + width);

            int scaling = 1;
            // Halves while half the width still exceeds the target. For width 4000 and target
            // 1333, 4000 halves once to 2000 and stops, so inSampleSize is 2.
            while (w / 2 > width) {
                w /= 2;
                h /= 2;
                scaling *= 2;
            }
            // The matrix makes up the rest: 1333 / 2000 and 1000 / 1500 both give about 0.667, so
            // the sampled 2000x1500 bitmap is resized to the target.
            float scaleX = (float) width / w;
            float scaleY = (float) height / h;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = scaling;
            options.inScaled = false;
            DebugLog.log("inSampleSize " + scaling);

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            FileInputStream pixels = new FileInputStream(path);
            Bitmap src = BitmapFactory.decodeStream(pixels, null, options);
            pixels.close();
            if (src == null)
                return null;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // Rotation follows scaling, so at 90 or 270 degrees the returned width and height are
            // swapped relative to the target.
            matrix.postRotate(rotation);
            DebugLog.log("sampledSrcBitmap " + scaleX * src.getWidth() + "__ " + scaleY * src.getHeight());
            DebugLog.log("sampledSrcBitmap " + src.getWidth() + "__ " + src.getWidth());
            result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (IOException e) {
            Toast.makeText(context, "xxxxxxxxxxxxxx", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private float readExifRotation(String path) {
        float degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to normal, and only the four plain rotations change the
            // angle. Other values, including mirrored ones, and read errors leave 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degrees = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degrees;
    }
}
