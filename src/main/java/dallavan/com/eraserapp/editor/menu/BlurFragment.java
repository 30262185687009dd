/*
 * Shows the photo as given and a blur slider from 0 to BitmapCache.MAX_RADIUS, starting at the
 * shared SquareFragment.frameWidth. Each step of the slider is passed straight to the listener as
 * the new size; the close button tells the listener too. The fragment stores no blur value itself.
 */
package dallavan.com.eraserapp.editor.menu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import dallavan.com.eraserapp.custom.mobile.square.BitmapCache;
import dallavan.com.eraserapp.editor.SquareFragment;

import go.android.eraserbaygron.R;

/**
 * Bottom panel of the square editor: the photo and a slider for the amount of blur of the square
 * background, starting at SquareFragment.frameWidth.
 */
public class BlurFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private BlurListener listener;
    /**
     * Only shown in the preview; the fragment neither copies nor changes it.
     */
    private Bitmap bitmap;

    public static BlurFragment newInstance(BlurListener listener, Bitmap bitmap) {
        BlurFragment fragment = new BlurFragment();
        fragment.listener = listener;
        fragment.bitmap = bitmap;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.square_panel_blur, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((ImageView) view.findViewById(R.id.square_blur_preview)).setImageBitmap(bitmap);
        SeekBar seekBar = view.findViewById(R.id.square_blur_seek);
        seekBar.setMax(BitmapCache.MAX_RADIUS);
        // Set before the listener is attached, so the start value is not reported back.
        seekBar.setProgress(SquareFragment.frameWidth);
        seekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.square_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBlurClose();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reported on every step, whether from the user or from code, and each report is the raw
        // progress.
        listener.onFrameWidthChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface BlurListener {
        void onFrameWidthChanged(int size);

        void onBlurClose();
    }
}
