/*
 * Checks the square editor's drawing and panels by opening FunctionActivity in square mode,
 * answering its gallery request with one picked photo, and drawing the SquareView onto a 320x320
 * bitmap to read single pixels. Each bottom-bar button puts a panel fragment into
 * square_bottombar, and the tests reach into that panel for its lists and sliders.
 * SquareFragment.frameWidth is a static shared across instances, so the @After hook puts it back
 * to 15, the value the blur slider starts on.
 */
package dallavan.com.eraserapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.editor.menu.BackgroundFragment;
import dallavan.com.eraserapp.editor.menu.CascadeFragment;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.StickerRegistry;
import go.android.eraserbaygron.R;

/**
 * The rules of the square editor, opened as the Square button opens it: FunctionActivity in its
 * square mode, one photo picked (a 480x320 picture once loaded, red on the left half, blue on the right) on a screen
 * 320 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h800dp-mdpi")
public class SquareFragmentTest {
    /**
     * At mdpi with w320dp the screen is 320 px wide, which is the side the square must take.
     */
    private static final int SIDE = 320;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FunctionActivity activity;

    @After
    public void resetFrameWidth() {
        SquareFragment.frameWidth = 15;
    }

    /**
     * Moves the main looper 500 ms ahead so work posted within that time, such as loading the
     * photo and panel transactions, gets to run.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Writes the photo: 300x200, red on the left half, blue on the right. */
    public static File writePhoto(File photo) throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The blue rectangle starts at x=150, half of 300, so the left half stays red.
        new Canvas(picture).drawRect(150, 0, 300, 200, blue);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    private SquareFragment openSquare() throws Exception {
        File photo = writePhoto(folder.newFile("photo.png"));
        // Granted before the activity is built, so it has storage access from the start; the
        // background test denies one of them later to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class)
                .putExtra("fragment_function", FunctionActivity.MODE_SQUARE);
        activity = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
        // Setup starts the gallery for a result; answering that same intent with RESULT_OK and one
        // PhotoModel under EXTRA_CHANGED_PHOTOS hands the photo over as if the user had picked it.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<PhotoModel> picked = new ArrayList<>();
        picked.add(new PhotoModel(photo.getPath()));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", picked));
        idle();
        // After the looper runs, content_main must hold the square editor; the cast fails if any
        // other fragment is there.
        return (SquareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private SquareFragment.SquareView squareView(SquareFragment fragment) {
        return (SquareFragment.SquareView) ((FrameLayout) fragment.getView().findViewById(R.id.container_square)).getChildAt(0);
    }

    private Bitmap draw(SquareFragment.SquareView view) {
        // A fresh bitmap the size of the square, so every pixel read below is in square
        // coordinates.
        Bitmap bitmap = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Fragment panel() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
    }

    private void click(SquareFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void theSquareIsTheScreenWidthWithTheBlurredPhotoOrWhiteBehindIt() throws Exception {
        SquareFragment fragment = openSquare();
        SquareFragment.SquareView view = squareView(fragment);
        assertEquals(SIDE, view.squareWidth);
        assertEquals(SIDE, view.squareHeight);
        assertEquals(SquareFragment.SquareView.SQUARE_MODE, view.displayMode);
        // The background is the photo cut to 40 percent, drawn over the whole square.
        assertEquals(192, view.squareBitmap.getWidth());
        // 192x128 is 40 percent of 480x320 on each side.
        assertEquals(128, view.squareBitmap.getHeight());

        // The photo fits inside: 320x213 centred, so the rows above it show the blurred photo.
        Bitmap fitted = draw(view);
        // A centred 320x213 photo leaves about 53 rows above it, so row 20 lies in the blurred
        // band and row 160 on the red half; the band is only checked as mostly red, since blurring
        // softens the colour.
        int band = fitted.getPixel(40, 20);
        assertTrue(Color.red(band) > 200 && Color.blue(band) < 60);
        assertEquals(Color.RED, fitted.getPixel(40, SIDE / 2));

        click(fragment, R.id.btn_square_popular);
        RecyclerView looks = panel().getView().findViewById(R.id.square_panel_list);
        // The first look replaces the blurred band with pure white.
        looks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Color.WHITE, draw(view).getPixel(40, 20));

        // Original switches to filling the square: the photo covers the band.
        fragment.getView().findViewById(R.id.btn_square_original).performClick();
        assertEquals(Color.RED, draw(view).getPixel(40, 20));
        assertEquals(fragment.getString(R.string.insquare), ((TextView) fragment.getView().findViewById(R.id.tv_square)).getText().toString());
    }

    @Test
    public void backgroundColourOrPatternFillsBehindThePhotoAndAFrameGoesOverIt() throws Exception {
        SquareFragment fragment = openSquare();
        SquareFragment.SquareView view = squareView(fragment);
        click(fragment, R.id.btn_square_bg);
        ((RecyclerView) panel().getView().findViewById(R.id.square_bg_colors)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The swatch at position 2 must paint the band exactly its colour.
        assertEquals(0xFFF44336, draw(view).getPixel(40, 20));
        // Without the storage permission, Gallery asks for it and the editor stays open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        panel().getView().findViewById(R.id.square_bg_gallery).performClick();
        assertFalse(activity.isFinishing());

        // A group opens its patterns; Back shows the groups again, then closes the panel.
        RecyclerView items = panel().getView().findViewById(R.id.square_bg_items);
        // Position 1 opens a group in the same list; after idle, position 0 is that group's first
        // pattern, expected to be the first asset listed for pattern2 in StickerRegistry.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Bitmap pattern = BitmapFactory.decodeStream(activity.getAssets().open(StickerRegistry.assetLists.get("pattern2").get(0)));
        assertEquals(pattern.getPixel(0, 0), draw(view).getPixel(40, 20));
        activity.onBackPressed();
        idle();
        // The first Back only leaves the pattern list, shown by isShowingItems going false while
        // the panel stays; the second Back removes the panel.
        assertFalse(((BackgroundFragment) panel()).isShowingItems);
        activity.onBackPressed();
        idle();
        assertNull(panel());

        click(fragment, R.id.btn_square_frame);
        ((RecyclerView) panel().getView().findViewById(R.id.square_panel_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first frame covers the photo at (40,160), so the pixel is no longer pure red.
        assertNotEquals(Color.RED, draw(view).getPixel(40, SIDE / 2));
    }

    @Test
    public void blurAmountIsTheFrameWidthOfTheBackground() throws Exception {
        SquareFragment fragment = openSquare();
        SquareFragment.SquareView view = squareView(fragment);
        click(fragment, R.id.btn_square_blur);
        SeekBar amount = panel().getView().findViewById(R.id.square_blur_seek);
        assertEquals(15, amount.getProgress());

        amount.setProgress(0);
        // Progress 0 becomes a frame width of 1, not 0, while 25 is taken as it is.
        assertEquals(1, SquareFragment.frameWidth);
        // x=150 lies just left of the square's middle, near where red meets blue in the blurred
        // background.
        int sharp = draw(view).getPixel(150, 20);
        amount.setProgress(25);
        assertEquals(25, SquareFragment.frameWidth);
        int soft = draw(view).getPixel(150, 20);
        // Near the red and blue edge a wider blur mixes in more blue.
        assertTrue(Color.red(sharp) > 230);
        assertTrue(Color.red(soft) < Color.red(sharp) - 40 && Color.blue(soft) > Color.blue(sharp) + 40);
    }

    @Test
    public void cascadeNestsCopiesOfTheBackgroundAndCountsThemFromItsSlider() throws Exception {
        SquareFragment fragment = openSquare();
        SquareFragment.SquareView view = squareView(fragment);
        click(fragment, R.id.btn_square_cascade);
        assertTrue(panel() instanceof CascadeFragment);
        assertEquals(SquareFragment.SquareView.GRID_MODE, view.displayMode);
        // Opening cascade switches the view to GRID_MODE with 4 copies.
        assertEquals(4, view.tileCount);

        SeekBar copies = panel().getView().findViewById(R.id.square_cascade_count);
        copies.setProgress(1);
        // Progress 1 gives 2 copies, one more than the progress.
        assertEquals(2, view.tileCount);
        draw(view);
        // A quarter of the square is 80 px; two copies step in by 80 / 3 px each.
        assertEquals(26.67f, view.tiles[0].left, 0.01f);
        assertEquals(53.33f, view.tiles[1].left, 0.01f);
        // Each copy shrinks by the same amount on both sides, so copy 1 ends 53.33 px before the
        // right edge.
        assertEquals(SIDE - 53.33f, view.tiles[1].right, 0.01f);

        // The cascade's own blur slider keeps the square's frame width.
        ((SeekBar) panel().getView().findViewById(R.id.square_cascade_frame)).setProgress(3);
        assertEquals(15, SquareFragment.frameWidth);
        assertEquals(SquareFragment.SquareView.GRID_MODE, view.displayMode);
    }
}
