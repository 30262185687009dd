/*
 * Builds one FlareGroup for each path in AppConfig.flareItems at construction time, in the same
 * order, so a position here matches that list's index; later changes to AppConfig.flareItems are
 * not picked up.
 */
package dallavan.com.eraserapp.custom.mobile.flares;

import android.content.Context;

import java.util.ArrayList;

import dallavan.com.eraserapp.ads.AppConfig;

/**
 * The flare groups, one for each of AppConfig.flareItems (prepareFlareItems must have run).
 */
public class FlareGroupList {
    private ArrayList<FlareSource> groups = new ArrayList<>();

    public FlareGroupList(Context context) {
        // An empty AppConfig.flareItems gives an empty list and a count of 0.
        for (String path : AppConfig.flareItems) {
            groups.add(new FlareGroup(context, path));
        }
    }

    public int getCount() {
        return groups.size();
    }

    public FlareSource getItem(int position) {
        // A position outside 0 to getCount() minus 1 makes ArrayList throw
        // IndexOutOfBoundsException.
        return groups.get(position);
    }
}
