/*
 * Robolectric tests that drive the eraser screen through its real views. Setup writes a two-tone
 * test photo, adds EraserFragment to FunctionActivity's content frame with that photo's path, and
 * sets the brush offset to zero. Each test clicks tool buttons and dispatches synthetic
 * MotionEvents on the touch view. It then reads pixels from the bitmap the image view shows. Every
 * gesture helper idles the main looper afterwards, so work the fragment posts has run before any
 * assertion reads pixels or icon alphas.
 */
package dallavan.com.eraserapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.editor.options.AutoOptionsFragment;
import go.android.eraserbaygron.R;

/** The eraser screen's rules, with EraserFragment in FunctionActivity as the crop result puts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EraserFragmentTest {
    /**
     * ARGB values for the photo's three areas. The red channels of RED and DARK_RED differ by 255
     * - 200 = 55. So an auto fill at tolerance 25 stops at the middle boundary, and at tolerance
     * 60 it crosses it.
     */
    public static final int RED = 0xFFFF0000, DARK_RED = 0xFFC80000, BLUE = 0xFF0000FF;

    /**
     * A new folder is created for each test to hold the photo PNG, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FunctionActivity activity;
    private EraserFragment eraser;
    private View touchView;

    /** 400x200: red left half, dark red right half (red gap 55), a blue bar across rows 0-19. */
    public static File writePhoto(File file) throws Exception {
        // ARGB_8888 keeps each setPixel exact. PNG is lossless, so the file decodes to the same
        // colours.
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(RED);
        // Overwrites the right half after eraseColor filled everything red. Rows below 20 become
        // blue and the rest dark red.
        for (int x = 200; x < 400; x++)
            for (int y = 0; y < 200; y++) photo.setPixel(x, y, y < 20 ? BLUE : DARK_RED);
        // Paints the left half's top 20 rows blue, so the blue bar runs the full 400 px width.
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 20; y++) photo.setPixel(x, y, BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void openEraser() throws Exception {
        // The tolerance is a static field, so it is set again here and a value left by an earlier
        // test cannot change this one.
        EraserFragment.tolerance = 25;
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        activity = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        Bundle bundle = new Bundle();
        // The fragment takes the photo's path from this bundle key.
        bundle.putString("com.dallavan.keys.PICK_IMAGE_PATH", writePhoto(folder.newFile("photo.png")).getPath());
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_main, EraserFragment.newInstance(bundle)).commitAllowingStateLoss();
        // Runs the pending commit and lets the fragment load the photo, before it is looked up by
        // its container id.
        idle();
        eraser = (EraserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        touchView = activity.findViewById(R.id.imgTouchView);
        // Brush offset 0: strokes land under the finger.
        ((SeekBar) activity.findViewById(R.id.seek_brush_offset)).setProgress(0);
    }

    static void idle() {
        // The paused main looper's clock advances 500 ms, running every task posted or delayed
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    Bitmap shown() {
        // Several tests keep the returned bitmap and read it again after later gestures. Their
        // assertions therefore depend on the view keeping that same bitmap object.
        return ((BitmapDrawable) ((android.widget.ImageView) touchView).getDrawable()).getBitmap();
    }

    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event whose down time equals its event time, with no meta keys.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        touchView.dispatchTouchEvent(e);
        // The event goes back to the platform's pool once the view has handled it.
        e.recycle();
    }

    /**
     * Takes x,y pairs, at least one pair. For example, stroke(20, 100, 140, 100) sends DOWN at
     * (20,100), MOVE to (140,100), then UP at that last point again.
     */
    void stroke(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    void tool(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Auto taps land 66 dp (66 px here) above the finger. */
    void autoTap(float x, float y) {
        // At the default density of 1, a y value 66 px lower puts the tool's point back at (x, y).
        touch(MotionEvent.ACTION_DOWN, x, y + 66);
        touch(MotionEvent.ACTION_UP, x, y + 66);
        idle();
    }

    @Test
    public void colourToleranceIsPerChannelAndInclusiveAndNeverTransparent() {
        EraserFragment.tolerance = 25;
        // Channel differences are 0xFF-0xF0 = 15, 0x90-0x80 = 16 and 0x50-0x40 = 16, all within
        // 25.
        assertTrue(eraser.isSimilarColor(0xFFF09050, 0xFFFF8040));
        // Subtracting 25 lowers only blue, from 0x40 to 0x27, a difference of exactly 25. This
        // shows the limit counts as similar.
        assertTrue(eraser.isSimilarColor(0xFFFF8040 - 25, 0xFFFF8040));
        // Blue differs by 0x40 = 64, so one channel alone rules the match out.
        assertFalse(eraser.isSimilarColor(0xFFFF8000, 0xFFFF8040));
        // Fully transparent pixels do not match even themselves.
        assertFalse(eraser.isSimilarColor(Color.TRANSPARENT, Color.TRANSPARENT));
    }

    @Test
    public void autoFillsTheTouchedColourToTheEdgesAndTheToleranceRedoesIt() {
        tool(R.id.btn_auto);
        // Finger at view (50, 126), so the tap lands on the red area at (50, 60).
        autoTap(50, 60);
        Bitmap shown = shown();
        // The fitted image is 320x160: red in x < 160, dark red right of it, blue in y < 16.
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 100));
        assertEquals(Color.TRANSPARENT, shown.getPixel(150, 159));
        assertEquals(DARK_RED, shown.getPixel(250, 100));
        assertEquals(BLUE, shown.getPixel(50, 5));

        // The options fragment sits two levels down: the eraser's child manager holds the footer,
        // and the footer's child manager holds the sub menu.
        AutoOptionsFragment options = (AutoOptionsFragment) eraser.getChildFragmentManager()
                .findFragmentById(R.id.menu_footer).getChildFragmentManager().findFragmentById(R.id.sub_menu);
        SeekBar slider = (SeekBar) activity.findViewById(R.id.seek_tolerance);
        slider.setProgress(60);
        // A programmatic setProgress does not call onStopTrackingTouch, so the test calls it to
        // apply the new tolerance.
        options.onStopTrackingTouch(slider);
        idle();
        // At tolerance 60 the 55 gap is covered, so the right edge (319,100) clears too. The blue
        // bar still differs too much and stays.
        assertEquals(Color.TRANSPARENT, shown.getPixel(319, 100));
        assertEquals(BLUE, shown.getPixel(300, 5));

        // The refill replaced the first fill: one undo brings the whole photo back.
        tool(R.id.btn_undo);
        assertEquals(RED, shown.getPixel(0, 100));
        assertEquals(DARK_RED, shown.getPixel(319, 100));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void autoTapsLand66DpAboveTheFingerAtAFractionalDensity() {
        tool(R.id.btn_auto);
        // 66 dp is 99 px at density 1.5: the tap lands in the blue bar, not the red below it.
        touch(MotionEvent.ACTION_DOWN, 50, 10 + 99);
        touch(MotionEvent.ACTION_UP, 50, 10 + 99);
        idle();
        // The blue pixel 10 px from the top is cleared. Had the offset been 66 px, the tap would
        // land at y = 43 in the red and clear (50,100) instead.
        assertEquals(Color.TRANSPARENT, shown().getPixel(50, 10));
        assertEquals(RED, shown().getPixel(50, 100));
    }

    @Test
    public void restoreLassoAndResetWorkOnTheShownImage() {
        // An erase stroke across the red half at row 100.
        stroke(20, 100, 140, 100);
        Bitmap shown = shown();
        assertEquals(Color.TRANSPARENT, shown.getPixel(80, 100));

        // Restore retraces the same path, bringing back the erased pixels.
        tool(R.id.btn_restore);
        stroke(20, 100, 140, 100);
        tool(R.id.btn_eraser);
        assertEquals(RED, shown.getPixel(80, 100));

        tool(R.id.btn_lasso);
        // Lasso corners (100,40), (300,40), (300,150) and (100,150). Only this rectangle's inside
        // is kept.
        stroke(100, 40, 300, 40, 300, 150, 100, 150);
        assertEquals(DARK_RED, shown.getPixel(200, 100));
        // Both sample points lie outside the rectangle, one to its left and one above it in the
        // blue bar, so both are cleared.
        assertEquals(Color.TRANSPARENT, shown.getPixel(50, 100));
        assertEquals(Color.TRANSPARENT, shown.getPixel(200, 10));

        tool(R.id.btn_reset);
        // Reset asks first. The positive button restores the photo, and the undo icon drops back
        // to 0.5 alpha, as it is on an empty history.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RED, shown.getPixel(50, 100));
        assertEquals(BLUE, shown.getPixel(200, 10));
        assertEquals(0.5f, activity.findViewById(R.id.img_undo).getAlpha(), 0f);

        // A second finger drops the lasso under way: the next lasso keeps only its own inside.
        tool(R.id.btn_lasso);
        touch(MotionEvent.ACTION_DOWN, 200, 40);
        touch(MotionEvent.ACTION_MOVE, 300, 40);
        touch(MotionEvent.ACTION_MOVE, 300, 150);
        // The pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT, so the second finger is
        // the one going down.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 350);
        twoFingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 350);
        touch(MotionEvent.ACTION_UP, 300, 150);
        // The new lasso covers x 20 to 150. (280,60) lay inside the dropped lasso's points but
        // outside this one, so it is cleared.
        stroke(20, 40, 150, 40, 150, 150, 20, 150);
        assertEquals(RED, shown.getPixel(80, 100));
        assertEquals(Color.TRANSPARENT, shown.getPixel(280, 60));
    }

    @Test
    public void doneThatCannotWriteTheCutOutSaysSoAndStays() throws Exception {
        // A folder in eraser.png's place: the write fails.
        File target = new File(Environment.getExternalStorageDirectory(), "eraser.png");
        // Deleting and then creating a directory with the file's name leaves a folder in its
        // place.
        target.delete();
        target.mkdirs();
        tool(R.id.btn_done);
        // Polls up to 200 rounds of 20 ms, about 4 s. The sleeps give any background save time to
        // finish and post its toast.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Removes the folder so it cannot affect later tests.
        target.delete();
        assertEquals(activity.getString(R.string.image_not_saved), ShadowToast.getTextOfLatestToast());
        // No next screen was started after the failed write.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void undoAndRedoStepThroughHistoryUpToItsLimit() {
        View undoIcon = activity.findViewById(R.id.img_undo), redoIcon = activity.findViewById(R.id.img_redo);
        // With no history, the undo icon starts dimmed.
        assertEquals(0.5f, undoIcon.getAlpha(), 0f);
        // 151 strokes: the first falls out of the 150-entry history and can no longer be undone.
        stroke(40, 60, 40, 61);
        for (int i = 0; i < 150; i++) stroke(240, 120, 240, 121);
        Bitmap shown = shown();
        assertEquals(1f, undoIcon.getAlpha(), 0f);
        // 151 undos: the history holds only the 150 dark red strokes, so the undo icon ends
        // dimmed.
        for (int i = 0; i < 151; i++) tool(R.id.btn_undo);
        assertEquals(0.5f, undoIcon.getAlpha(), 0f);
        assertEquals(1f, redoIcon.getAlpha(), 0f);
        // The first stroke fell out of the history, so its erased pixel stays cleared.
        assertEquals(Color.TRANSPARENT, shown.getPixel(40, 60));
        assertEquals(DARK_RED, shown.getPixel(240, 120));

        // 150 redos replay every stored stroke, after which redo dims too.
        for (int i = 0; i < 150; i++) tool(R.id.btn_redo);
        assertEquals(0.5f, redoIcon.getAlpha(), 0f);
        assertEquals(Color.TRANSPARENT, shown.getPixel(240, 120));
    }

    /**
     * Builds a two-pointer event with ids 0 and 1, both at y = 100, and x0 and x1 as their x
     * positions.
     */
    void twoFingers(int action, float x0, float x1) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = x0;
        a.y = b.y = 100;
        b.x = x1;
        long t = SystemClock.uptimeMillis();
        // This overload takes meta state 0, x and y precision 1, then device id, edge flags,
        // source and flags all 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, 2, new int[]{0, 1},
                new MotionEvent.PointerCoords[]{a, b}, 0, 1, 1, 0, 0, 0, 0);
        touchView.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void zoomPansAndPinchesAndTheBrushFollowsTheViewAndItsSize() {
        ((SeekBar) activity.findViewById(R.id.seek_brush_size)).setProgress(0);
        tool(R.id.btn_zoom);
        // With the zoom tool, a single-finger drag from (100,100) to (150,120) pans by (50, 20)
        // and erases nothing.
        stroke(100, 100, 150, 120);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The fingers start 100 px apart (x 100 and 200) and move to 200 px apart (x 50 and 250).
        // The ratio 2 is the new zoom, centred on x = 150.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        twoFingers(MotionEvent.ACTION_MOVE, 50, 250);
        twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250);
        touch(MotionEvent.ACTION_UP, 50, 100);
        Bitmap shown = shown();
        // Panning and pinching did not erase, so the pixel under the first finger is still red.
        assertEquals(RED, shown.getPixel(100, 100));
        assertEquals(2f, eraser.getZoom(), 0.01f);

        // Panned by (50, 20), then doubled about (150, 100): view (200, 200) shows pixel (125, 130).
        tool(R.id.btn_eraser);
        stroke(200, 200, 200, 201);
        assertEquals(Color.TRANSPARENT, shown.getPixel(125, 130));
        // A 20-pixel brush at zoom 2 clears 10 image pixels across.
        assertEquals(RED, shown.getPixel(125, 138));
    }
}
