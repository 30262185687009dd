package dallavan.com.lib_scrapbook.util;

import android.content.Context;
import android.net.Uri;

import com.editor.mediautil.helper.storage.StoragePathHelper;

public class UriUtils {

    /** The file path of a picked image's Uri. */
    public static String getPath(Context context, Uri uri) {
        return StoragePathHelper.getPath(context, uri);
    }
}
