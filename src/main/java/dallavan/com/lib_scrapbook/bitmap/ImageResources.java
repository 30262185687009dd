package dallavan.com.lib_scrapbook.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the app's asset images (stickers, patterns, frames, overlays, flares, shapes).
 */
public class ImageResources {

    /**
     * assetPath is relative to the assets folder, e.g. "flares/flare1.png". Null when it can't be read.
     */
    public static Bitmap loadBitmap(Resources resources, String assetPath) {
        try (InputStream in = resources.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
