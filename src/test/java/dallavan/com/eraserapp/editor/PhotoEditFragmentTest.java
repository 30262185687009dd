/*
 * Robolectric tests of the photo editor FunctionActivity opens in blur mode. openEditor answers
 * the activity's gallery request with one red PNG and polls until the photo view shows it. The
 * tests then work menus, stickers, tools, save, crop and exit through real clicks. The editor does
 * some work off the main thread, so waitUntil alternates short sleeps with looper idling. Tool
 * results are shared through the static SharedBitmaps.primary, which the tests compare by
 * reference with the bitmap on screen.
 */
package dallavan.com.eraserapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import dallavan.com.eraserapp.activity.BackgroundActivityTest;
import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.ads.ImageStore;
import dallavan.com.eraserapp.image.SharedBitmaps;
import dallavan.com.eraserapp.modle.BaseItem;
import dallavan.com.eraserapp.modle.CollageView;
import dallavan.com.eraserapp.modle.TextItem;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.StickerRegistry;
import dallavan.com.lib_scrapbook.customview.dialog.ConfirmDialog;
import go.android.eraserbaygron.R;

/**
 * The photo editor as the Blur button opens it: FunctionActivity in its blur mode, one narrow red
 * photo picked (180x320 once loaded at the 320 px screen width).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp-mdpi")
public class PhotoEditFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced on recreation, since the controller then hands back a new activity instance.
     */
    private FunctionActivity activity;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Idles the main looper until the photo editor's background tasks have handed back what done checks. */
    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after 200 rounds of 20 ms, about 4 s. It returns even if done is still false,
        // and the caller's assertions then report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_photo)).getDrawable()).getBitmap();
    }

    /** Opens the photo editor, as the Blur button does, on a picked 180x320 red photo. */
    private ActivityController<FunctionActivity> openEditor() throws Exception {
        Bitmap picture = Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both storage permissions are granted before setup, so the activity's permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The "fragment_function" extra selects the blur mode that the Blur button uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class)
                .putExtra("fragment_function", FunctionActivity.MODE_BLUR);
        ActivityController<FunctionActivity> controller = Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        activity = controller.get();
        // Setup must have started the gallery for a result. The test answers that same intent with
        // RESULT_OK and the picked photo list.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<PhotoModel> picked = new ArrayList<>();
        picked.add(new PhotoModel(photo.getPath()));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", picked));
        // Both conditions are needed: the photo view exists only once the editor fragment is
        // attached, and its drawable is set only when loading finishes.
        waitUntil(() -> activity.findViewById(R.id.img_photo) != null
                && ((ImageView) activity.findViewById(R.id.img_photo)).getDrawable() != null);
        return controller;
    }

    /** In the open sticker menu, taps the first group, which opens its icons. */
    private void chooseFirstStickerGroup() {
        ((RecyclerView) activity.findViewById(R.id.menu_sticker)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_menu_sticker).performClick();
    }

    /** In the open icon grid, taps the first icon, which adds its sticker. */
    private void chooseFirstIcon() {
        GridView icons = activity.findViewById(R.id.sticker_gridview);
        // getView with a null convert view builds a fresh item view. The click works only if the
        // adapter attaches its listener when building the view.
        icons.getAdapter().getView(0, null, icons).findViewById(R.id.img_icon).performClick();
    }

    @Test
    public void recreatedStickerMenusStillAddTheChosenSticker() throws Exception {
        ActivityController<FunctionActivity> controller = openEditor();
        click(R.id.btn_sticker);
        chooseFirstStickerGroup();
        // Recreation destroys the activity and restores its fragments into a new one while the
        // group's icons are open.
        activity = controller.recreate().get();
        idle();
        // After Back on the recreated activity, choosing a group and an icon must still reach the
        // rebuilt collage, adding exactly one item.
        activity.onBackPressed();
        idle();
        chooseFirstStickerGroup();
        idle();
        chooseFirstIcon();
        assertEquals(1, ((CollageView) activity.findViewById(R.id.collageview_photo)).getListItem().size());
    }

    @Test
    public void exitClosesEveryMenuOpenOverTheTextMenu() throws Exception {
        openEditor();
        click(R.id.btn_text);
        click(R.id.btn_sticker);
        chooseFirstStickerGroup();
        idle();
        chooseFirstIcon();
        idle();
        CollageView collage = activity.findViewById(R.id.collageview_photo);
        BaseItem sticker = collage.getListItem().get(collage.getListItem().size() - 1);
        // The sticker bitmap's centre, mapped through the item's matrix, gives the point in
        // collage coordinates to tap, which selects it.
        float[] middle = {sticker.getBitmap().getWidth() / 2f, sticker.getBitmap().getHeight() / 2f};
        sticker.getMatrix().mapPoints(middle);
        BackgroundActivityTest.tap(collage, middle[0], middle[1]);
        ((RecyclerView) activity.findViewById(R.id.fEdit_sticker)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Text menu, sticker menu, icon grid and sticker tools leave four back stack entries. Exit
        // must pop them all.
        assertEquals(4, activity.getSupportFragmentManager().getBackStackEntryCount());
        click(R.id.btn_library_exit);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void blurButtonEditsThePickedPhotoAndSavesItWithItsSticker() throws Exception {
        openEditor();
        PhotoEditFragment editor = (PhotoEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertEquals(180, shown().getWidth());
        assertEquals(320, shown().getHeight());

        // Overlay, Flare and shape Blur open from the tool bar, and their Save puts the result on
        // the photo that the next tool starts from.
        int[][] tools = {{R.id.overlay_texture, R.id.btn_overlay_save}, {R.id.btn_Flare, R.id.btn_flares_save},
                {R.id.btn_Blur, R.id.btn_shape_blur_save}};
        click(R.id.btn_Overlay);
        for (int[] tool : tools) {
            Bitmap before = shown();
            click(tool[0]);
            click(tool[1]);
            // Checked by reference. Each Save yields a new bitmap that becomes
            // SharedBitmaps.primary and is the one on screen.
            assertTrue(shown() != before && shown() == SharedBitmaps.primary);
        }

        // Filter: the gray entry turns the photo gray.
        click(R.id.btn_Filter);
        RecyclerView filters = activity.findViewById(R.id.filter_list);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(R.id.btn_filter_close);
        int gray = shown().getPixel(10, 10);
        // A gray result has equal red, green and blue channels.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));

        // Reset asks, then brings the picked photo back.
        click(R.id.btn_library_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reset restores in the background, so the test waits for the red pixel to return.
        waitUntil(() -> shown().getPixel(10, 10) == Color.RED);
        assertEquals(Color.RED, shown().getPixel(10, 10));

        // Adjust: full brightness lifts every channel by 128.
        click(R.id.btn_Adjust);
        ((SeekBar) activity.findViewById(R.id.adjust_brightness)).setProgress(200);
        click(R.id.btn_adjust_save);
        int adjusted = shown().getPixel(10, 10);
        // Red is already 255 and stays clamped there, while green rises from 0 to about 128.
        assertEquals(255, Color.red(adjusted));
        assertEquals(128, Color.green(adjusted), 2);
        // Adjust must leave the same editor fragment in place, with its result as the shared
        // primary bitmap.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) == editor);
        assertTrue(SharedBitmaps.primary == shown());

        // The narrow photo is drawn 444 px high, 250 px wide, and the collage covers just that:
        // a sticker at (20, 10) lands at (14, 7) in the 180 px photo.
        CollageView collage = activity.findViewById(R.id.collageview_photo);
        assertEquals(250, collage.getWidth());
        String sticker = StickerRegistry.stickers.get("sticker1").get(0);
        // Each onIconClick adds one item, so the two stickers are items 0 and 1. setTranslate
        // replaces each matrix with a plain move to (20,10) and (20,200).
        editor.onIconClick(sticker);
        BaseItem item = collage.getListItem().get(0);
        item.getMatrix().setTranslate(20, 10);
        Bitmap art = item.getBitmap();
        editor.onIconClick(sticker);
        collage.getListItem().get(1).getMatrix().setTranslate(20, 200);
        click(R.id.btn_text);
        assertTrue(collage.getListItem().get(2) instanceof TextItem);
        // The text menu has room: its settings tab shows the padding slider whole.
        ((ViewPager) activity.findViewById(R.id.text_pager)).setCurrentItem(2, false);
        idle();
        View padding = activity.findViewById(R.id.sb_padding_text);
        Rect shownPart = new Rect();
        // The visible rect has the slider's full height only when no part of it is clipped off
        // screen.
        assertTrue(padding.getGlobalVisibleRect(shownPart) && shownPart.height() == padding.getHeight());
        // The second sticker, lower down, is tapped and set to half opacity through its tools.
        BackgroundActivityTest.tap(collage, 20 + art.getWidth() / 2f, 200 + art.getHeight() / 2f);
        ((RecyclerView) activity.findViewById(R.id.fEdit_sticker)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ((SeekBar) activity.findViewById(R.id.seekbar_opacity)).setProgress(108);
        File saveFolder = new File(ImageStore.getPhotoDirectory());
        saveFolder.mkdirs();
        int listed = ImageStore.images.size();
        click(R.id.btn_library_save);
        // Saving runs in the background. The test waits for the stored image list to grow and then
        // takes entry 0 as the new file.
        waitUntil(() -> ImageStore.images.size() > listed);
        File saved = new File(ImageStore.images.get(0).getPath());
        assertEquals(saveFolder.getAbsoluteFile(), saved.getParentFile());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The file has the photo's 180 px width, not the 250 px of the view.
        assertEquals(180, out.getWidth());
        // (11,5) lies left of and above the first sticker's corner at (14,7), so it shows the
        // adjusted photo colour.
        assertEquals(adjusted, out.getPixel(11, 5));
        int inside = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        float ratio = 180f / 250;
        // View positions scale by 180/250 = 0.72. For example, a view point 70 px across maps to
        // 50.4, which rounds to 50.
        int x = Math.round((20 + art.getWidth() / 2f) * ratio), y = Math.round((10 + art.getHeight() / 2f) * ratio);
        assertEquals(Color.red(inside), Color.red(out.getPixel(x, y)), 3);
        assertEquals(Color.green(inside), Color.green(out.getPixel(x, y)), 3);
        int half = out.getPixel(x, Math.round((200 + art.getHeight() / 2f) * ratio));
        // The lower sticker's middle weighs the sticker colour at 128/255 against the photo at
        // 127/255, a half-opacity blend.
        assertEquals((Color.red(inside) * 128 + Color.red(adjusted) * 127) / 255, Color.red(half), 3);
        assertEquals((Color.green(inside) * 128 + Color.green(adjusted) * 127) / 255, Color.green(half), 3);

        // Edit: a right turn lays the photo on its side; Crop goes through the cropper and back.
        click(R.id.btn_Edit);
        click(R.id.btn_rotate_right);
        click(R.id.btn_crop);
        // Crop starts UCropActivity for a result. The test builds that activity from the same
        // intent and hands its result back.
        ShadowActivity.IntentForResult cropping = shadowOf(activity).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(UCropActivity.class, cropping.intent).setup().get();
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(activity).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        click(R.id.btn_edit_save);
        // After a right turn, the tall 180x320 photo is wider than it is high.
        assertTrue(shown().getWidth() > shown().getHeight());
        assertTrue(SharedBitmaps.primary == shown());
        // A left turn and Save: the photo keeps its pixels, only turned, not fitted to the screen.
        int wide = shown().getWidth(), high = shown().getHeight();
        click(R.id.btn_Edit);
        click(R.id.btn_rotate_left);
        click(R.id.btn_edit_save);
        // Width and height swap exactly, so the turn kept the pixel size with no rescale.
        assertEquals(high, shown().getWidth());
        assertEquals(wide, shown().getHeight());

        // The ads button shows the interstitial; Exit asks, and confirming leaves.
        click(R.id.lib_btn_ads);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The ads dialog is dismissed so the next latest dialog is Exit's confirmation.
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.btn_library_exit);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
