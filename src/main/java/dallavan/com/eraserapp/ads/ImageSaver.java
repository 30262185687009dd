package dallavan.com.eraserapp.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import go.android.eraserbaygron.R;

import java.io.File;

/**
 * Saves a finished picture into the photo folder.
 */
public class ImageSaver {

    /**
     * Writes the bitmap as a PNG off the UI thread, then scans it and puts it at the top of
     * ImageStore.images.
     */
    public static class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final Bitmap bitmap;
        private final String path;

        public SaveImageTask(Context context, Bitmap bitmap) {
            this.context = context;
            this.bitmap = bitmap;
            path = new File(ImageStore.getPhotoDirectory(), "eraser_" + System.currentTimeMillis() + ".png").getAbsolutePath();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return BitmapSaver.save(bitmap, path);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (saved) {
                MediaFileUtils.scanFile(context, path);
                ImageStore.images.add(0, new FileEntry(path));
                Toast.makeText(context, context.getString(R.string.image_saved, path), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.image_not_saved, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
