package dallavan.com.eraserapp.modle;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker as it is drawn into a saved picture: bitmap, matrix and alpha.
 */
public class StickerLayer {
    private final Bitmap bitmap;
    private final Matrix matrix;
    private final int alpha;

    public StickerLayer(Bitmap bitmap, Matrix matrix, int alpha) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.alpha = alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return alpha;
    }
}
