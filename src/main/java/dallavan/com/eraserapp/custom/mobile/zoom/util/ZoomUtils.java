/*
 * Static helpers for display units and layout. They convert between dp and pixels with the current
 * display density, read the screen size in either unit, and scale a view's margins and fixed size.
 */
package dallavan.com.eraserapp.custom.mobile.zoom.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ZoomUtils {

    /**
     * Converts dp to pixel
     *
     * @param context
     * @param dp
     * @return pixels
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest for non-negative values: 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Converts px to dp
     *
     * @param context
     * @param px
     * @return dp
     */
    public static int pxToDp(Context context, float px) {
        // Same rounding in reverse: 21 px at density 2.0 gives 10.5 + 0.5 = 11 dp, so a round trip
        // can drift by one.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthDp(Context context) {
        return pxToDp(context, context.getResources().getDisplayMetrics().widthPixels);
    }

    public static int getScreenHeightDp(Context context) {
        return pxToDp(context, context.getResources().getDisplayMetrics().heightPixels);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

	/* LAYOUT */

    public static void scaleLayoutMargins(View view, float xScale, float yScale) {
        // Only FrameLayout and RelativeLayout params are scaled, and any other params type leaves
        // the view unchanged. The params are changed in place, without setLayoutParams or a layout
        // request.
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        if (vlp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vlp;
            // Each margin is scaled and rounded: a 15 px margin at scale 1.5 becomes (int)(22.5 +
            // 0.5) = 23.
            lp.setMargins((int) ((lp.leftMargin * xScale) + 0.5), (int) ((lp.topMargin * yScale) + 0.5),
                    (int) ((lp.rightMargin * xScale) + 0.5), (int) ((lp.bottomMargin * yScale) + 0.5));

            // Negative widths are the MATCH_PARENT or WRAP_CONTENT markers, which must not be
            // scaled.
            if (lp.width >= 0)
                lp.width = (int) ((lp.width * xScale) + 0.5);

            if (lp.height >= 0)
                lp.height = (int) ((lp.height * yScale) + 0.5);
        }
        if (vlp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vlp;
            lp.setMargins((int) ((lp.leftMargin * xScale) + 0.5), (int) ((lp.topMargin * yScale) + 0.5),
                    (int) ((lp.rightMargin * xScale) + 0.5), (int) ((lp.bottomMargin * yScale) + 0.5));

            if (lp.width >= 0)
                lp.width = (int) ((lp.width * xScale) + 0.5);

            if (lp.height >= 0)
                lp.height = (int) ((lp.height * yScale) + 0.5);
        }
    }

}
