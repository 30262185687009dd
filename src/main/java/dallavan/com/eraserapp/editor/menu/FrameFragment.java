/*
 * Lists the asset paths registered under "square_frame" in a horizontal list. Taps on a frame go
 * to the adapter's listener, and the close button to this fragment's listener, so the two are
 * given separately.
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

import dallavan.com.eraserapp.adapter.square.SquareFrameAdapter;
import dallavan.com.lib_scrapbook.StickerRegistry;

import go.android.eraserbaygron.R;

/**
 * Bottom panel of the square editor listing the square frames registered as "square_frame".
 */
public class FrameFragment extends Fragment {
    private FrameListener listener;
    /**
     * Passed into the adapter; the fragment never calls it.
     */
    private SquareFrameAdapter.FrameListener frameListener;

    public static FrameFragment newInstance(FrameListener listener, SquareFrameAdapter.FrameListener frameListener) {
        FrameFragment fragment = new FrameFragment();
        fragment.listener = listener;
        fragment.frameListener = frameListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the popular looks panel, one list and a close button.
        return inflater.inflate(R.layout.square_panel_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.square_panel_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The list is read from StickerRegistry each time the view is made.
        list.setAdapter(new SquareFrameAdapter(StickerRegistry.assetLists.get("square_frame"), frameListener));
        view.findViewById(R.id.square_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOverlayClose();
            }
        });
    }

    public interface FrameListener {
        void onOverlayClose();
    }
}
