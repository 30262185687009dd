package dallavan.com.eraserapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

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
import dallavan.com.eraserapp.ads.ImageStore;
import dallavan.com.eraserapp.image.SharedBitmaps;
import dallavan.com.eraserapp.modle.BaseItem;
import dallavan.com.eraserapp.modle.CollageView;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.StickerRegistry;
import go.android.eraserbaygron.R;

/**
 * The photo editor as the Blur button opens it: FunctionActivity in its blur mode, one red photo
 * picked (480x320 once loaded at the 320 px screen width).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp-mdpi")
public class PhotoEditFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FunctionActivity activity;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_photo)).getDrawable()).getBitmap();
    }

    @Test
    public void blurButtonEditsThePickedPhotoAndSavesItWithItsSticker() throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class)
                .putExtra("fragment_function", FunctionActivity.MODE_BLUR);
        activity = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<PhotoModel> picked = new ArrayList<>();
        picked.add(new PhotoModel(photo.getPath()));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", picked));
        idle();
        PhotoEditFragment editor = (PhotoEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertEquals(480, shown().getWidth());
        assertEquals(320, shown().getHeight());

        // Adjust: full brightness lifts every channel by 128.
        click(R.id.btn_Adjust);
        ((SeekBar) activity.findViewById(R.id.adjust_brightness)).setProgress(200);
        click(R.id.btn_adjust_save);
        int adjusted = shown().getPixel(10, 10);
        assertEquals(255, Color.red(adjusted));
        assertEquals(128, Color.green(adjusted), 2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) == editor);

        // Sticker at (20, 10) on the 320 px wide view lands at (30, 15) in the 480 px photo.
        CollageView collage = activity.findViewById(R.id.collageview_photo);
        assertEquals(320, collage.getWidth());
        String sticker = StickerRegistry.stickers.get("sticker1").get(0);
        editor.onIconClick(sticker);
        BaseItem item = collage.getListItem().get(0);
        item.getMatrix().setTranslate(20, 10);
        Bitmap art = item.getBitmap();
        File saveFolder = new File(ImageStore.getPhotoDirectory());
        saveFolder.mkdirs();
        click(R.id.btn_library_save);
        File[] saved = null;
        for (int i = 0; i < 100 && (saved == null || saved.length == 0); i++) {
            Thread.sleep(50);
            idle();
            saved = saveFolder.listFiles();
        }
        assertEquals(1, saved.length);
        Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(480, out.getWidth());
        assertEquals(adjusted, out.getPixel(28, 13));
        int inside = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        assertEquals(Color.red(inside), Color.red(out.getPixel(30 + art.getWidth() * 3 / 4, 15 + art.getHeight() * 3 / 4)), 3);
        assertEquals(Color.green(inside), Color.green(out.getPixel(30 + art.getWidth() * 3 / 4, 15 + art.getHeight() * 3 / 4)), 3);

        // Edit: a right turn makes the photo upright.
        click(R.id.btn_Edit);
        click(R.id.btn_rotate_right);
        click(R.id.btn_edit_save);
        assertEquals(320, shown().getWidth());
        assertEquals(480, shown().getHeight());
        assertTrue(SharedBitmaps.primary == shown());
    }
}
