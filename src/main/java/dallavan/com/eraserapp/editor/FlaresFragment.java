/*
 * Lays a chosen group of flares over the shared primary image and, on save, flattens them into a
 * new bitmap. Setup fills a horizontal thumbnail list and shows SharedBitmaps.primary under a
 * FlareView. Picking a thumbnail loads that group into the FlareView, and the seek bar sets its
 * opacity. When the FlareView changes size, it is resized to match the rectangle where the image
 * is actually drawn, so overlay and image line up. Save draws the overlay stretched over a copy of
 * the base image and passes the copy on through SharedBitmaps.secondary.
 */
package dallavan.com.eraserapp.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import dallavan.com.eraserapp.adapter.FlareAdapter;
import dallavan.com.eraserapp.ads.AppConfig;
import dallavan.com.eraserapp.custom.mobile.flares.FlareGroup;
import dallavan.com.eraserapp.custom.mobile.flares.FlareGroupList;
import dallavan.com.eraserapp.custom.mobile.flares.FlareSource;
import dallavan.com.eraserapp.custom.mobile.flares.FlareView;
import dallavan.com.eraserapp.custom.mobile.flares.TagImageView;
import dallavan.com.eraserapp.image.SharedBitmaps;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import go.android.eraserbaygron.R;

public class FlaresFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FlareAdapter.OnFlareSelectedListener, FlareView.OnSizeChangedListener {

    private AppCompatSeekBar seekBar;

    private FlareView flareView;

    private FlareGroupList flareGroupList;

    /**
     * Opacity on the seek bar's 0–100 scale; starts at 100 and is reapplied whenever a new group
     * is chosen.
     */
    private int groupAlpha = 100;

    private RecyclerView recyclerView;

    private FlareAdapter flareListAdapter;
    private TagImageView tagImageView;
    private AdView adView;
    private Bitmap baseBitmap;
    private OnFlaresListener listener;

    /**
     * The listener lives only on this instance; without it, save publishes the result but leaves
     * the fragment open.
     */
    public static FlaresFragment newInstance(OnFlaresListener listener) {
        FlaresFragment fragment = new FlaresFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flares, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews creates flareGroupList and finds flareView, which flare
        // selection uses, and initFlareList hands the adapter AppConfig.flareItems after
        // prepareFlareItems has run.
        AppConfig.prepareFlareItems();
        initViews();
        initAdView();
        loadBaseImage();
        initFlareList();
    }

    private void initAdView() {
        adView = getView().findViewById(R.id.flares_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void initFlareList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        flareListAdapter = new FlareAdapter(getActivity(), AppConfig.flareItems).setOnFlareSelectedListener(this);
        recyclerView.setAdapter(flareListAdapter);
    }

    private void initViews() {
        seekBar = getView().findViewById(R.id.flares_seekbar);
        recyclerView = getView().findViewById(R.id.flares_rview);
        flareView = getView().findViewById(R.id.flare_view);
        tagImageView = getView().findViewById(R.id.flare_image);
        getView().findViewById(R.id.btn_flares_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_flares_save).setOnClickListener(this);
        // Progress is set before the listener is attached, so the initial value does not reach
        // onProgressChanged.
        seekBar.setMax(100);
        seekBar.setProgress(groupAlpha);
        seekBar.setOnSeekBarChangeListener(this);
        flareView.setSizeChangedListener(this);
        flareGroupList = new FlareGroupList(getActivity());
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);


        FlareSource[] flareSources = new FlareSource[flareGroupList.getCount()];
        for (int groupId = 0; groupId < flareGroupList.getCount(); groupId++) {
            FlareSource flareSource = flareGroupList.getItem(groupId);
            flareSources[groupId] = flareSource;
        }
    }


    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Match the flare overlay to the area where the image is actually drawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 100 ms delay lets layout settle before the image rectangle is read. Sizes
                // are rounded to the nearest pixel, so 719.6 × 539.4 becomes 720 × 539.
                if (flareView != null && tagImageView != null) {
                    tagImageView.invalidate();
                    RelativeLayout.LayoutParams flareViewLp = (RelativeLayout.LayoutParams) flareView.getLayoutParams();
                    if (flareViewLp != null) {
                        RectF rect = tagImageView.getDrawImageRect();
                        flareViewLp.height = (int) (rect.height() + .5f);
                        flareViewLp.width = (int) (rect.width() + .5f);
                        flareView.setLayoutParams(flareViewLp);
                    }
                }
            }
        }, 100);

    }

    @Override
    public void onFlareSelected(int lastGroupId, int groupId) {
        // The adapter passes the previous and the new positions; refreshing both moves the
        // selection mark. The current alpha is reapplied so a new group keeps the slider's
        // opacity.
        flareView.setFlareGroup(((FlareGroup) flareGroupList.getItem(groupId)).getFlares());
        flareView.setGroupAlpha(groupAlpha);
        flareListAdapter.notifyItemChanged(lastGroupId);
        flareListAdapter.notifyItemChanged(groupId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadBaseImage() {
        baseBitmap = SharedBitmaps.primary;
        tagImageView.setImageBitmap(baseBitmap);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flares_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_flares_save:
                // copy gives a mutable ARGB_8888 bitmap for the Canvas and leaves
                // SharedBitmaps.primary unchanged. The overlay has the on-screen size, so it is
                // stretched to the image's pixel size: a 720×540 overlay over a 1440×1080 image is
                // scaled by 2.
                Bitmap result = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(result);
                Bitmap bitmap = flareView.getFlareBitmap();
                // A missing or recycled overlay is skipped, and the unchanged copy is still saved.
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, null, new RectF(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()), null);
                }
                if (result != null && !result.isRecycled() && result != baseBitmap) {
                    SharedBitmaps.secondary = result;
                    if (listener != null) {
                        // The listener is notified through onOverlayCancel only after the result
                        // is in SharedBitmaps.secondary.
                        listener.onOverlayCancel();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change of progress, including ones not made by the user, is applied to the overlay
        // at once.
        groupAlpha = progress;
        flareView.setGroupAlpha(groupAlpha);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface OnFlaresListener {
        void onOverlayCancel();
    }
}
