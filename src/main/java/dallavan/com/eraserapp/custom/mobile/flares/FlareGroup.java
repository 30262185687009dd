package dallavan.com.eraserapp.custom.mobile.flares;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One flare group: the flare layers of one asset image, drawn together over the photo.
 */
public class FlareGroup extends FlareSource {

    public FlareGroup(Context context, String assetPath) {
        setContext(context);
        setPath(assetPath);
        setName(assetPath);
        setSourceType(SourceType.ASSERT);
    }

    public ArrayList<Bitmap> getFlares() {
        ArrayList<Bitmap> flares = new ArrayList<>();
        Bitmap bitmap = loadBitmap();
        if (bitmap != null) flares.add(bitmap);
        return flares;
    }
}
