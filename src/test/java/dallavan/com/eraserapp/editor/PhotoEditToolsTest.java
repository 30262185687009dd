/*
 * Tests the overlay, flare and shape blur tool fragments on their own in a minimal host activity.
 * The photo comes in through SharedBitmaps.primary, or through a stored path for shape blur. After
 * Save, the result is read from SharedBitmaps.secondary and the host's count of callbacks is
 * checked. Colours are compared per channel with a small allowance for rounding.
 */
package dallavan.com.eraserapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import dallavan.com.eraserapp.image.SharedBitmaps;
import go.android.eraserbaygron.R;

/**
 * Counts tool callbacks and checks pixel results without the full editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoEditToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Plays the editor's part: the tool's listener, which counts the results it is told of. */
    public static class Host extends FragmentActivity implements OverlayFragment.OverlayCallback,
            FlaresFragment.OnFlaresListener, BlurShapeFragment.BlurCallback {
        /**
         * Raised by each of the three callbacks, cancel included, so tests compare it with the
         * number of saves.
         */
        int results;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The image loader is a process-wide singleton, so a second host must not initialise
            // it again.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            }
        }

        void open(Fragment fragment) {
            // Executing the transaction at once and then idling leaves the tool's views ready to
            // find and click.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                    .addToBackStack(null).commit();
            getSupportFragmentManager().executePendingTransactions();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        @Override
        public void onOverlaySaved() {
            results++;
        }

        @Override
        public void onOverlayCancel() {
            results++;
        }

        @Override
        public void onSaved() {
            results++;
        }
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Compares red, green and blue within 3 and ignores alpha.
     */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    @Test
    public void textureBlendFollowsTheIntensitySlider() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // texture1 (200,168,130) overlay-blended at 0, 50 and 100 %
        int[] expectedRed = {200, 216, 231};
        int[] expectedGreen = {100, 116, 132};
        int[] progress = {0, 50, 100};
        for (int i = 0; i < progress.length; i++) {
            // Each round starts from a fresh photo, so one round's blend cannot feed into the
            // next.
            SharedBitmaps.primary = solid(Color.rgb(200, 100, 50));
            Bundle args = new Bundle();
            args.putString("overlay", "TEXTURE");
            host.open(OverlayFragment.newInstance(args, host));
            ((SeekBar) host.findViewById(R.id.overlay_seekbar)).setProgress(progress[i]);
            host.findViewById(R.id.btn_overlay_save).performClick();
            host.getSupportFragmentManager().executePendingTransactions();
            // The host is reused, so the count grows by one per save.
            assertEquals(i + 1, host.results);
            assertEquals(expectedRed[i], Color.red(SharedBitmaps.secondary.getPixel(20, 20)), 2);
            assertEquals(expectedGreen[i], Color.green(SharedBitmaps.secondary.getPixel(20, 20)), 2);
        }
    }

    @Test
    public void flareMergesAtTheGroupOpacityOverThePhoto() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SharedBitmaps.primary = solid(Color.BLUE);
        host.open(FlaresFragment.newInstance(host));
        host.findViewById(R.id.btn_item_flare).performClick();
        ((SeekBar) host.findViewById(R.id.flares_seekbar)).setProgress(50);
        host.findViewById(R.id.btn_flares_save).performClick();

        assertEquals(1, host.results);
        Bitmap merged = SharedBitmaps.secondary;
        assertEquals(40, merged.getWidth());
        // flare1 is a circle of (255,241,118) at alpha 0xB0, drawn at half opacity: about 34 %
        assertColor(Color.rgb(88, 83, 208), merged.getPixel(20, 20));
        // The corner lies outside the flare's circle and stays plain blue.
        assertColor(Color.BLUE, merged.getPixel(0, 0));
        // The merge goes to the secondary bitmap and leaves the primary photo unchanged.
        assertColor(Color.BLUE, SharedBitmaps.primary.getPixel(20, 20));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void shapeBlurKeepsTheShapeSharpAndBlursOutside() throws Exception {
        Bitmap stripes = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                // Vertical stripes 3 px wide: columns 0 to 2 black, 3 to 5 white, and so on.
                stripes.setPixel(x, y, (x / 3) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File file = folder.newFile("stripes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Shape blur takes its image from the file at this stored path, not from SharedBitmaps.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putString("com.dallavan.keys.PATH", file.getPath()).commit();
        host.open(BlurShapeFragment.newInstance(host));
        // At density 2 the preview still fits its frame.
        FrameLayout frame = host.findViewById(R.id.shape_blur_container);
        // The preview is the frame's last child.
        View preview = frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(preview.getWidth() <= frame.getWidth() && preview.getHeight() <= frame.getHeight());
        host.findViewById(R.id.btn_shape_blur_save).performClick();

        assertEquals(1, host.results);
        Bitmap result = SharedBitmaps.secondary;
        int w = result.getWidth();
        int h = result.getHeight();
        // Near the middle, the row still swings over 200 in red, so the stripes stayed sharp. At
        // the top left and bottom right edges, the swing is under 60, so they were blurred.
        assertTrue(contrast(result, w / 2 - 20, h / 2) > 200);
        assertTrue(contrast(result, 0, 2) < 60);
        assertTrue(contrast(result, w - 41, h - 3) < 60);
    }

    /** Largest red difference along 40 pixels of one row. */
    private static int contrast(Bitmap bitmap, int x, int y) {
        // Reads 40 pixels from x onwards, so callers keep x + 40 within the width. For example, w
        // - 41 ends at w - 2.
        int min = 255, max = 0;
        for (int i = x; i < x + 40; i++) {
            int red = Color.red(bitmap.getPixel(i, y));
            min = Math.min(min, red);
            max = Math.max(max, red);
        }
        return max - min;
    }
}
