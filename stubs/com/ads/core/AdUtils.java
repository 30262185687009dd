// Stand-in for the ads library's com.ads.core.AdUtils (not served here): the user is never premium,
// so the ad paths stay in force.
package com.ads.core;

import android.content.Context;

public class AdUtils {

    public static boolean isPremium() {
        return false;
    }

    public static boolean isPremium(Context context) {
        return false;
    }
}
