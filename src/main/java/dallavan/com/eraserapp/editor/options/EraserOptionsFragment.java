/*
 * Shows sliders for brush size and brush offset plus a background button, and forwards each slider
 * move and button tap to the listener given to newInstance. The sliders start from the static
 * brush values held by EraserFragment. The size slider is shifted down by 20 for display, while
 * the offset slider is used as is.
 */
package dallavan.com.eraserapp.editor.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import dallavan.com.eraserapp.editor.EraserFragment;

import go.android.eraserbaygron.R;

/**
 * Options panel of the eraser, lasso and restore tools: brush size, brush offset and the
 * background button. Built without a listener, its changes reach nobody.
 */
public class EraserOptionsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Set only in newInstance, not stored in the arguments Bundle, so only instances made there
     * have it.
     */
    private EraserOptionsListener listener;

    public static EraserOptionsFragment newInstance(EraserOptionsListener listener) {
        EraserOptionsFragment fragment = new EraserOptionsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eraser_options, container, false);
        SeekBar size = view.findViewById(R.id.seek_brush_size);
        SeekBar offset = view.findViewById(R.id.seek_brush_offset);
        // Brush sizes start at 20, so the slider shows size - 20.
        size.setProgress((int) EraserFragment.brushSize - 20);
        // The offset slider maps one to one onto the brush offset, unlike the size slider.
        offset.setProgress(EraserFragment.brushOffset);
        // Listeners are attached after both setProgress calls, so seeding the sliders does not
        // report back to the listener.
        size.setOnSeekBarChangeListener(this);
        offset.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.btn_background).setOnClickListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener == null) return;
        // Any bar other than the size bar is taken to be the offset bar. The raw progress is
        // passed on, so with the shift applied in onCreateView a size progress of 30 stands for
        // brush size 50.
        if (seekBar.getId() == R.id.seek_brush_size) {
            listener.onBrushSizeChanged(progress);
        } else {
            listener.onBrushOffsetChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        // The button always reports false for isCustom.
        if (listener != null) listener.onOpenBackground(false);
    }

    public interface EraserOptionsListener {
        void onBrushSizeChanged(int progress);

        void onBrushOffsetChanged(int progress);

        void onOpenBackground(boolean isCustom);
    }
}
