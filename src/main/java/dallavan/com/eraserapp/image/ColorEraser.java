/*
 * Erases pixels close to a given colour by making them transparent in place. Each erased pixel is
 * reported to one static listener shared across the process.
 */
package dallavan.com.eraserapp.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import dallavan.com.eraserapp.ads.AppConfig;

public class ColorEraser {
    private static EraseListener listener = null;
    private static boolean matched;

    public static void eraseColor(Bitmap bitmap, int colorToErase) {
        int[] allpixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Comparisons read this snapshot while writes go straight to the bitmap, which must be
        // mutable for setPixel to succeed.
        bitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                matched = isSimilar(colorToErase, allpixels[x + y * bitmap.getWidth()]);
                if (matched) {
                    bitmap.setPixel(x, y, Color.TRANSPARENT);
                    // Called once per erased pixel with its coordinates, column by column.
                    if (listener != null)
                        listener.onErased(x, y);
                }
            }
        }
    }

    public static boolean isSimilar(int colorToErase, int colorToReplace) {
        boolean ret = false;
        // The exact transparent value on either side never matches, so pixels that are already
        // erased are not reported again.
        if (colorToErase == Color.TRANSPARENT || colorToReplace == Color.TRANSPARENT) {
            return false;
        } else if (colorToErase == colorToReplace) {
            ret = true;
        } else {
            int redGap = Math.abs(Color.red(colorToErase) - Color.red(colorToReplace));
            int greenGap = Math.abs(Color.green(colorToErase) - Color.green(colorToReplace));
            int blueGap = Math.abs(Color.blue(colorToErase) - Color.blue(colorToReplace));

            // Alpha is ignored and each channel is checked on its own: red 200 against 215 differs
            // by 15, so it matches only if the tolerance is at least 15.
            if (redGap > AppConfig.colorTolerance || greenGap > AppConfig.colorTolerance || blueGap > AppConfig.colorTolerance)
                ret = false;
            else
                ret = true;
        }
        return ret;
    }

    public static void setListener(EraseListener listener) {
        ColorEraser.listener = listener;
    }

    public interface EraseListener {
        public void onErased(int x, int y);
    }
}
