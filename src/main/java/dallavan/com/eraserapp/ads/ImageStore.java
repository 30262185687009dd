/*
 * Keeps one static list of saved images that the adapters share and refills it in place from the
 * photo folder, plus helpers that send intents about those files or the app. Until init stores the
 * application context, getPhotoDirectory ignores the setting and returns
 * MainActivity.PHOTO_DIRECTORY. Files are handed to other apps as FileProvider content Uris with a
 * read grant on the intent. deleteImage removes the media store row before it deletes the file.
 */
package dallavan.com.eraserapp.ads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import dallavan.com.eraserapp.MainActivity;

import go.android.eraserbaygron.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The images saved in the photo folder (images, newest first) and the intents the app sends
 * about them and about itself.
 */
public class ImageStore {
    /**
     * final and shared by reference, so it is only cleared and refilled, never replaced; it is a
     * plain ArrayList with no locking.
     */
    public static final List<FileEntry> images = new ArrayList<>();
    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept, not the caller's, so this static field holds on to no
        // Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * The context is used only for its content resolver.
     */
    public static void refresh(Context context) {
        loadImages(context.getContentResolver());
    }

    /**
     * The folder chosen in the settings ("save_image"), else the app's photo folder.
     */
    public static String getPhotoDirectory() {
        return appContext == null ? MainActivity.PHOTO_DIRECTORY
                : PreferenceManager.getDefaultSharedPreferences(appContext).getString("save_image", MainActivity.PHOTO_DIRECTORY);
    }

    /**
     * Refills images in place (adapters hold the same list) with the folder's images, newest
     * first.
     */
    public static void loadImages(ContentResolver resolver) {
        images.clear();
        // listFiles gives null when the folder does not exist or cannot be read; the list is then
        // left empty.
        File[] files = new File(getPhotoDirectory()).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first; equal times fall back to the names in reverse order, so
                // eraser_200.png comes before eraser_100.png.
                int byDate = Long.compare(b.lastModified(), a.lastModified());
                return byDate != 0 ? byDate : b.getName().compareTo(a.getName());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // The extension test ignores case, so IMG.JPG counts; folders and other files are
            // skipped.
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                images.add(new FileEntry(file.getAbsolutePath()));
            }
        }
    }

    /**
     * Drops the file's media store row. A file the store has no row of (not scanned yet) or that
     * another app owns is left to the scanner.
     */
    public static void deleteFromMediaStore(ContentResolver resolver, String path) {
        try {
            // The row is matched by its DATA column equal to the absolute path; a match of zero
            // rows is not an error.
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (SecurityException e) {
            DebugLog.log("ImageStore", e.toString());
        }
    }

    public static void deleteImage(ContentResolver resolver, String path) {
        deleteFromMediaStore(resolver, path);
        new File(path).delete();
    }

    /**
     * A content Uri of the app's FileProvider (res/xml/file_paths), which another app can open
     * once the intent grants it access.
     */
    public static Uri getUriForFile(File file, Context context) {
        // The authority is the package name plus .fileprovider and has to equal the provider's
        // declared authority; FileProvider throws IllegalArgumentException for a file outside the
        // paths it is configured for.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void shareImages(List<File> files, Activity activity) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(getUriForFile(file, activity));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_images)));
    }

    public static void openInGallery(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(file, activity), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void openFacebook(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_page))));
    }

    public static void openTwitter(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.twitter_page))));
    }

    public static void sendFeedback(Activity activity, String appName, String email) {
        // A SENDTO intent with a mailto Uri is answered only by mail apps; the address goes in
        // both the Uri and EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_feedback)));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists from API 21 (Lollipop) on; older devices keep their
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
