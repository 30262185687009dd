/*
 * Holds two sliders, the background blur and the copy count, and sends both to one listener, told
 * apart by view id. Each change is reported raw as it happens; the close button also goes to the
 * listener. The blur starts at the shared SquareFragment.frameWidth, and the count starts at its
 * top.
 */
package dallavan.com.eraserapp.editor.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import dallavan.com.eraserapp.custom.mobile.square.BitmapCache;
import dallavan.com.eraserapp.editor.SquareFragment;

import go.android.eraserbaygron.R;

/**
 * Bottom panel of the cascade (grid) look: the blur of the background and the number of nested
 * copies, 1 to 4 (reported as 0 to 3).
 */
public class CascadeFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Top of the count slider; progress 0 to 3 stands for 1 to 4 copies.
     */
    private static final int MAX_PATTERN_SCALE = 3;
    private CascadeListener listener;

    public static CascadeFragment newInstance(CascadeListener listener) {
        CascadeFragment fragment = new CascadeFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.square_panel_cascade, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        SeekBar frame = view.findViewById(R.id.square_cascade_frame);
        frame.setMax(BitmapCache.MAX_RADIUS);
        // Set before the listener is attached, so opening the panel reports nothing.
        frame.setProgress(SquareFragment.frameWidth);
        frame.setOnSeekBarChangeListener(this);
        SeekBar count = view.findViewById(R.id.square_cascade_count);
        count.setMax(MAX_PATTERN_SCALE);
        // Starts at 3, the most copies, before the listener is attached.
        count.setProgress(MAX_PATTERN_SCALE);
        count.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.square_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFlaresClose();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any slider other than the blur one counts as the copy count.
        if (seekBar.getId() == R.id.square_cascade_frame) {
            listener.onFrameChanged(progress);
        } else {
            listener.onPatternChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface CascadeListener {
        void onFrameChanged(int size);

        void onPatternChanged(int currentPatternScale);

        void onFlaresClose();
    }
}
