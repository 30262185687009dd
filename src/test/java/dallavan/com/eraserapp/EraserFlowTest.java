/*
 * Robolectric tests that drive the Eraser flow end to end. The home button starts
 * FunctionActivity, which in turn starts the gallery and the crop screen for results. answer
 * builds each started activity, clicks in it and feeds its result back to the flow. nextStart
 * polls until the save work starts the next screen. One test erases a stroke and checks the saved
 * PNG's pixels, the Background button and the exit dialog; the other checks that an empty pick or
 * a cancelled crop ends the flow.
 */
package dallavan.com.eraserapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import dallavan.com.eraserapp.activity.BackgroundActivity;
import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.editor.EraserFragment;
import dallavan.com.eraserapp.editor.EraserFragmentTest;
import dallavan.com.lib_gallery.GalleryActivity;
import go.android.eraserbaygron.R;

/** The Eraser button: pick a photo, crop it, erase, Done. */
@RunWith(RobolectricTestRunner.class)
public class EraserFlowTest {

    /**
     * Runs the main-looper tasks that are due, including those delayed by up to half a second.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Home -> Eraser: FunctionActivity opens the gallery. */
    FunctionActivity openEraserFlow() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        photo.getParentFile().mkdirs();
        // A modified time one minute ahead makes this the newest file, so the gallery's
        // newest-first order puts it at position 0.
        EraserFragmentTest.writePhoto(photo).setLastModified(System.currentTimeMillis() + 60_000);
        MainActivity home = MainActivityTest.startHome(true);
        home.findViewById(R.id.btn_eraser).performClick();
        // setup runs the create, start and resume steps, during which the flow starts the gallery.
        return Robolectric.buildActivity(FunctionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Runs the activity the flow started for a result and hands its result back. */
    static Activity answer(FunctionActivity flow, Class<? extends Activity> type, boolean pickFirst) {
        ShadowActivity.IntentForResult started = shadowOf(flow).getNextStartedActivityForResult();
        // Without this, nextStart would later return the gallery or crop intent instead of the
        // save's next screen.
        shadowOf(flow).getNextStartedActivity(); // the same start, off the plain list too
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
        if (activity instanceof GalleryActivity) {
            GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
            // Tapping position 0 picks the photo written in openEraserFlow. The finishing check
            // below needs that one pick to reach the requested count.
            if (pickFirst) grid.performItemClick(null, 0, 0);
            else activity.findViewById(R.id.gallery_done).performClick();
        } else if (pickFirst) {
            ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            layout.getChildAt(1).performClick();
        } else {
            activity.onBackPressed();
        }
        assertTrue(activity.isFinishing());
        // Delivers the child's result code and intent to the flow as a reply to the request it
        // started.
        shadowOf(flow).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
        return activity;
    }

    /** Waits for the save task to start the next screen. */
    static Intent nextStart(FunctionActivity flow) throws InterruptedException {
        Intent next = null;
        // Up to 200 rounds of 20 ms. The sleep gives the save work time, and idle then runs what
        // it posted to the main looper. Null means nothing started.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            idle();
            next = shadowOf(flow).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void pickCropEraseAndDoneSavesTheCutOut() throws Exception {
        FunctionActivity flow = openEraserFlow();
        answer(flow, GalleryActivity.class, true);
        answer(flow, UCropActivity.class, true);
        // Only a pick followed by a confirmed crop brings up the eraser screen.
        assertTrue(flow.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof EraserFragment);

        ((SeekBar) flow.findViewById(R.id.seek_brush_offset)).setProgress(0);
        View image = flow.findViewById(R.id.imgTouchView);
        // A horizontal stroke from view x 20 to 140 at y 100.
        image.dispatchTouchEvent(obtain(MotionEvent.ACTION_DOWN, 20, 100));
        image.dispatchTouchEvent(obtain(MotionEvent.ACTION_MOVE, 140, 100));
        image.dispatchTouchEvent(obtain(MotionEvent.ACTION_UP, 140, 100));
        // Full alpha on undo is taken as the sign that a stroke was recorded.
        assertEquals(1f, flow.findViewById(R.id.img_undo).getAlpha(), 0f);

        flow.findViewById(R.id.btn_done).performClick();
        Intent next = nextStart(flow);
        assertEquals(BackgroundActivity.class.getName(), next.getComponent().getClassName());
        String saved = next.getStringExtra("img_path_er");
        // The cut-out is always written to eraser.png at the storage root.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "eraser.png").getPath(), saved);
        // Saved at the loaded photo's size (fitted 320x160 on screen): the stroke is cleared, the
        // rest keeps its colours.
        Bitmap cut = BitmapFactory.decodeFile(saved);
        // With 640x320 fitted into 320x160, the scale is two. The stroke's view x 20 to 140 at y
        // 100 then covers about photo x 40 to 280 at y 200. So (160, 200) is inside it, (500, 200)
        // is to its right and (160, 10) is above it.
        assertEquals(640, cut.getWidth());
        assertEquals(320, cut.getHeight());
        assertEquals(0, Color.alpha(cut.getPixel(160, 200)));
        assertEquals(EraserFragmentTest.DARK_RED, cut.getPixel(500, 200));
        assertEquals(EraserFragmentTest.BLUE, cut.getPixel(160, 10));

        // The options' Background button saves the photo as Done does and the background screen opens with it.
        flow.findViewById(R.id.btn_background).performClick();
        Intent background = nextStart(flow);
        // The Background button reuses the same saved path.
        assertEquals(saved, background.getStringExtra("img_path_er"));
        Activity screen = Robolectric.buildActivity(BackgroundActivity.class, background).setup().get();
        idle();
        // A drawable shows that the background screen loaded the saved file.
        assertTrue(((android.widget.ImageView) screen.findViewById(R.id.bg_touchImage)).getDrawable() != null);

        // Exit and back both raise the confirm dialog. No must leave the flow running; Yes must
        // finish it.
        flow.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!flow.isFinishing());
        flow.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(flow.isFinishing());
    }

    @Test
    public void pickingNothingOrCancellingTheCropClosesTheFlow() throws Exception {
        FunctionActivity flow = openEraserFlow();
        answer(flow, GalleryActivity.class, false);
        // An empty gallery result closes the flow without reaching the crop screen.
        assertTrue(flow.isFinishing());

        flow = openEraserFlow();
        answer(flow, GalleryActivity.class, true);
        answer(flow, UCropActivity.class, false);
        assertTrue(flow.isFinishing());
        assertEquals(null, flow.getSupportFragmentManager().findFragmentById(R.id.content_main));
        // A cancelled crop must leave no cut-out file behind.
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "eraser.png").exists());
    }

    static MotionEvent obtain(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and event time are the same moment, with meta state 0.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }
}
