/*
 * Shows a shape-masked blur preview of the image whose path is stored in default shared
 * preferences, and lets the user pick a shape from a horizontal list and set the blur strength
 * with a seek bar. onViewCreated creates a BlurShapeView, binds the views, loads the ad and fills
 * the list. applyBlur then loads the bitmap, sizes the view to fit the free frame and adds it to
 * the container. Save draws the view into a new bitmap, publishes it through
 * SharedBitmaps.secondary, and if a callback is set calls onSaved and pops the back stack.
 * onDestroyView clears and releases the view and recycles the source bitmap.
 */
package dallavan.com.eraserapp.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import dallavan.com.eraserapp.adapter.ShapeBlurAdapter;
import dallavan.com.eraserapp.ads.AppConfig;
import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.custom.mobile.blur.BlurShapeView;
import dallavan.com.eraserapp.image.SharedBitmaps;
import dallavan.com.eraserapp.image.BitmapLoader;
import dallavan.com.lib_scrapbook.util.ScreenUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import go.android.eraserbaygron.R;

/**
 * Blur shape fragment
 */
public class BlurShapeFragment extends Fragment implements View.OnClickListener
        , SeekBar.OnSeekBarChangeListener, ShapeBlurAdapter.OnShapeBlurSelectedListener {

    /**
     * Upper bound of the intensity seek bar; blur strength is kept on this 0 to 100 scale.
     */
    public static final int MAX_PROGRESS = 100;

    private DisplayMetrics metrics;
    private AdView adView;
    private RecyclerView shapeRecycler;
    private FrameLayout container;
    private AppCompatSeekBar intensitySeekBar;
    private ShapeBlurAdapter shapeAdapter;

    /**
     * Holds the shape id last sent to the view, which is the adapter position plus one; applyBlur
     * starts the view at shape 1 without touching this field.
     */
    private int selectedShape = 0;
    private Bitmap sourceBitmap;
    private Bitmap previewBitmap;

    private String imagePath;
    /**
     * Multiplying before dividing keeps integer math exact: 100 * 70 / 100 = 70, the starting seek
     * bar position.
     */
    private int intensity = MAX_PROGRESS * 70 / 100;//70%
    private BlurShapeView blurView;
    /**
     * Set only by newInstance; when it is null, save still publishes the bitmap but neither calls
     * back nor leaves the screen.
     */
    private BlurCallback callback;
    private int screenWidth;
    private int screenHeight;
    private int frameWidth;
    private int frameHeight;

    /**
     * The callback goes into a field, not the arguments bundle, so it exists only on instances
     * built here.
     */
    public static BlurShapeFragment newInstance(BlurCallback callback) {
        BlurShapeFragment fragment = new BlurShapeFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shape_blur, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppConfig.prepare();
        DebugLog.log("onViewCreated ");
        // The view must exist before applyBlur, which gives it the bitmap and adds it to the
        // container that initViews looks up.
        blurView = new BlurShapeView(getActivity());
        initViews();
        initAds();
        initRecycler();
        // Runs last because it needs container from initViews and blurView from above.
        applyBlur();
    }

    private void initAds() {
        adView = getView().findViewById(R.id.shape_blur_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void initViews() {
        shapeRecycler = getView().findViewById(R.id.shape_blur_recycler);
        container = getView().findViewById(R.id.shape_blur_container);
        intensitySeekBar = getView().findViewById(R.id.shape_blur_intencity);
        getView().findViewById(R.id.btn_shape_blur_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_shape_blur_save).setOnClickListener(this);

        intensitySeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        intensitySeekBar.getProgressDrawable()
                .setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        intensitySeekBar.setMax(MAX_PROGRESS);
        intensitySeekBar.setProgress(intensity);
        intensitySeekBar.setOnSeekBarChangeListener(this);
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(layoutManager);
        shapeAdapter = new ShapeBlurAdapter(getActivity(), AppConfig.blurShapes)
                .setOnShapeBlurSelectedListener(this);
        shapeRecycler.setAdapter(shapeAdapter);
    }

    /**
     * The path comes from "com.dallavan.keys.PATH" and is null if never stored. The image is loaded
     * for the screen width in pixels.
     */
    private Bitmap loadSourceBitmap() {
        imagePath = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("com.dallavan.keys.PATH", null);
        DebugLog.log("mImageBlur " + imagePath);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BitmapLoader loader = new BitmapLoader(getActivity().getApplicationContext());
        // applyBlur reads the width of this result straight away, with no null check.
        return loader.loadBitmap(imagePath, metrics.widthPixels);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void applyBlur() {
        sourceBitmap = loadSourceBitmap();
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        screenHeight = ScreenUtils.getScreenHeight(getActivity());
        frameWidth = screenWidth;
        // The frame is the whole screen width and the screen height less 210 dp. For example, on a
        // 1080x1920 screen where dpToPx gives 630, the frame is 1080x1290, a ratio of about 0.837.
        frameHeight = screenHeight - ScreenUtils.dpToPx(getActivity(), 50 + 160);

        float frameRatio = (float) frameWidth / (float) frameHeight;
        int imgW = frameWidth;
        int imgH = frameHeight;
        float scale;
        float imgRatio = (float) w / (float) h;

        // fit the image inside the frame, keeping its aspect ratio
        if (imgRatio <= frameRatio) {
            // The image is as tall as the frame or taller in shape, so its height fills the frame.
            // With the 1080x1290 frame, a 500x1000 image (ratio 0.5) gets scale 1.29 and a size of
            // 645x1290.
            scale = (float) frameHeight / (float) h;
            imgW = (int) (w * scale);
        } else {
            // The image is wider in shape, so its width fills the frame. A 1000x500 image (ratio
            // 2) gets scale 1.08 and a size of 1080x540.
            scale = (float) frameWidth / (float) w;
            imgH = (int) (h * scale);
        }


        // Shape 1 is the same id that picking list position 0 would give.
        blurView.setShape(1);
        long start = System.currentTimeMillis();
        blurView.setBitmap(sourceBitmap, scale);
        DebugLog.log("time blur " + (System.currentTimeMillis() - start));
        // The view is sized to the fitted image rather than the frame, and centred, so any bars
        // are left empty.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(imgW, imgH);
        param.gravity = Gravity.CENTER;
        container.addView(blurView, param);
    }

    @Override
    public void onShapeBlurSelected(int shape) {
        // Adapter positions start at 0 and shape ids start at 1, so position 0 maps to shape 1.
        // Only the tapped row is told to redraw.
        selectedShape = shape + 1;
        blurView.setShape(selectedShape);
        shapeAdapter.notifyItemChanged(shape);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shape_blur_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_shape_blur_save:
                DebugLog.log("onDestroy ", "btn_splash_save");
                // The output has the pixel size of the source bitmap, not the on-screen size of
                // the view.
                Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth()
                        , sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                blurView.drawTo(c);
                if (bitmap != null
                        && bitmap != sourceBitmap
                        && !bitmap.isRecycled()) {
                    // The result is handed over through this shared static slot, which onSaved
                    // handlers can read.
                    SharedBitmaps.secondary = bitmap;
                    if (callback != null) {
                        callback.onSaved();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.log("onDestroy ");
        super.onDestroy();
        DebugLog.log("onDestroy ");
    }

    @Override
    public void onDestroyView() {

        // The bitmap is detached before release, so the view holds no reference to sourceBitmap
        // when it is recycled below.
        if (blurView != null) {
            blurView.setBitmap(null, 0);
            blurView.release();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        // Nulled even when it was already recycled, so no later code reads a recycled bitmap.
        sourceBitmap = null;
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records the value; the blur is applied when the finger lifts, not on every step.
        intensity = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The check on the id limits the update to the intensity bar, the only seek bar wired to
        // this listener.
        switch (seekBar.getId()) {
            case R.id.shape_blur_intencity:
                blurView.setBlurIntensity(intensity, getActivity());
                break;
        }
    }

    /*
    * interface call back
    * implement listener
    * */
    public interface BlurCallback {
        void onSaved();
    }
}
