/*
 * Shows a seek bar for background opacity from 0 to 230. It starts at the static
 * BackgroundActivity.opacity and sends each new position to an OpacityListener. The listener comes
 * only from newInstance and is not kept in the arguments. A fragment recreated by the system
 * therefore has none, and the null check drops its changes.
 */
package dallavan.com.eraserapp.studio.edit;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import dallavan.com.eraserapp.activity.BackgroundActivity;

import go.android.eraserbaygron.R;

public class OpacityFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar seekBar;
    private int opacity = 0;
    private OpacityListener listener = null;

    public static OpacityFragment newInstance(OpacityListener listener) {
        OpacityFragment fragment = new OpacityFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_opacity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        seekBar = view.findViewById(R.id.seekbar_opacity);
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        // Tints the track white; SRC_IN keeps the drawable's shape and replaces its colour.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        seekBar.setMax(230);
        seekBar.setProgress(BackgroundActivity.opacity);
        // The listener is attached after setProgress, so setting the starting value is not
        // reported back as a change.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: dragging to 115 stores 115 and calls onOpacityChanged(115), whether the change
        // came from the user or from code.
        opacity = progress;
        if (seekBar.getId() == R.id.seekbar_opacity) {
            if (listener != null) {
                listener.onOpacityChanged(opacity);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface OpacityListener {
        void onOpacityChanged(int opacity);
    }
}
