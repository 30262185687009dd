/*
 * Shows one tolerance slider that starts at the shared EraserFragment.tolerance. Only the value at
 * release is reported, through the listener. This fragment only reads EraserFragment.tolerance and
 * never writes it.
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
 * Options panel of the auto (colour fill) tool: the colour tolerance.
 */
public class AutoOptionsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private AutoOptionsListener listener;

    public static AutoOptionsFragment newInstance(AutoOptionsListener listener) {
        AutoOptionsFragment fragment = new AutoOptionsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_options, container, false);
        SeekBar tolerance = view.findViewById(R.id.seek_tolerance);
        // Set before the listener is attached; the slider's range comes from the layout.
        tolerance.setProgress(EraserFragment.tolerance);
        tolerance.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** The fill is redone once the slider is let go, not on every step of the drag. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the value at release; with no listener, nothing happens.
        if (listener != null) listener.onToleranceChanged(seekBar.getProgress());
    }

    public interface AutoOptionsListener {
        void onToleranceChanged(int progress);
    }
}
