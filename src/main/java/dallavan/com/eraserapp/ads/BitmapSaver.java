/*
 * Creates any missing parent folders, then writes the bitmap as a lossless PNG, which ignores the
 * quality of 100, replacing an existing file at the path.
 */
package dallavan.com.eraserapp.ads;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a PNG file, making its folder first.
 */
public class BitmapSaver {

    public static boolean save(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // An open or write error gives false, and it is logged only in debug builds.
            DebugLog.log("BitmapSaver", e.toString());
            return false;
        }
    }
}
