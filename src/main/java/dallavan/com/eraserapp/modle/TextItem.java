/*
 * Renders a possibly multi-line string into its own bitmap, which the base class draws through the
 * item matrix. Every setter updates the paint or a field and then calls update. update measures
 * the lines, allocates a fresh bitmap and draws into it. Because the bitmap size can change,
 * update shifts the matrix so the centre stays put. The constructor runs update before any bitmap
 * exists, then centres the item unscaled on the view.
 */
package dallavan.com.eraserapp.modle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import go.android.eraserbaygron.R;

/**
 * A text on the CollageView, drawn to a bitmap: its lines in the paint's colour or shader, with
 * padding on every side. Size and padding are in dp; a change keeps the text's centre in place.
 */
public class TextItem extends BaseItem {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Turns dp values into pixels; the default size 22 at density 2 gives a 44 px paint size.
     */
    private final float density;
    private String text;
    private float textSize = 22;
    private int padding = 0;
    private Bitmap bitmap;

    public TextItem(CollageView collageView) {
        super(collageView);
        density = collageView.getResources().getDisplayMetrics().density;
        text = collageView.getContext().getString(R.string.text_hint);
        paint.setTextSize(textSize * density);
        update();
        // Scale 1 shows the text at its rendered pixel size.
        placeAtCenter(bitmap.getWidth(), bitmap.getHeight(), 1);
    }

    @Override
    public ItemType getType() {
        return ItemType.TEXT;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        update();
    }

    public void setColor(int color) {
        paint.setColor(color);
        update();
    }

    public void setShader(Shader shader) {
        paint.setShader(shader);
        update();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        update();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
        paint.setTextSize(size * density);
        update();
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        update();
    }

    public TextPaint getPaint() {
        return paint;
    }

    private void update() {
        // The centre is taken from the previous bitmap before it is replaced; it is null on the
        // first call from the constructor.
        PointF oldCenter = bitmap != null ? center() : null;
        // Limit -1 keeps trailing empty strings, so a text ending in a newline gets an extra blank
        // row.
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative, so this is the full line height; lines are stacked with no extra
        // spacing.
        int lineHeight = metrics.descent - metrics.ascent;
        int pad = Math.round(padding * density);
        // The width is kept at 1 px or more, since an empty text measures 0. For example, a widest
        // line of 100.3 px with padding 4 at density 2 gives 101 + 16 = 117 px.
        bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(width) + 2 * pad),
                lines.length * lineHeight + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // The baseline of line i sits one ascent below that line's top.
            canvas.drawText(lines[i], pad, pad + i * lineHeight - metrics.ascent, paint);
        }
        if (oldCenter != null) {
            PointF newCenter = center();
            // center() now maps the new bitmap's midpoint through the unchanged matrix, so
            // translating by the difference puts it where the old midpoint was.
            matrix.postTranslate(oldCenter.x - newCenter.x, oldCenter.y - newCenter.y);
        }
    }
}
