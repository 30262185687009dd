/*
 * Builds each page's fragment when FragmentPagerAdapter asks for it and each tab view when
 * MaterialTabs asks for it, passing the caller's font listener to the font page and the caller's
 * bundle and setting listener to the last page.
 */
package dallavan.com.eraserapp.adapter.text;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dallavan.com.eraserapp.textsettings.BaseOptionFragment;
import dallavan.com.eraserapp.textsettings.TextFontFragment;
import dallavan.com.eraserapp.textsettings.TextInputFragment;
import dallavan.com.eraserapp.textsettings.TextSettingFragment;

import go.android.eraserbaygron.R;

import io.karim.MaterialTabs;

/**
 * Three-tab pager for text editing: input, font and settings. The tab icons, their labels and the
 * fragments in getItem share indexes 0 to 2, and getCount comes from tabIcons.
 */
public class MenuPagerAdapter extends FragmentPagerAdapter implements MaterialTabs.CustomTabProvider {

    private final int[] tabIcons = new int[]{
            R.drawable.ic_keyboard_white_24px,
            R.drawable.ic_font_download_white_24px,
            R.drawable.ic_settings_black_24dp

    };
    private final int[] tabLabels = {R.string.text_tab_input, R.string.text_tab_font, R.string.text_tab_style};
    /**
     * Set to the fragment made by the latest getItem call, which need not be the page on screen,
     * since FragmentPagerAdapter may call getItem for neighbouring pages.
     */
    private BaseOptionFragment currentFragment = null;
    private BaseOptionFragment.ActionListener actionListener = null;
    /**
     * Bundle handed only to the settings page; the input and font pages get no arguments.
     */
    private Bundle arguments;
    private FontAdapter.FontListener fontListener;
    private TextSettingFragment.TextSettingListener textSettingListener;

    public MenuPagerAdapter(FragmentManager fm, Bundle bundle, FontAdapter.FontListener fontListener, TextSettingFragment.TextSettingListener textSettingListener) {
        super(fm);
        this.arguments = bundle;
        this.fontListener = fontListener;
        this.textSettingListener = textSettingListener;
    }



    @Override
    public Fragment getItem(int position) {

        // A new fragment is built on each call; FragmentPagerAdapter only calls this when that
        // page's fragment isn't already held by the FragmentManager.
        switch (position) {
            case 0:
                currentFragment = new TextInputFragment();
                break;
            case 1:
                currentFragment = TextFontFragment.newInstance(fontListener);
                break;

            // Any position past 1 falls here, so position 2 and beyond all yield a settings page.
            default:
                currentFragment = TextSettingFragment.newInstance(textSettingListener);
                currentFragment.setArguments(arguments);
                break;
        }
        return currentFragment;
    }

    @Override
    public int getCount() {
        return tabIcons.length;
    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        // Each tab is inflated fresh with the icon and label at the same index, e.g. position 1
        // gets tabIcons[1] and tabLabels[1].
        View tab = View.inflate(parent.getContext(), R.layout.image_tab, null);
        ImageView imageView = tab.findViewById(R.id.image);
        imageView.setImageResource(tabIcons[position]);
        ((TextView) tab.findViewById(R.id.label)).setText(tabLabels[position]);

        return tab;
    }


}
