/*
 * Scans external storage recursively for JPEG and PNG files, skipping anything whose name starts
 * with a dot, and shows them newest first as thumbnails. A tap toggles a file in or out of the
 * picked list. The count label and the thumbnail frames are refreshed after each tap. When the
 * picks reach the requested number, or Done is pressed, finishWithPicks writes them into the
 * caller's slot list in tap order and finishes. The grid's positions are indices into images, so
 * the adapter and onItemClick share that list and its sorted order.
 */
package dallavan.com.lib_gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dallavan.com.lib_gallery.model.PhotoModel;

import go.android.eraserbaygron.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the images in the device's storage, newest first, and lets the user pick up to
 * EXTRA_NUM_OF_PHOTOS of them. The picks fill the slots of EXTRA_PHOTO_MODEL_LIST from
 * EXTRA_CURRENT_INDEX_SELECTED on and come back as EXTRA_CHANGED_PHOTOS. Reaching the number
 * returns at once; Done returns what was picked; picking nothing cancels.
 */
public class GalleryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Indexed by grid position; it is fully filled and sorted in onCreate before the adapter is
     * attached.
     */
    private final List<File> images = new ArrayList<>();
    /**
     * Kept in tap order, which decides which slot each pick fills.
     */
    private final List<File> picked = new ArrayList<>();
    private int numOfPhotos, startIndex;
    private TextView countText;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // With the default of 1, a single tap finishes the screen.
        numOfPhotos = getIntent().getIntExtra("EXTRA_NUM_OF_PHOTOS", 1);
        startIndex = getIntent().getIntExtra("EXTRA_CURRENT_INDEX_SELECTED", 0);
        findImages(Environment.getExternalStorageDirectory(), images);
        // Comparing b before a sorts newest first. Long.compare avoids the overflow a subtraction
        // cast to int could give.
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        countText = findViewById(R.id.gallery_count);
        findViewById(R.id.gallery_done).setOnClickListener(this);
        GridView grid = findViewById(R.id.gallery_grid);
        adapter = new ThumbAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        updateCount();
    }

    /**
     * Depth-first walk. listFiles returns null for an unreadable path or a non-directory, which
     * ends that branch.
     */
    private static void findImages(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Lowercased, so ".JPG" and ".Png" match too.
            String name = f.getName().toLowerCase();
            // A hidden directory is skipped whole, not searched.
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) {
                findImages(f, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(f);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = images.get(position);
        // remove returns true when the file was already picked, making a second tap an unpick.
        // File equality compares paths.
        if (!picked.remove(file)) {
            picked.add(file);
        }
        // Redraws every visible thumbnail so each frame matches the new picked list.
        adapter.notifyDataSetChanged();
        updateCount();
        // Checked after the toggle; an unpick shrinks the list, so only a new pick can trigger the
        // finish.
        if (picked.size() >= numOfPhotos) {
            finishWithPicks();
        }
    }

    @Override
    public void onClick(View v) {
        finishWithPicks();
    }

    private void updateCount() {
        countText.setText(picked.size() + "/" + numOfPhotos);
    }

    private void finishWithPicks() {
        // Nothing picked returns RESULT_CANCELED with no intent.
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            // The caller's list is kept, and only the slots from startIndex on are overwritten.
            ArrayList<PhotoModel> slots = getIntent().getParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST");
            if (slots == null) slots = new ArrayList<>();
            // Example: startIndex 2, a list of size 1 and two picks. The list is padded with nulls
            // to size 3, then 4, and the picks land at 2 and 3, leaving index 1 null.
            for (int i = 0; i < picked.size(); i++) {
                int slot = startIndex + i;
                while (slots.size() <= slot) slots.add(null);
                slots.set(slot, new PhotoModel(picked.get(i).getAbsolutePath()));
            }
            // The whole slot list comes back, not only the changed entries.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", slots));
        }
        finish();
    }

    private class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view may still show another file, so the image and background are set
            // again on every call.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(GalleryActivity.this);
                int size = getResources().getDimensionPixelSize(R.dimen.gallery_thumb_size);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The 6 raw pixels of padding leave a band of the background visible around the
                // cropped thumbnail.
                view.setPadding(6, 6, 6, 6);
            }
            File file = images.get(position);
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), view);
            // A picked image is framed in the accent colour.
            view.setBackgroundColor(picked.contains(file) ? getResources().getColor(R.color.gallery_picked) : Color.TRANSPARENT);
            return view;
        }
    }
}
