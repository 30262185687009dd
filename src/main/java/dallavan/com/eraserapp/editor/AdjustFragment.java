/*
 * Previews and applies brightness, contrast and saturation on SharedBitmaps.primary through one
 * ColorMatrix built from the three sliders. Each slider change renders a new full-size preview
 * bitmap from the primary one, so the changes never stack on each other. Save renders once more
 * into SharedBitmaps.secondary, then notifies and pops the back stack; exit only pops.
 */
package dallavan.com.eraserapp.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import dallavan.com.eraserapp.image.SharedBitmaps;

import go.android.eraserbaygron.R;

/**
 * Brightness, contrast and saturation of SharedBitmaps.primary. Each slider runs from 0 to 200 with
 * 100 leaving the picture as it is. Save writes the result to SharedBitmaps.secondary and tells
 * the listener.
 */
public class AdjustFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final int NEUTRAL = 100;

    private AdjustListener listener;
    private ImageView preview;
    private SeekBar brightness, contrast, saturation;

    public static AdjustFragment newInstance(AdjustListener listener) {
        AdjustFragment fragment = new AdjustFragment();
        // Stored on the instance, not in arguments.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adjust, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preview = view.findViewById(R.id.img_adjust);
        brightness = initSeekBar(view, R.id.adjust_brightness);
        contrast = initSeekBar(view, R.id.adjust_contrast);
        saturation = initSeekBar(view, R.id.adjust_saturation);
        view.findViewById(R.id.btn_adjust_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_adjust_save).setOnClickListener(this);
        // SharedBitmaps.primary must be set before this screen opens; the preview starts from it
        // unchanged.
        preview.setImageBitmap(SharedBitmaps.primary);
    }

    private SeekBar initSeekBar(View view, int id) {
        SeekBar seekBar = view.findViewById(id);
        seekBar.setMax(2 * NEUTRAL);
        // The progress is set before the listener is attached, so setup does not start a render.
        seekBar.setProgress(NEUTRAL);
        seekBar.setOnSeekBarChangeListener(this);
        return seekBar;
    }

    private Bitmap adjust(Bitmap source) {
        // Maps the slider to an offset of -128 to 128 on each colour channel; 150 gives (150 -
        // 100) * 1.28 = 64.
        float b = (brightness.getProgress() - NEUTRAL) * 1.28f;
        // Contrast is a gain from 0 to 2, with 100 giving 1.
        float c = contrast.getProgress() / (float) NEUTRAL;
        // The offset 128 * (1 - c) keeps mid grey 128 in place under any contrast: 128 * c + 128 *
        // (1 - c) = 128; with c 1.5 and no brightness, 200 becomes 300 - 64 = 236.
        float t = 128 * (1 - c) + b;
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives grey, 1 leaves colours as they are, 2 doubles them.
        matrix.setSaturation(saturation.getProgress() / (float) NEUTRAL);
        // postConcat puts the contrast and brightness step after the saturation step; alpha passes
        // through unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0}));
        // A new bitmap each time, so the source is never changed.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_adjust_save:
                SharedBitmaps.secondary = adjust(SharedBitmaps.primary);
                // The listener may be null, in which case the save still happens but no one is
                // told.
                if (listener != null) listener.onAdjusted();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_adjust_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for every step of a drag, each time making a new full-size bitmap.
        preview.setImageBitmap(adjust(SharedBitmaps.primary));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Called once SharedBitmaps.secondary holds the adjusted picture.
     */
    public interface AdjustListener {
        void onAdjusted();
    }
}
