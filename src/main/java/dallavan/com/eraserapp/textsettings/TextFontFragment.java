/*
 * Builds the font list. The first entry holds the default font's name and a null path. After it
 * comes one entry per file under assets/fonts, named by the file name without its extension. If
 * listing the assets fails, only the default entry remains. The list is vertical, and its adapter
 * gets the FontListener given to newInstance.
 */
package dallavan.com.eraserapp.textsettings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallavan.com.eraserapp.adapter.text.FontAdapter;
import dallavan.com.eraserapp.modle.font.FontItem;

import go.android.eraserbaygron.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The font tab: the default font, then the fonts in the app's assets/fonts.
 */
public class TextFontFragment extends BaseOptionFragment {
    private FontAdapter.FontListener fontListener;

    public static TextFontFragment newInstance(FontAdapter.FontListener fontListener) {
        TextFontFragment fragment = new TextFontFragment();
        fragment.fontListener = fontListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_font, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<FontItem> fonts = new ArrayList<>();
        // A null path marks the default entry; it sits at position 0, so asset fonts start at
        // position 1.
        fonts.add(new FontItem(getString(R.string.font_default), null));
        String[] names;
        try {
            names = getActivity().getAssets().list("fonts");
        } catch (IOException e) {
            // An IOException yields an empty array, so the loop and the count passed to the
            // adapter still work.
            names = new String[0];
        }
        for (String name : names) {
            // The name drops everything from the last dot: "Script.ttf" becomes "Script" with path
            // "fonts/Script.ttf".
            fonts.add(new FontItem(name.substring(0, name.lastIndexOf('.')), "fonts/" + name));
        }
        RecyclerView list = view.findViewById(R.id.font_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The third argument is the number of asset fonts, which is one less than the list size
        // because of the default entry.
        list.setAdapter(new FontAdapter(getActivity(), fonts, names.length).setListener(fontListener));
    }
}
