/*
 * Shows text-styling controls and forwards every choice to a TextSettingListener: a horizontal
 * color list, a horizontal pattern list, and seek bars for text size and padding. The color and
 * pattern adapters report back to this fragment as a StyleChangeListener, and the seek bars report
 * through onProgressChanged. Each of these relays to the listener given to newInstance, and does
 * nothing when that listener is null. Starting positions come from the fragment arguments
 * "TEXT_SIZE" and "PADDING_TEXT", so arguments must be set before the view is created.
 */
package dallavan.com.eraserapp.textsettings;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import dallavan.com.eraserapp.ads.AppConfig;
import dallavan.com.eraserapp.adapter.text.ColorAdapter;
import dallavan.com.eraserapp.adapter.text.PatternAdapter;
import dallavan.com.eraserapp.listener.StyleChangeListener;

import go.android.eraserbaygron.R;

public class TextSettingFragment extends BaseOptionFragment implements SeekBar.OnSeekBarChangeListener, StyleChangeListener {
    private RecyclerView colorRecycler, patternView;
    private ColorAdapter colorAdapter = null;
    private AppCompatSeekBar sizeSeekBar, paddingSeekBar;
    private TextSettingListener textSettingListener;


    /**
     * The listener is kept only in a field and may be null; every forwarding method checks it
     * before calling.
     */
    public static TextSettingFragment newInstance(TextSettingListener listener) {
        TextSettingFragment fragment = new TextSettingFragment();
        fragment.textSettingListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before initPatternList, which reads AppConfig.patternNames and
        // AppConfig.patternFonts when building its adapter.
        AppConfig.init();
        initViews();
        initColorPicker();
        initPatternList();
    }

    private void initViews() {
        // getView() is usable here because initViews is called from onViewCreated, after
        // onCreateView has returned the inflated layout.
        patternView = getView().findViewById(R.id.recycle_view_pattenr);
        sizeSeekBar = getView().findViewById(R.id.sb_size_text);
        paddingSeekBar = getView().findViewById(R.id.sb_padding_text);
        sizeSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        // SRC_IN keeps the track's own shape and alpha but paints it solid white.
        sizeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        paddingSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        paddingSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        // With the offset of 14, progress 0..50 covers text sizes 14..64; the default size 22
        // gives progress 8, and a stored 22.7 is truncated to 22 before the offset.
        sizeSeekBar.setMax(50);
        // Size progress is offset by the minimum text size of 14
        sizeSeekBar.setProgress((int) getArguments().getFloat("TEXT_SIZE", 22) - 14);
        paddingSeekBar.setMax(50);
        // Padding maps one to one onto progress 0..50, defaulting to 0.
        paddingSeekBar.setProgress((int) getArguments().getFloat("PADDING_TEXT", 0));
        // Listeners are attached after the initial setProgress calls, so setting the starting
        // positions sends no size or padding callbacks.
        sizeSeekBar.setOnSeekBarChangeListener(this);
        paddingSeekBar.setOnSeekBarChangeListener(this);
    }

    private void initColorPicker() {
        // Colors come from the color_picker resource array, and a tap is reported back through
        // onColorSelected.
        int[] colors = getActivity().getResources().getIntArray(R.array.color_picker);
        colorAdapter = new ColorAdapter(getActivity(), colors)
                .setListener(this);
        colorRecycler = getView().findViewById(R.id.recycle_view);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
    }

    private void initPatternList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        patternView.setLayoutManager(linearLayoutManager);

        PatternAdapter patternAdapter = new PatternAdapter(getActivity(), AppConfig.patternNames, AppConfig.patternFonts)
                .setListener(this);
        patternView.setAdapter(patternAdapter);
    }

    @Override
    public void onPatternSelected(String path) {
        if (textSettingListener != null)
            textSettingListener.onPatternSelected(path);
    }

    @Override
    public void onColorSelected(@ColorInt int color) {
        if (textSettingListener != null)
            textSettingListener.onColorSelected(color);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars share this callback and are told apart by view id; fromUser is ignored,
        // so later programmatic changes are forwarded too.
        switch (seekBar.getId()) {
            case R.id.sb_size_text:
                // Adds back the minimum of 14, so progress 8 reports size 22.
                if (textSettingListener != null)
                    textSettingListener.onSizeChanged(progress + 14);
                break;
            case R.id.sb_padding_text:
                if (textSettingListener != null)
                    textSettingListener.onPaddingChanged(progress);
                break;
        }
    }

    /**
     * Only progress changes are reported; touch start and stop need no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Implemented by the host to apply the chosen pattern path, color, text size and padding.
     */
    public interface TextSettingListener {
        void onPatternSelected(String path);

        void onColorSelected(@ColorInt int color);

        void onSizeChanged(int size);

        void onPaddingChanged(int padding);
    }
}
