package dallavan.com.eraserapp.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import dallavan.com.eraserapp.activity.BaseActivity;
import dallavan.com.eraserapp.ads.InterstitialHelper;

/**
 * Base of the editor screens: setup hooks, the confirm dialog and the interstitial ad.
 */
public class BaseFragment extends Fragment {
    protected InterstitialHelper adHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHelper = new InterstitialHelper().loadAd(getActivity());
        onSetup();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onPrepare();
    }

    /** Called from onCreate. */
    public void onSetup() {
    }

    /** Called once the view is created. */
    public void onPrepare() {
    }

    /** Puts the screen back to its first state. */
    public void onReset() {
    }

    /** Asks for a permission through the hosting BaseActivity, with its rationale when due. */
    protected void requestPermission(String permission, String rationale, int requestCode) {
        ((BaseActivity) getActivity()).requestPermissionWithRationale(permission, rationale, requestCode);
    }

    /** Closes every menu on the back stack, back to before its first entry. */
    protected void popAllMenus() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Closes the menu open on top of the screen, if any. */
    public void popMenuFragment() {
    }

    protected void showConfirmDialog(@Nullable String title, @Nullable String message,
                                     @Nullable DialogInterface.OnClickListener onOkListener, @NonNull String okLabel,
                                     @Nullable DialogInterface.OnClickListener onCancelListener, @NonNull String cancelLabel) {
        ((BaseActivity) getActivity()).showConfirmDialog(title, message, onOkListener, okLabel, onCancelListener, cancelLabel);
    }
}
