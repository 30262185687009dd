/*
 * Screen-size and density conversions read from the current display metrics.
 */
package dallavan.com.lib_scrapbook.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1920 pixels at density 3 gives 640 dp.
        return Math.round(metrics.heightPixels / metrics.density);
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
