/*
 * Turns taps on the five tool buttons into one listener call each, through a single click handler
 * that switches on the view id. The fragment holds no state beyond the listener, so opening and
 * closing the tools is up to whoever receives the calls.
 */
package dallavan.com.eraserapp.editor.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import go.android.eraserbaygron.R;

/**
 * The square editor's tools on the photo: filter, texture and noise overlays, flares, adjust.
 */
public class ToolsFragment extends Fragment implements View.OnClickListener {
    private ToolsListener listener;

    /**
     * The listener is stored on the instance and is called without a null check.
     */
    public static ToolsFragment newInstance(ToolsListener listener) {
        ToolsFragment fragment = new ToolsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.square_panel_tools, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // All five buttons share this fragment as their click handler.
        view.findViewById(R.id.square_tool_filter).setOnClickListener(this);
        view.findViewById(R.id.square_tool_texture).setOnClickListener(this);
        view.findViewById(R.id.square_tool_noise).setOnClickListener(this);
        view.findViewById(R.id.square_tool_flares).setOnClickListener(this);
        view.findViewById(R.id.square_tool_adjust).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id maps to exactly one listener method; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.square_tool_filter:
                listener.onFilterClick();
                break;
            case R.id.square_tool_texture:
                // Texture and noise are separate buttons with separate calls.
                listener.onOverlayTexture();
                break;
            case R.id.square_tool_noise:
                listener.onOverlayNoise();
                break;
            case R.id.square_tool_flares:
                listener.onFlaresClick();
                break;
            case R.id.square_tool_adjust:
                // Adjust is the last of the five tools.
                listener.onAdjustClick();
                break;
        }
    }

    public interface ToolsListener {
        void onFilterClick();

        void onOverlayTexture();

        void onOverlayNoise();

        void onFlaresClick();

        void onAdjustClick();
    }
}
