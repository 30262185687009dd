/*
 * Two process-wide static bitmap slots, readable and replaceable from anywhere.
 */
package dallavan.com.eraserapp.image;

import android.graphics.Bitmap;

public class SharedBitmaps {
    public static Bitmap primary;
    public static Bitmap secondary;
}
