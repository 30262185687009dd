package dallavan.com.eraserapp.modle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import dallavan.com.eraserapp.ads.AppConfig;

/**
 * A picture on the CollageView, drawn at its opacity (0 to 255).
 */
public class StickerItem extends BaseItem {
    private Bitmap bitmap;
    private int opacity = AppConfig.DEFAULT_OPACITY;

    public StickerItem(CollageView collageView) {
        super(collageView);
    }

    @Override
    public ItemType getType() {
        return ItemType.STICKER;
    }

    /** A new sticker takes a third of the view's width, at the view's centre. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null && collageView.getWidth() > 0) {
            placeAtCenter(bitmap.getWidth(), bitmap.getHeight(), collageView.getWidth() / 3f / bitmap.getWidth());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void rotate(float degrees) {
        PointF c = center();
        matrix.postRotate(degrees, c.x, c.y);
    }

    /** direction (1 up, 2 down, 3 left, 4 right) names the step dx, dy. */
    public void move(int direction, float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void scale(float factor) {
        PointF c = center();
        matrix.postScale(factor, factor, c.x, c.y);
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        paint.setAlpha(opacity);
        super.draw(canvas, paint);
        paint.setAlpha(255);
    }
}
