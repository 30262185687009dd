/*
 * Tests of BackgroundActivity, started with the img_path_er extra that points at a cut-out image.
 * setUp reaches FunctionActivity's non-public buildAssetMap by reflection, writes a 200x200 PNG
 * with a blue left half to external storage, and starts the activity on it. One test walks every
 * button: library, camera, sticker, opacity, text, filter and Save. One holds back the save writer
 * to overlap two saves. One places items on the collage directly and checks the layers of
 * renderComposite. ImageStore.images is static and outlives a single test, so the tests compare
 * its size before and after rather than against a fixed count.
 */
package dallavan.com.eraserapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import dallavan.com.eraserapp.ads.ImageStore;
import dallavan.com.eraserapp.custom.mobile.zoom.ImageViewTouch;
import dallavan.com.eraserapp.modle.CollageView;
import dallavan.com.eraserapp.modle.StickerItem;
import dallavan.com.eraserapp.modle.TextItem;
import dallavan.com.eraserapp.studio.edit.StickerFragment;
import dallavan.com.eraserapp.textsettings.TextEditFragment;
import go.android.eraserbaygron.R;

/** BackgroundActivity as EraserFragment's Done opens it, driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {
    /**
     * Opaque blue in ARGB form, the colour of the cut-out's kept half.
     */
    static final int BLUE = 0xFF0000FF;
    BackgroundActivity activity;
    CollageView collage;

    /** eraser.png as the eraser writes it: a 200x200 cut-out, left half blue, right half erased. */
    @Before
    public void setUp() throws Exception {
        // getDeclaredMethod plus setAccessible reach the non-public method, which runs on a
        // FunctionActivity that is built but not set up, so no lifecycle callback runs first.
        Method register = FunctionActivity.class.getDeclaredMethod("buildAssetMap");
        register.setAccessible(true);
        register.invoke(Robolectric.buildActivity(FunctionActivity.class).get());
        // A new ARGB_8888 bitmap starts fully transparent, so only the 100 left columns painted
        // blue are opaque and the right half counts as erased.
        Bitmap cut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 200; y++) cut.setPixel(x, y, BLUE);
        File file = new File(Environment.getExternalStorageDirectory(), "eraser.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("img_path_er", file.getAbsolutePath());
        // setup() creates and resumes the activity with the cut-out's path; idling afterwards runs
        // any loading it posted before the collage is looked up.
        ActivityController<BackgroundActivity> controller = Robolectric.buildActivity(BackgroundActivity.class, intent).setup();
        activity = controller.get();
        idle();
        collage = activity.findViewById(R.id.container_photo);
    }

    /** A picker's provider that serves the image's bytes only, no file path. */
    public static class PickerProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        /**
         * Every Uri opens the same eraser.png read-only, and query returns null, so the activity
         * can only read the image as a stream and never gets a file path.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory(), "eraser.png"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down and up at one point 50 ms apart make a single tap; idling afterwards runs whatever the
     * touch handling posted.
     */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    Fragment menu() {
        // The fragment open in bg_menu, or null when none is open.
        return activity.getSupportFragmentManager().findFragmentById(R.id.bg_menu);
    }

    static View item(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out; forcing a
        // 1000x200 layout makes findViewHolderForAdapterPosition find the early positions instead
        // of returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void backgroundStickerTextFilterAndSaveMakeTheComposite() throws Exception {
        // Library: the picker's content Uri becomes the background; Camera then replaces it with temp2.jpg.
        ImageViewTouch bg = activity.findViewById(R.id.bg_image);
        Robolectric.setupContentProvider(PickerProvider.class, "picker");
        activity.findViewById(R.id.eraser_btn_library).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/image/1")));
        Bitmap picked = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        // A quarter across at mid height falls in the blue half, so the background now shows the
        // picked cut-out.
        assertEquals(BLUE, picked.getPixel(picked.getWidth() / 4, picked.getHeight() / 2));
        activity.findViewById(R.id.btn_bg_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The camera writes through the granted content Uri of the app's provider.
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The red 300x200 photo is written as JPEG through the Uri the camera intent named in
        // EXTRA_OUTPUT, as a camera app would.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The camera result carries no data, so the activity has to read back the file it named
        // itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // JPEG compression can shift channels slightly, hence the tolerance of 2 on red.
        assertEquals(255, Color.red(((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(5, 5)), 2);

        // Sticker: the group menu, the first group's icons, the first icon onto the picture.
        activity.findViewById(R.id.eraser_btn_sticker).performClick();
        idle();
        // The first group's button opens its icon grid; a grid icon then adds one sticker to the
        // collage.
        item((RecyclerView) activity.findViewById(R.id.menu_sticker), 0).findViewById(R.id.btn_menu_sticker).performClick();
        idle();
        GridView icons = activity.findViewById(R.id.sticker_gridview);
        icons.getAdapter().getView(0, null, icons).findViewById(R.id.img_icon).performClick();
        idle();
        assertEquals(1, collage.getListItem().size());
        StickerItem sticker = (StickerItem) collage.getListItem().get(0);

        // Touching it selects it and opens its tools; Opacity then sets its alpha (slider + 25).
        float[] c = {sticker.getBitmap().getWidth() / 2f, sticker.getBitmap().getHeight() / 2f};
        // The sticker bitmap's centre is mapped through the sticker's matrix into collage
        // coordinates, so the tap lands on it.
        sticker.getMatrix().mapPoints(c);
        tap(collage, c[0], c[1]);
        assertTrue(menu() instanceof StickerFragment);
        item((RecyclerView) activity.findViewById(R.id.fEdit_sticker), 0).performClick();
        idle();
        ((android.widget.SeekBar) activity.findViewById(R.id.seekbar_opacity)).setProgress(100);
        assertEquals(125, sticker.getOpacity());

        // Text: a new text item with the text menu; typing sets its text.
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.eraser_btn_txt).performClick();
        idle();
        assertTrue(menu() instanceof TextEditFragment);
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("Hi");
        // The collage's current item is the new text item, and typing into the input updates it at
        // once.
        TextItem text = (TextItem) collage.getCurrentItem();
        assertEquals("Hi", text.getText());

        // Filter: Gray over the cut-out replaces it, erased pixels staying erased.
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.eraser_btn_filter).performClick();
        idle();
        // Position 1 in the filter list is the Gray filter.
        item((RecyclerView) activity.findViewById(R.id.filter_list), 1).performClick();
        idle();
        ImageViewTouch touch = activity.findViewById(R.id.bg_touchImage);
        Bitmap shown = ((BitmapDrawable) touch.getDrawable()).getBitmap();
        int gray = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
        assertEquals(255, Color.alpha(gray));
        // Gray leaves the kept half opaque with equal red and blue, while the erased right quarter
        // keeps alpha 0.
        assertEquals(Color.red(gray), Color.blue(gray));
        assertEquals(0, Color.alpha(shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2)));

        // Save writes the composite PNG into the photo folder, at the collage's size, and puts it
        // first in the Studio's list once written.
        activity.onBackPressed();
        idle();
        File folder = new File(ImageStore.getPhotoDirectory());
        // Making the folder first means the writer needs only to add a file to it.
        folder.mkdirs();
        int listed = ImageStore.images.size();
        activity.findViewById(R.id.btn_bg_save).performClick();
        // Polls up to 200 times every 50 ms (about 10 s) until the static list grows, idling so
        // the save's main-thread result is handled.
        for (int i = 0; i < 200 && ImageStore.images.size() == listed; i++) {
            Thread.sleep(50);
            idle();
        }
        // Index 0 is the newest entry, the file this save wrote.
        File saved = new File(ImageStore.images.get(0).getPath());
        assertEquals(folder.getAbsoluteFile(), saved.getParentFile());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(out);
        // The composite is written at the collage's own size, so collage and screen coordinates
        // index the saved bitmap directly.
        assertEquals(collage.getWidth(), out.getWidth());
        assertEquals(collage.getHeight(), out.getHeight());
        // The camera's photo shows through the erased part of the cut-out.
        float[] erased = {shown.getWidth() * 7 / 8f, 2};
        touch.getImageViewMatrix().mapPoints(erased);
        assertEquals(255, Color.red(out.getPixel((int) erased[0], (int) erased[1])), 2);
    }

    @Test
    public void aSecondSaveWhileTheFirstIsWritingLeavesBothWhole() {
        // While paused, the executor keeps the background writes queued until runAll, so the
        // second click arrives while the first save is still unwritten.
        PausedExecutorService writer = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(writer);
        int listed = ImageStore.images.size();
        activity.findViewById(R.id.btn_bg_save).performClick();
        // The main looper's clock is moved on by one second between the two clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_bg_save).performClick();
        writer.runAll();
        idle();
        // Both saves must be listed, and the older one at index 1 must still decode as a whole
        // image.
        assertEquals(listed + 2, ImageStore.images.size());
        assertNotNull(BitmapFactory.decodeFile(ImageStore.images.get(1).getPath()));
    }

    @Test
    public void compositeDrawsCutOutThenStickersThenTextsAtTheirOpacity() {
        ImageViewTouch touch = activity.findViewById(R.id.bg_touchImage);
        // The cut-out is loaded at the screen's width: its left half blue, its right half erased.
        int w = touch.getDrawable().getIntrinsicWidth(), h = touch.getDrawable().getIntrinsicHeight();
        // Three points mapped together: the blue half's top-left (0,0) and bottom-right (w/2,h),
        // and the erased half's centre (3w/4,h/2).
        float[] blue = {0, 0, w / 2f, h, w * 3 / 4f, h / 2f};
        touch.getImageViewMatrix().mapPoints(blue);
        // A half-opaque red sticker over the whole blue half of the cut-out.
        Bitmap red = Bitmap.createBitmap(w / 2, h, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        StickerItem sticker = new StickerItem(collage);
        sticker.setBitmap(red);
        // Sharing the cut-out's matrix puts the red bitmap exactly over the blue half; opacity 128
        // makes it half opaque.
        sticker.getMatrix().set(touch.getImageViewMatrix());
        sticker.setOpacity(128);
        // A green text, added below the sticker in the list yet drawn above it.
        TextItem text = new TextItem(collage);
        text.setColor(Color.GREEN);
        text.setTextSize(14);
        // (cx, cy) is the screen midpoint of the blue half, where the text is placed.
        int cx = (int) ((blue[0] + blue[2]) / 2), cy = (int) ((blue[1] + blue[3]) / 2);
        text.getMatrix().setTranslate(cx, cy);
        // The text is added before the sticker, yet the checks below expect it drawn on top,
        // because the composite draws stickers before texts.
        collage.addItem(text);
        collage.addItem(sticker);
        int tx = -1, ty = -1;
        Bitmap glyphs = text.getBitmap();
        // The scan goes column by column to the first fully opaque glyph pixel; break ends the
        // inner loop and tx >= 0 ends the outer one.
        for (int x = 0; x < glyphs.getWidth() && tx < 0; x++)
            for (int y = 0; y < glyphs.getHeight(); y++)
                if (Color.alpha(glyphs.getPixel(x, y)) == 255) {
                    tx = x;
                    ty = y;
                    break;
                }

        Bitmap out = activity.renderComposite();
        // Two pixels inside the blue half's top-left corner, away from the text in its middle.
        int blended = out.getPixel((int) blue[0] + 2, (int) blue[1] + 2);
        // Half-opaque red over blue gives red 255*128/255 = 128 and blue 255*127/255 = 127, each
        // within 2.
        assertEquals(128, Color.red(blended), 2);
        assertEquals(127, Color.blue(blended), 2);
        // The glyph pixel is pure green because the text is drawn at full opacity over both the
        // sticker and the cut-out.
        assertEquals(Color.GREEN, out.getPixel(cx + tx, cy + ty));
        // Erased and with no background picked: transparent.
        assertEquals(0, Color.alpha(out.getPixel((int) blue[4], (int) blue[5])));
    }
}
