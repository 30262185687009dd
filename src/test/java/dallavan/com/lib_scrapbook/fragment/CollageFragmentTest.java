package dallavan.com.lib_scrapbook.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import go.android.eraserbaygron.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Plays FunctionActivity's part: adds the collage on the back stack and takes what Save gives. */
    public static class Host extends FragmentActivity implements CollageFragment.OnSaveListener {
        Bitmap saved;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CollageFragment.newInstance(null, paths, this))
                    .addToBackStack(CollageFragment.class.getSimpleName()).commit();
        }

        @Override
        public void onSave(Bitmap bitmap) {
            saved = bitmap;
        }
    }

    private String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void savesThePickedPhotosInTheirCellsAndBackLeaves() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("red.png", Color.RED));
        paths.add(photo("green.png", Color.GREEN));
        paths.add(photo("blue.png", Color.BLUE));
        Host host = Robolectric.buildActivity(Host.class,
                new android.content.Intent().putStringArrayListExtra("paths", paths)).setup().get();

        host.findViewById(R.id.btn_collage_save).performClick();

        assertEquals(CollageFragment.OUTPUT_SIZE, host.saved.getWidth());
        assertEquals(CollageFragment.OUTPUT_SIZE, host.saved.getHeight());
        assertEquals(Color.RED, host.saved.getPixel(270, 270));
        assertEquals(Color.GREEN, host.saved.getPixel(810, 270));
        assertEquals(Color.BLUE, host.saved.getPixel(540, 810));
        assertEquals(Color.WHITE, host.saved.getPixel(540, 540));

        ((ScrapbookFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content)).handleBackPressed();

        assertEquals(null, host.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertTrue(host.isFinishing());
    }

    @Test
    public void cellsTileTheSquareForOneToNinePhotos() {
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
        assertEquals(new RectF(0, 0, 1f / 3, 1f / 3), CollageFragment.cells(9)[0]);
    }
}
