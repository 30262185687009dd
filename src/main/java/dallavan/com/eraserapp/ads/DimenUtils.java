/*
 * Reads a dimension resource as whole pixels for the screen density.
 */
package dallavan.com.eraserapp.ads;

import android.content.Context;

public class DimenUtils {

    public static int getDimensionPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
