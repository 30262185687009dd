package dallavan.com.eraserapp.modle;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A text as it is drawn into a saved picture: bitmap, matrix and its paint.
 */
public class TextLayer {
    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Paint paint;

    public TextLayer(Bitmap bitmap, Matrix matrix, Paint paint) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.paint = paint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}
