/*
 * Tests the studio screen, which lists saved photos from MainActivity.PHOTO_DIRECTORY, and the
 * photo preview it opens, reaching both from the home screen as a user does. Before each test the
 * folder is emptied and refilled with three small PNGs, and after each test it is emptied again.
 * Shared and viewed photos are checked through the app's FileProvider by reading the content Uri
 * back and comparing bytes. The settings tests import idle and start from here.
 */
package dallavan.com.eraserapp.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import dallavan.com.eraserapp.MainActivity;
import dallavan.com.eraserapp.MainActivityTest;
import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.ads.BitmapSaver;
import dallavan.com.eraserapp.ads.ImageStore;
import go.android.eraserbaygron.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudioFragmentTest {
    /**
     * Takes the directory the static names when the test instance is built.
     */
    private final File folder = new File(MainActivity.PHOTO_DIRECTORY);
    private File[] photos;
    private FunctionActivity activity;

    @After
    public void emptyFolder() {
        File[] old = folder.listFiles();
        // listFiles gives null when the folder does not exist, which the loop guard treats as
        // nothing to delete.
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @Before
    public void savePhotos() {
        emptyFolder();
        photos = new File[3];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = new File(folder, "photo" + i + ".png");
            BitmapSaver.save(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), photos[i].getPath());
            // Times of 1, 2 and 3 million ms make photo0 the oldest and photo2 the newest, so the
            // list and ImageStore.images hold photo2, photo1, photo0 in that order.
            photos[i].setLastModified(1_000_000L * (i + 1));
        }
    }

    static void idle() {
        // a frame's time, so the lists lay out their rows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Opens the screen of the home screen's button, as a user does. */
    static FunctionActivity start(int homeButton) {
        return open(homeButton).get();
    }

    /** As start, handing back the activity's controller. */
    static ActivityController<FunctionActivity> open(int homeButton) {
        // The home button's click only records an intent; that intent is then used to build a real
        // FunctionActivity.
        MainActivity home = MainActivityTest.startHome(true);
        home.findViewById(homeButton).performClick();
        // setup runs create, start and resume, so the screen is laid out before the looper
        // advances one frame.
        ActivityController<FunctionActivity> controller = Robolectric.buildActivity(FunctionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    /**
     * Presses the positive button of the newest dialog, which is how each delete is confirmed
     * below.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void check(int row) {
        RecyclerView list = activity.findViewById(R.id.rc_studio);
        // Row is the index among the list's laid-out children; the checkbox selects, whereas a
        // click on the row itself opens the preview.
        list.getChildAt(row).findViewById(R.id.cb_studio).performClick();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_studio)).getText().toString();
    }

    private Intent chooserTarget() {
        // Share buttons start a chooser; the real share intent is its EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A Uri another app can open: the app's FileProvider serves the saved photo through it. */
    private void assertServes(File photo, Uri uri) throws Exception {
        assertEquals("content", uri.getScheme());
        assertEquals("go.android.eraserbaygron.fileprovider", uri.getAuthority());
        assertEquals(photo.getName(), uri.getLastPathSegment());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver shows the Uri resolves to the same bytes as the
            // file on disk, not only that it names it.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void studioListsNewestFirstSharesDeletesCheckedAndExits() throws Exception {
        activity = start(R.id.btn_studio);
        RecyclerView list = activity.findViewById(R.id.rc_studio);
        assertEquals(3, list.getAdapter().getItemCount());
        // Newest first means row 0 is photo2 and row 1 is photo1, the two the checks below select.
        assertEquals(photos[2].getPath(), ImageStore.images.get(0).getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_create_new).getVisibility());

        check(0);
        check(1);
        assertEquals("2 selected", title());
        click(R.id.btn_studio_share);
        Intent share = chooserTarget();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> sent = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the first Uri is matched to a file, photo2; the other is only counted.
        assertServes(photos[2], sent.get(0));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(2, sent.size());

        click(R.id.btn_studio_delete);
        confirm();
        // Delete removes the checked files from disk and from ImageStore and clears the selection,
        // so the title falls back to Studio.
        assertFalse(photos[2].exists() || photos[1].exists());
        assertTrue(photos[0].exists());
        assertEquals(1, ImageStore.images.size());
        assertEquals("Studio", title());

        // Deleting the last image leaves no rows, only Create new.
        check(0);
        click(R.id.btn_studio_delete);
        confirm();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rc_studio)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_create_new).getVisibility());

        click(R.id.btn_studio_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyStudioOffersCreateNew() {
        for (File photo : photos) {
            photo.delete();
        }
        activity = start(R.id.btn_studio);
        // With no image in the folder, Create new shows from the start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_create_new).getVisibility());
    }

    @Test
    public void checkingCountsInTheTitleAndSelectAllTogglesEverything() {
        activity = start(R.id.btn_studio);
        check(0);
        assertEquals("1 selected", title());
        check(0);
        assertEquals("Studio", title());
        // With nothing checked, Select all is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_studio_select_all).getVisibility());

        check(1);
        click(R.id.btn_studio_select_all);
        // Select all checks every image in ImageStore, as the flags at indexes 0 and 2 show.
        assertEquals("3 selected", title());
        assertTrue(ImageStore.images.get(0).isEnabled() && ImageStore.images.get(2).isEnabled());
        check(2);
        assertEquals("2 selected", title());
        // unchecking one resets the toggle: the next Select all checks everything again
        click(R.id.btn_studio_select_all);
        assertEquals("3 selected", title());
        click(R.id.btn_studio_select_all);
        assertEquals("Studio", title());
        // A second Select all unchecks everything and clears the enabled flags in ImageStore.
        assertFalse(ImageStore.images.get(0).isEnabled() || ImageStore.images.get(1).isEnabled());

        // a preview's delete hands back RESULT_OK: the checks, the count and the buttons all go
        check(0);
        // Sent straight to the studio fragment with request code 96; the share button hides before
        // the looper runs, and the idle lets the list rebind before the next check.
        activity.getSupportFragmentManager().findFragmentById(R.id.content_main).onActivityResult(96, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_studio_share).getVisibility());
        idle();
        check(1);
        // One selected, not two, shows the earlier check on row 0 was cleared.
        assertEquals("1 selected", title());
    }

    @Test
    public void storeListsOnlyImagesNewestFirst() throws Exception {
        new File(folder, "notes.txt").createNewFile();
        // 9 million ms makes photo0 newer than photo2's 3 million, so a fresh load must put it
        // first.
        photos[0].setLastModified(9_000_000L);
        ImageStore.loadImages(RuntimeEnvironment.getApplication().getContentResolver());
        // Three entries, not four, means notes.txt was left out.
        assertEquals(3, ImageStore.images.size());
        assertEquals(photos[0].getPath(), ImageStore.images.get(0).getPath());
        assertEquals(photos[2].getPath(), ImageStore.images.get(1).getPath());
        assertEquals(photos[1].getPath(), ImageStore.images.get(2).getPath());
    }

    @Test
    public void previewOpensAtTheTappedImageSharesShowsAndDeletesIt() throws Exception {
        activity = start(R.id.btn_studio);
        RecyclerView list = activity.findViewById(R.id.rc_studio);
        // Row 1 is photo1, and the preview must open on page 1 of its pager.
        list.getChildAt(1).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof PhotoPreviewFragment);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        click(R.id.btn_preview_share);
        Intent share = chooserTarget();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A single share uses ACTION_SEND with one Uri in EXTRA_STREAM; both share and view grant
        // the receiving app read access.
        assertServes(photos[1], share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        click(R.id.btn_preview_gallery);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertServes(photos[1], view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(R.id.btn_preview_delete);
        confirm();
        assertFalse(photos[1].exists());
        // Deleting from the preview removes the file and returns to the studio, whose list now
        // holds two images.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof StudioFragment);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rc_studio)).getAdapter().getItemCount());

        ((RecyclerView) activity.findViewById(R.id.rc_studio)).getChildAt(0).performClick();
        idle();
        click(R.id.btn_preview_exit);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof StudioFragment);
    }

    @Test
    public void recreatingTheActivityKeepsTheOpenPreview() {
        ActivityController<FunctionActivity> controller = open(R.id.btn_studio);
        activity = controller.get();
        ((RecyclerView) activity.findViewById(R.id.rc_studio)).getChildAt(1).performClick();
        idle();
        // recreate destroys the activity and builds it again from saved state; the preview must
        // come back from that state.
        activity = controller.recreate().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof PhotoPreviewFragment);
    }
}
