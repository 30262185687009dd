package dallavan.com.eraserapp.textsettings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import dallavan.com.eraserapp.adapter.text.FontAdapter;
import dallavan.com.eraserapp.adapter.text.MenuPagerAdapter;
import dallavan.com.eraserapp.modle.CollageView;

import go.android.eraserbaygron.R;

import io.karim.MaterialTabs;

/**
 * The text menu: the input, font and settings tabs for the current text item of the CollageView
 * whose id it is given. The mode is the shown tab.
 */
public class TextEditFragment extends Fragment {
    private int collageId;
    private FontAdapter.FontListener fontListener;
    private TextSettingFragment.TextSettingListener settingListener;
    private ViewPager pager;
    private int mode = 0;

    public static TextEditFragment newInstance(int collageId, FontAdapter.FontListener fontListener, TextSettingFragment.TextSettingListener settingListener) {
        TextEditFragment fragment = new TextEditFragment();
        fragment.collageId = collageId;
        fragment.fontListener = fontListener;
        fragment.settingListener = settingListener;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.text_pager);
        // The menu is as tall as the editor's bottom menu measured before it opened.
        int height = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("txt_height", "0"));
        if (height > 0) {
            view.getLayoutParams().height = height;
        }
        pager.setAdapter(new MenuPagerAdapter(getChildFragmentManager(), getArguments(), fontListener, settingListener));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mode = position;
            }
        });
        ((MaterialTabs) view.findViewById(R.id.text_tabs)).setViewPager(pager);
        // A text that is not opened expanded starts on its settings.
        mode = getArguments().getBoolean("EXPAND_KEY", true) ? 0 : 2;
        pager.setCurrentItem(mode);
    }

    public CollageView getCollageView() {
        return getActivity().findViewById(collageId);
    }

    public int getMode() {
        return mode;
    }

    /** Shows the tab of the mode and hides the keyboard. */
    public void setMode(int mode) {
        this.mode = mode;
        pager.setCurrentItem(mode);
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(pager.getWindowToken(), 0);
    }
}
