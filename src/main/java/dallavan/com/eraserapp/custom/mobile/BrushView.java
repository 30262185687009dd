package dallavan.com.eraserapp.custom.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The eraser's cursor, drawn over the image. The finger is at (centerX, centerY); the brush works
 * offset pixels above it, where the circle of the given radius is drawn. Modes: 0 pan (no
 * cursor), 1 brush, 2 fill target, 3 lasso (the loop drawn so far).
 */
public class BrushView extends View {
    public float centerX, centerY, radius;
    public int offset;
    public Path lassoPath = new Path();
    private int mode = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void startLasso(float x, float y) {
        lassoPath.reset();
        lassoPath.moveTo(x, y - offset);
    }

    public void addLassoPoint(float x, float y) {
        lassoPath.lineTo(x, y - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 0) return;
        // The fill works a fixed 66 dp above the finger (as EraserFragment's fill does), the
        // other tools offset pixels above it.
        float y = centerY - (mode == 2 ? 66 * (int) getResources().getDisplayMetrics().density : offset);
        paint.setColor(Color.RED);
        if (mode == 1) {
            canvas.drawCircle(centerX, y, radius, paint);
        } else if (mode == 2) {
            canvas.drawLine(centerX - radius, y, centerX + radius, y, paint);
            canvas.drawLine(centerX, y - radius, centerX, y + radius, paint);
        } else {
            canvas.drawPath(lassoPath, paint);
        }
        // The finger's spot, joined to the point the tool works at.
        paint.setColor(Color.BLUE);
        canvas.drawCircle(centerX, centerY, 10, paint);
        canvas.drawLine(centerX, centerY, centerX, y, paint);
    }
}
