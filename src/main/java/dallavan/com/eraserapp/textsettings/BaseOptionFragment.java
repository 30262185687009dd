/*
 * Declares a fragment base class that holds an optional listener for close, select, start and stop
 * events.
 */
package dallavan.com.eraserapp.textsettings;

import android.support.v4.app.Fragment;

public class BaseOptionFragment extends Fragment {
    protected ActionListener listener = null;

    public interface ActionListener {
        void onClose();
        void onSelect(int option);
        void onStart();
        void onStop();
    }
}
