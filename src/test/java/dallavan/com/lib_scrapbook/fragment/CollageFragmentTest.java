/*
 * Robolectric tests of the scrapbook collage. The first drives the app from the home screen's
 * scrapbook button, through a faked gallery result, to a saved collage. It checks the saved
 * collage's size and colours, then checks that Back closes the screen. The second checks that the
 * static CollageFragment.cells layout splits the unit square into non-overlapping cells for one to
 * nine photos. The helpers photo and idle supply solid-colour input files and run pending
 * main-looper work.
 */
package dallavan.com.lib_scrapbook.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import dallavan.com.eraserapp.MainActivity;
import dallavan.com.eraserapp.MainActivityTest;
import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.ads.ImageStore;
import dallavan.com.lib_gallery.model.PhotoModel;
import go.android.eraserbaygron.R;

@RunWith(RobolectricTestRunner.class)
public class CollageFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 40x30 PNG of one colour into the rule's temporary folder and wraps its path as a
     * picked photo; PNG is lossless, so the colour can be checked exactly in the saved collage.
     */
    private PhotoModel photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new PhotoModel(file.getPath());
    }

    /**
     * Advances Robolectric's paused main-looper clock by 500 ms, running every task posted or
     * scheduled within that time.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Scrapbook on the home screen: three of nine photos picked, the collage saved, then Back. */
    @Test
    public void scrapbookSavesTheCollageOfThePickedPhotosAndBackLeaves() throws Exception {
        MainActivity home = MainActivityTest.startHome(true);
        home.findViewById(R.id.btn_scrapbook).performClick();
        // Builds the activity the scrapbook click queued, with that intent, and takes it through
        // create, start and resume.
        FunctionActivity activity = Robolectric.buildActivity(FunctionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The screen's gallery request asks for at most nine photos.
        assertEquals(9, gallery.intent.getIntExtra("EXTRA_NUM_OF_PHOTOS", 0));
        ArrayList<PhotoModel> picked = new ArrayList<>();
        picked.add(photo("red.png", Color.RED));
        // A null sits among the three picks; the pixel checks below expect a three-photo layout,
        // so the collage must leave it out.
        picked.add(null);
        picked.add(photo("green.png", Color.GREEN));
        picked.add(photo("blue.png", Color.BLUE));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", picked));
        idle();

        // Saving completes asynchronously, so a new entry in ImageStore is the signal that it
        // finished.
        int before = ImageStore.images.size();
        activity.findViewById(R.id.btn_collage_save).performClick();
        // Polls up to 50 times at 100 ms each, about five seconds, idling the looper each round so
        // callbacks posted back to the main thread run.
        for (int i = 0; i < 50 && ImageStore.images.size() == before; i++) {
            Thread.sleep(100);
            idle();
        }
        Bitmap saved = BitmapFactory.decodeFile(ImageStore.images.get(0).getPath());
        // The newest image is expected at index 0 and inside the app's photo directory.
        assertTrue(ImageStore.images.get(0).getPath().startsWith(ImageStore.getPhotoDirectory()));
        assertEquals(CollageFragment.OUTPUT_SIZE, saved.getWidth());
        assertEquals(CollageFragment.OUTPUT_SIZE, saved.getHeight());
        // Each sample point lies in one cell of the three-photo layout: red top left, green top
        // right, and blue in the full-width bottom strip.
        assertEquals(Color.RED, saved.getPixel(270, 270));
        assertEquals(Color.GREEN, saved.getPixel(810, 270));
        assertEquals(Color.BLUE, saved.getPixel(540, 810));
        // This point is expected to show the white background rather than any photo.
        assertEquals(Color.WHITE, saved.getPixel(540, 540));

        activity.onBackPressed();
        idle();
        // After Back, the collage fragment is gone from the content container and the activity is
        // finishing.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_main));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cellsTileTheSquareForOneToNinePhotos() {
        // For each count, every cell must lie inside the unit square, each pair may overlap by no
        // more than float rounding, and the areas must sum to 1. Together, these three checks mean
        // the cells cover the square with no gaps.
        for (int count = 1; count <= 9; count++) {
            RectF[] cells = CollageFragment.cells(count);
            assertEquals(count, cells.length);
            float area = 0;
            for (int i = 0; i < count; i++) {
                RectF cell = cells[i];
                assertTrue(count + ": " + cell, cell.left >= 0 && cell.top >= 0 && cell.right <= 1 && cell.bottom <= 1);
                area += cell.width() * cell.height();
                for (int j = i + 1; j < count; j++) {
                    RectF overlap = new RectF();
                    assertTrue(count + ": " + cell + " " + cells[j],
                            !overlap.setIntersect(cell, cells[j]) || overlap.width() * overlap.height() < 1e-6f);
                }
            }
            assertEquals("area for " + count, 1f, area, 1e-4f);
        }
        // Three photos: two side by side, the third as wide as both below them.
        assertEquals(new RectF(0, 0.5f, 1, 1), CollageFragment.cells(3)[2]);
        // Nine photos form a 3x3 grid whose first cell is the top-left third by third.
        assertEquals(new RectF(0, 0, 1f / 3, 1f / 3), CollageFragment.cells(9)[0]);
    }
}
