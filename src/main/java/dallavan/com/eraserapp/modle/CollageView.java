/*
 * Draws a stack of items in list order and frames the current one, white normally and yellow while
 * editing. A touch-down hit-tests from the top item down. The hit item becomes current and later
 * moves translate its matrix. A miss clears the selection and returns false, so the touch is not
 * consumed. On touch-up the item's listener learns whether the gesture was a drag or a repeated
 * tap. startEditing and stopEditing only pick the last item and switch the frame colour.
 */
package dallavan.com.eraserapp.modle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holds the stickers and texts over a picture. A touch on an item makes it the current item and
 * drags it; a touch on the empty area drops the selection and goes on to the views below.
 */
public class CollageView extends View {
    private final ItemList items = new ItemList();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseItem currentItem;
    /**
     * Only changes the frame colour in onDraw; clearSelection resets it.
     */
    private boolean editing;
    /**
     * Whether the item hit on the last ACTION_DOWN was already current; ACTION_UP uses it to tell
     * a second tap from a first selection.
     */
    private boolean wasSelected;
    private boolean moved;
    /**
     * Position of the previous applied move; drags are applied as deltas from it.
     */
    private float lastX, lastY;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame is 2 dp wide, so on a density-3 screen the stroke is 6 px.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void addItem(BaseItem item) {
        items.add(item);
        invalidate();
    }

    public ItemList getListItem() {
        return items;
    }

    public BaseItem getCurrentItem() {
        return currentItem;
    }

    public void clearSelection() {
        BaseItem old = currentItem;
        currentItem = null;
        editing = false;
        // The listener is told after currentItem is nulled, so a listener that calls
        // getCurrentItem sees no selection.
        if (old != null && old.getListener() != null) {
            old.getListener().onItemDeselected(old);
        }
        invalidate();
    }

    /** The last added item becomes the current item, being edited. */
    public void startEditing() {
        // On an empty list nothing is selected, but the view still redraws.
        if (!items.isEmpty()) {
            currentItem = items.get(items.size() - 1);
            editing = true;
        }
        invalidate();
    }

    public void stopEditing() {
        editing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseItem item : items) {
            item.draw(canvas, paint);
        }
        // The frame is drawn after all items, so it stays visible even when the current item lies
        // under others.
        if (currentItem != null && currentItem.getBitmap() != null) {
            float[] c = currentItem.corners();
            framePaint.setColor(editing ? Color.YELLOW : Color.WHITE);
            // Walks corner pairs. At i = 6 the modulo joins corner 3 (c[6], c[7]) back to corner
            // 0, which closes the quad.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
        }
    }

    private BaseItem itemAt(float x, float y) {
        // Walks from the end because the last item is drawn on top, so the topmost item wins where
        // items overlap.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                BaseItem hit = itemAt(x, y);
                if (hit == null) {
                    BaseItem old = currentItem;
                    if (old != null) {
                        clearSelection();
                        // clearSelection already sent onItemDeselected; onItemSelected follows for
                        // the same old item.
                        if (old.getListener() != null) {
                            old.getListener().onItemSelected(old);
                        }
                    }
                    // Returning false on ACTION_DOWN lets the touch reach views below, and the
                    // rest of that gesture is not delivered here.
                    return false;
                }
                wasSelected = hit == currentItem;
                if (!wasSelected) {
                    // Clearing first sends onItemDeselected for the previous item before the new
                    // one is made current.
                    clearSelection();
                    currentItem = hit;
                }
                moved = false;
                lastX = x;
                lastY = y;
                if (hit.getListener() != null) {
                    hit.getListener().onItemChanged(hit, wasSelected);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves under one pixel on both axes are skipped without updating lastX/lastY, so
                // slow drifts add up until they reach a pixel instead of being lost.
                if (currentItem != null && (Math.abs(x - lastX) >= 1 || Math.abs(y - lastY) >= 1)) {
                    currentItem.getMatrix().postTranslate(x - lastX, y - lastY);
                    moved = true;
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentItem != null && currentItem.getListener() != null) {
                    // A drag takes precedence. A first tap on an item that was not current reports
                    // nothing here, since onItemChanged already covered it.
                    if (moved) {
                        currentItem.getListener().onItemMoved(currentItem);
                    } else if (wasSelected) {
                        currentItem.getListener().onItemClicked(currentItem);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
