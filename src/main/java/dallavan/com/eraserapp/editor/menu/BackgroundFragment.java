/*
 * Drives one horizontal list that shows either the pattern groups or the patterns of one group,
 * switched by showItems and tracked by isShowingItems. A tap in group mode opens that group's list
 * from StickerRegistry; a tap in item mode passes the path to the asset listener. Plain colours,
 * the gallery button and the close button go to their own listeners.
 */
package dallavan.com.eraserapp.editor.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallavan.com.eraserapp.adapter.square.ParamAdapter;
import dallavan.com.eraserapp.adapter.square.SizeAdapter;
import dallavan.com.eraserapp.ads.AppConfig;
import dallavan.com.lib_scrapbook.StickerRegistry;

import go.android.eraserbaygron.R;

import java.util.List;

/**
 * Bottom panel of the square background: a photo from the gallery, the plain colours, and the
 * pattern groups (AppConfig.defaultBackgrounds, one icon per "patternN" list). Tapping a group
 * shows its patterns (isShowingItems); tapping a pattern reports its asset path.
 */
public class BackgroundFragment extends Fragment implements SizeAdapter.SizeListener {
    /**
     * Public so other code can tell which of the two lists is shown; false means the groups.
     */
    public boolean isShowingItems = false;
    private BackgroundListener listener;
    private ParamAdapter.ParamListener colorListener;
    private SizeAdapter.SizeListener assetListener;
    /**
     * One adapter serves both lists; showItems only swaps its paths.
     */
    private SizeAdapter adapter;

    public static BackgroundFragment newInstance(BackgroundListener listener, ParamAdapter.ParamListener colorListener, SizeAdapter.SizeListener assetListener) {
        BackgroundFragment fragment = new BackgroundFragment();
        fragment.listener = listener;
        fragment.colorListener = colorListener;
        fragment.assetListener = assetListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.square_panel_background, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView colors = view.findViewById(R.id.square_bg_colors);
        colors.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colors.setAdapter(new ParamAdapter(getResources().getIntArray(R.array.square_colors), colorListener));
        RecyclerView items = view.findViewById(R.id.square_bg_items);
        items.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The list starts with the groups, matching isShowingItems starting false.
        adapter = new SizeAdapter(AppConfig.defaultBackgrounds, this);
        items.setAdapter(adapter);
        view.findViewById(R.id.square_bg_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenGallery();
            }
        });
        view.findViewById(R.id.square_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterClose();
            }
        });
    }

    /**
     * Shows the given asset paths: the groups when isGroups, else one group's patterns.
     */
    public void showItems(List<String> paths, boolean isGroups) {
        // Set before the paths change, so the next tap is read in the right mode.
        isShowingItems = !isGroups;
        adapter.setPaths(paths);
    }

    @Override
    public void onAssetSelected(String path) {
        if (isShowingItems) {
            assetListener.onAssetSelected(path);
        } else {
            // In group mode the path is a group icon; its index plus one names its list, so index
            // 0 gives "pattern1" and index 1 gives "pattern2".
            showItems(StickerRegistry.assetLists.get("pattern" + (AppConfig.defaultBackgrounds.indexOf(path) + 1)), false);
        }
    }

    public interface BackgroundListener {
        void onOpenGallery();

        void onFilterClose();
    }
}
