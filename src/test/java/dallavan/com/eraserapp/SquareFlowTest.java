/*
 * One end-to-end Robolectric test of the Square button, on a 320x800dp mdpi screen, where one dp
 * is one pixel. It goes from picking a photo through panels, the Adjust tool, two stickers, Save,
 * the text menu and Back. It borrows helpers from other tests: MainActivityTest.startHome for the
 * home screen, SquareFragmentTest.writePhoto for the photo, BackgroundActivityTest.tap for
 * touches, and EraserFlowTest for the gallery answer and looper idling. The steps share one
 * FunctionActivity, its collage view and one screen bitmap, so each step relies on the state the
 * earlier ones left, such as the brightness change that the saved picture is checked against.
 */
package dallavan.com.eraserapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dallavan.com.eraserapp.activity.BackgroundActivityTest;
import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.ads.SizeUtils;
import dallavan.com.eraserapp.editor.SquareFragment;
import dallavan.com.eraserapp.editor.SquareFragmentTest;
import dallavan.com.eraserapp.editor.menu.PopularFragment;
import dallavan.com.eraserapp.modle.CollageView;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_scrapbook.StickerRegistry;
import dallavan.com.lib_scrapbook.customview.dialog.ConfirmDialog;
import go.android.eraserbaygron.R;

/** The Square button: pick a photo, the square editor with it, a panel, a tool, a sticker, Save, Back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h800dp-mdpi")
public class SquareFlowTest {

    @Test
    public void squareButtonEditsThePickedPhotoAndSavesTheSquarePicture() throws Exception {
        // The photo goes into DCIM on emulated external storage; its modification time is then set
        // 60_000 ms ahead, newer than any file written earlier in the run.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        photo.getParentFile().mkdirs();
        SquareFragmentTest.writePhoto(photo).setLastModified(System.currentTimeMillis() + 60_000);
        MainActivity home = MainActivityTest.startHome(true);
        home.findViewById(R.id.btn_square).performClick();
        // FunctionActivity is built from the intent the Square button started, so it receives the
        // same extras the app passes.
        FunctionActivity flow = Robolectric.buildActivity(FunctionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The gallery step is answered through EraserFlowTest.answer before the SquareFragment is
        // looked up in content_main.
        EraserFlowTest.answer(flow, GalleryActivity.class, true);
        SquareFragment square = (SquareFragment) flow.getSupportFragmentManager().findFragmentById(R.id.content_main);

        // The square shows under the header: the photo's red half on the left.
        View window = flow.getWindow().getDecorView();
        // This bitmap is the size of the decor view; it is redrawn at each later screen check and
        // reused for them.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The probe point is 80 px across and 160 px below the header, which at mdpi is also 80dp
        // and 160dp, inside the photo's left half.
        assertEquals(Color.RED, screen.getPixel(80, flow.findViewById(R.id.square_header).getBottom() + 160));

        // A panel hides the bottom bar; Back closes the panel first.
        square.getView().findViewById(R.id.btn_square_popular).performClick();
        EraserFlowTest.idle();
        // Panels are fragments placed in square_bottombar; the popular button puts PopularFragment
        // there.
        assertTrue(panel(flow) instanceof PopularFragment);
        assertEquals(View.GONE, flow.findViewById(R.id.square_topbar).getVisibility());
        flow.onBackPressed();
        EraserFlowTest.idle();
        assertEquals(null, panel(flow));
        assertEquals(View.VISIBLE, flow.findViewById(R.id.square_topbar).getVisibility());
        // The latest dialog not being a ConfirmDialog shows that Back closed the panel rather than
        // asking to leave.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // Exit closes an open panel as Back does, without asking.
        click(flow, R.id.btn_square_popular);
        click(flow, R.id.btn_square_exit);
        assertEquals(null, panel(flow));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        // Tools -> Adjust: full brightness lifts the photo; a sticker goes onto the middle of the square.
        click(flow, R.id.btn_square_tools);
        click(flow, R.id.square_tool_adjust);
        ((SeekBar) flow.findViewById(R.id.adjust_brightness)).setProgress(200);
        click(flow, R.id.btn_adjust_save);
        click(flow, R.id.btn_square_sticker);
        ((RecyclerView) flow.findViewById(R.id.menu_sticker)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_menu_sticker).performClick();
        EraserFlowTest.idle();
        GridView icons = flow.findViewById(R.id.sticker_gridview);
        // getView builds the grid cell for position 0 directly from the adapter, so the icon can
        // be clicked without the GridView having laid out its children.
        icons.getAdapter().getView(0, null, icons).findViewById(R.id.img_icon).performClick();
        EraserFlowTest.idle();
        CollageView collage = flow.findViewById(R.id.collageview_square);
        // The first sticker's bitmap is kept so its centre pixel can be compared with the centre
        // of the saved picture.
        Bitmap sticker = collage.getListItem().get(0).getBitmap();
        // A second one, moved down-left, tapped and set to half opacity through its tools.
        square.onIconClick(StickerRegistry.stickers.get("sticker1").get(0));
        // Added stickers sit in the middle; shifting by minus a quarter of the width and plus a
        // quarter of the height moves its centre to (w/4, 3h/4), which is where the tap below
        // lands.
        collage.getListItem().get(1).getMatrix().postTranslate(-collage.getWidth() / 4f, collage.getHeight() / 4f);
        BackgroundActivityTest.tap(collage, collage.getWidth() / 4f, collage.getHeight() * 3 / 4f);
        ((RecyclerView) flow.findViewById(R.id.fEdit_sticker)).findViewHolderForAdapterPosition(0).itemView.performClick();
        EraserFlowTest.idle();
        ((SeekBar) flow.findViewById(R.id.seekbar_opacity)).setProgress(108);

        // Save writes the square into the photo folder, the photo fitted across it.
        List<String> before = Arrays.asList(new File(MainActivity.PHOTO_DIRECTORY).list());
        // The same probe point as the earlier red check; its current colour is recorded now and
        // compared again after saving.
        int photoX = 80, photoY = flow.findViewById(R.id.square_header).getBottom() + 160;
        window.draw(new Canvas(screen));
        int shown = screen.getPixel(photoX, photoY);
        // Saving works off the main thread; a new toast is taken as the sign it finished, polled
        // up to 100 times every 100 ms (about 10 s) while the main looper is idled.
        int toasts = ShadowToast.shownToastCount();
        flow.findViewById(R.id.btn_square_save).performClick();
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(100);
            EraserFlowTest.idle();
        }
        List<String> saved = new ArrayList<>(Arrays.asList(new File(MainActivity.PHOTO_DIRECTORY).list()));
        // Removing the names listed before Save leaves only the new file, and exactly one must
        // appear.
        saved.removeAll(before);
        assertEquals(1, saved.size());
        Bitmap picture = BitmapFactory.decodeFile(new File(MainActivity.PHOTO_DIRECTORY, saved.get(0)).getPath());
        // The saved picture is square, with its side given by SizeUtils.limit(2048).
        int side = SizeUtils.limit(2048);
        assertEquals(side, picture.getWidth());
        assertEquals(side, picture.getHeight());
        // Samples at a quarter and three quarters across, at mid height, land in the photo's red
        // and blue halves.
        int left = picture.getPixel(side / 4, side / 2), right = picture.getPixel(side * 3 / 4, side / 2);
        assertEquals(255, Color.red(left));
        // Each channel that was dark in the photo now reads about 128 after the brightness change,
        // within 2.
        assertEquals(128, Color.green(left), 2);
        assertEquals(128, Color.red(right), 2);
        assertEquals(255, Color.blue(right));
        int inside = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
        // The first sticker sits on the centre at full opacity, so the saved centre pixel equals
        // the sticker's own centre pixel exactly.
        assertEquals(inside, picture.getPixel(side / 2, side / 2));
        int half = picture.getPixel(side / 4, side * 3 / 4);
        // A half-opaque blend weighs the sticker by 128/255 and the photo by 127/255; for example,
        // a sticker red of 0 over a photo red of 255 gives 255*127/255 = 127, checked within 3.
        assertEquals((Color.red(inside) * 128 + Color.red(left) * 127) / 255, Color.red(half), 3);
        assertEquals((Color.blue(inside) * 128 + Color.blue(left) * 127) / 255, Color.blue(half), 3);
        // The half-opaque sticker's alpha stays with it: the photo on screen is drawn as before.
        window.draw(new Canvas(screen));
        assertEquals(shown, screen.getPixel(photoX, photoY));

        // The text menu has room under the square: its settings tab shows the padding slider whole.
        click(flow, R.id.btn_square_text);
        ((ViewPager) flow.findViewById(R.id.text_pager)).setCurrentItem(2, false);
        EraserFlowTest.idle();
        View padding = flow.findViewById(R.id.sb_padding_text);
        Rect shownPart = new Rect();
        // The slider is shown whole only if it has a visible rectangle whose height equals its
        // full height.
        assertTrue(padding.getGlobalVisibleRect(shownPart) && shownPart.height() == padding.getHeight());
        // This Back closes the text menu, so the next Back finds no panel open.
        flow.onBackPressed();
        EraserFlowTest.idle();

        // With no panel open, Back asks to confirm leaving.
        flow.onBackPressed();
        EraserFlowTest.idle();
        // With no panel open, Back shows a ConfirmDialog instead of leaving.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The click is followed by idling so that fragment transactions and posted work are done
     * before the next step.
     */
    private static void click(FunctionActivity flow, int id) {
        flow.findViewById(id).performClick();
        EraserFlowTest.idle();
    }

    private static Fragment panel(FunctionActivity flow) {
        // Returns the open panel, or null when square_bottombar holds no fragment.
        return flow.getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
    }
}
