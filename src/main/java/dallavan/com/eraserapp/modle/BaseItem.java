package dallavan.com.eraserapp.modle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * An item the CollageView holds: a bitmap placed on the view by its matrix.
 */
public abstract class BaseItem {

    public enum ItemType {
        STICKER, TEXT
    }

    /**
     * What the CollageView reports about an item, always from a touch of the user.
     */
    public interface ItemListener {
        /** The item lost the selection (another item or the empty area was touched). */
        void onItemDeselected(BaseItem item);

        /** The item was dragged and let go. */
        void onItemMoved(BaseItem item);

        /** The empty area was touched while this item was selected: open menus close. */
        void onItemSelected(BaseItem item);

        /** The item was touched and is the current item; wasSelected tells it already was. */
        void onItemChanged(BaseItem item, boolean wasSelected);

        /** The current item was tapped again without moving. */
        void onItemClicked(BaseItem item);
    }

    protected final CollageView collageView;
    protected final Matrix matrix = new Matrix();
    protected ItemListener listener;

    protected BaseItem(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract ItemType getType();

    public abstract Bitmap getBitmap();

    public Matrix getMatrix() {
        return matrix;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public ItemListener getListener() {
        return listener;
    }

    protected void draw(Canvas canvas, Paint paint) {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /** Corners of the bitmap on the view: x0, y0, ... x3, y3. */
    float[] corners() {
        Bitmap bitmap = getBitmap();
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Bitmap bitmap = getBitmap();
        Matrix inverse = new Matrix();
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    protected PointF center() {
        Bitmap bitmap = getBitmap();
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Places a bitmap of the given size, scaled by scale, at the centre of the view. */
    protected void placeAtCenter(int width, int height, float scale) {
        matrix.setScale(scale, scale);
        matrix.postTranslate((collageView.getWidth() - width * scale) / 2, (collageView.getHeight() - height * scale) / 2);
    }
}
