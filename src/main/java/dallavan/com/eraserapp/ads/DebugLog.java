package dallavan.com.eraserapp.ads;

import android.util.Log;

/**
 * Debug logging, written only when AppConfig.DEBUG is on.
 */
public class DebugLog {
    private static final String TAG = "Eraser";

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        if (AppConfig.DEBUG) {
            Log.d(tag, message);
        }
    }
}
