/*
 * Unit-tests CollageView's touch handling and TextItem's size under Robolectric. The test class is
 * the item listener and logs each callback as a short string; took returns and clears the log, so
 * each step asserts exactly the events it caused. Setup lays out a 400x400 view with two 100x100
 * stickers, first at (0,0) and second at (50,50), so they overlap from 50 to 100 on both axes.
 */
package dallavan.com.eraserapp.modle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The collage's selection rules and what it reports, and the text item's size and padding. */
@RunWith(RobolectricTestRunner.class)
public class CollageViewTest implements BaseItem.ItemListener {
    CollageView view;
    StickerItem first, second;
    List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        view = new CollageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        first = sticker(0);
        second = sticker(50);
    }

    StickerItem sticker(float at) {
        StickerItem item = new StickerItem(view);
        item.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The translation places the top-left corner, so a sticker at at covers at to at+100 on
        // each axis.
        item.getMatrix().setTranslate(at, at);
        item.setListener(this);
        view.addItem(item);
        return item;
    }

    boolean touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    String name(BaseItem item) {
        return item == first ? "1" : "2";
    }

    @Override
    public void onItemDeselected(BaseItem item) {
        events.add("deselected " + name(item));
    }

    @Override
    public void onItemMoved(BaseItem item) {
        events.add("moved " + name(item));
    }

    @Override
    public void onItemSelected(BaseItem item) {
        // Logged as outside because the view fires it for a touch that hits no item.
        events.add("outside " + name(item));
    }

    @Override
    public void onItemChanged(BaseItem item, boolean isExpand) {
        events.add("changed " + name(item) + " " + isExpand);
    }

    @Override
    public void onItemClicked(BaseItem item) {
        events.add("clicked " + name(item));
    }

    List<String> took() {
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }

    @Test
    public void touchesSelectTheTopItemAndReportEachChange() {
        // (75,75) lies inside both stickers and second wins; the first tap selects it with
        // isExpand false.
        tap(75, 75);
        assertSame(second, view.getCurrentItem());
        assertEquals(List.of("changed 2 false"), took());

        // A tap on the item already selected reports isExpand true, then a click.
        tap(75, 75);
        assertEquals(List.of("changed 2 true", "clicked 2"), took());

        touch(MotionEvent.ACTION_DOWN, 140, 140);
        touch(MotionEvent.ACTION_MOVE, 160, 150);
        touch(MotionEvent.ACTION_UP, 160, 150);
        // (140,140) is inside second only; dragging by (20,10) moves its translation from (50,50)
        // to (70,60) and reports a move, not a click.
        assertEquals(List.of("changed 2 true", "moved 2"), took());
        float[] v = new float[9];
        second.getMatrix().getValues(v);
        assertEquals(70, v[2], 0.01);
        assertEquals(60, v[5], 0.01);

        // (10,10) is inside first only, so second is deselected before first is selected.
        tap(10, 10);
        assertSame(first, view.getCurrentItem());
        assertEquals(List.of("deselected 2", "changed 1 false"), took());

        // The empty area drops the selection and leaves the touch to the views below.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 350, 350));
        assertNull(view.getCurrentItem());
        assertEquals(List.of("deselected 1", "outside 1"), took());

        // startEditing selects second, the last item added, with no callback.
        view.startEditing();
        assertSame(second, view.getCurrentItem());
        assertEquals(List.of(), took());
    }

    @Test
    public void textBitmapGrowsByPaddingAndSizeAroundItsCentre() {
        TextItem text = new TextItem(view);
        float density = view.getResources().getDisplayMetrics().density;
        Bitmap plain = text.getBitmap();
        PointF centre = text.center();

        // Padding is in dp: 10 becomes round(10 * density) px on each side, and the bitmap grows
        // by twice that while its centre moves less than half a pixel.
        text.setPadding(10);
        int pad = Math.round(10 * density);
        assertEquals(plain.getWidth() + 2 * pad, text.getBitmap().getWidth());
        assertEquals(plain.getHeight() + 2 * pad, text.getBitmap().getHeight());
        assertEquals(centre.x, text.center().x, 0.5);
        assertEquals(centre.y, text.center().y, 0.5);

        text.setText(text.getText() + "\n" + text.getText());
        // Two lines double the unpadded height but not the padding, so the plain bitmap is one
        // line tall.
        assertEquals(2 * plain.getHeight() + 2 * pad, text.getBitmap().getHeight());

        text.setTextSize(44);
        assertEquals(44, text.getTextSize(), 0);
        // The size is also in dp: getTextSize returns 44 while the paint holds 44 * density px.
        assertEquals(44 * density, text.getPaint().getTextSize(), 0.01);
        assertEquals(centre.x, text.center().x, 0.5);
    }
}
