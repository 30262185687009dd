// Stand-in for the ads library's com.ads.core.ExitCallback (not served here).
package com.ads.core;

public interface ExitCallback {
    void onExit();
}
