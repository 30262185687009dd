package dallavan.com.eraserapp.ads;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * File helpers that keep the media scanner told of written and deleted images.
 */
public class MediaFileUtils {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static boolean deleteFile(Context context, String path) {
        boolean deleted = new File(path).delete();
        scanFile(context, path);
        return deleted;
    }
}
