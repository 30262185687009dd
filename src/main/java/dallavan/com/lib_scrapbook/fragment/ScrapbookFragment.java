package dallavan.com.lib_scrapbook.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the scrapbook screens, which their host adds on its back stack.
 */
public class ScrapbookFragment extends Fragment {

    /**
     * Back on this screen: takes it off the back stack. When that leaves the host's container
     * empty, the host closes too.
     */
    public void handleBackPressed() {
        FragmentActivity activity = getActivity();
        int containerId = getId();
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.popBackStackImmediate();
        if (manager.findFragmentById(containerId) == null) {
            activity.finish();
        }
    }
}
