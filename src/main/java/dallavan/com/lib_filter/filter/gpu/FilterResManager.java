/*
 * Lists the overlay images of one kind as filter entries, picking the asset list and blend mode
 * once in the constructor. Each getRes builds a fresh BitmapFilterRes whose name is the file name
 * without folder or extension.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.PorterDuff;

import java.util.List;

import dallavan.com.eraserapp.ads.AppConfig;

/**
 * The overlays of one kind: TEXTURE (overlay-blended over the photo) or NOISE (screened over it).
 */
public class FilterResManager implements FilterResSource {
    public static final int TEXTURE = 5;
    public static final int NOISE = 6;

    private Context context;
    private List<String> assets;
    private PorterDuff.Mode mode;

    public FilterResManager(Context context, int kind) {
        this.context = context;
        // Any kind other than TEXTURE falls through to the noise list and SCREEN.
        assets = kind == TEXTURE ? AppConfig.textures : AppConfig.noises;
        mode = kind == TEXTURE ? PorterDuff.Mode.OVERLAY : PorterDuff.Mode.SCREEN;
    }

    @Override
    public int getCount() {
        return assets.size();
    }

    @Override
    public FilterRes getRes(int position) {
        String path = assets.get(position);
        // For example, "textures/grain_01.png" gives "grain_01". Each path needs a dot after its
        // last slash.
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        return new BitmapFilterRes(context, name, path, mode);
    }
}
