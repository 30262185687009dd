/*
 * Previews a texture or noise overlay blended over SharedBitmaps.primary on a GPU image view and,
 * on save, renders the blend into a new bitmap for the editor. The "overlay" argument picks which
 * set of filter resources fills a horizontal list. Tapping an entry rebuilds the view's blend
 * filter from that entry's bitmap, and the seek bar sets its intensity as progress divided by 100.
 * onViewCreated binds the views before loading the image and building the overlay list, since both
 * use them. Saving stores the result in SharedBitmaps.secondary, calls the OverlayCallback and
 * pops this fragment off the back stack.
 */
package dallavan.com.eraserapp.editor;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import dallavan.com.eraserapp.adapter.OverlayAdapter;
import dallavan.com.eraserapp.ads.AppConfig;
import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.image.SharedBitmaps;

import dallavan.com.lib_filter.filter.callback.BitmapCallback;
import dallavan.com.lib_filter.filter.gpu.BitmapFilterRes;
import dallavan.com.lib_filter.filter.gpu.FilterFactory;
import dallavan.com.lib_filter.filter.gpu.FilterRes;
import dallavan.com.lib_filter.filter.gpu.FilterResManager;
import dallavan.com.lib_filter.filter.gpu.FilterResSource;
import dallavan.com.lib_filter.filter.gpu.GPUImageView;
import dallavan.com.lib_filter.filter.gpu.filters.BlendFilter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import go.android.eraserbaygron.R;

import java.util.ArrayList;

public class OverlayFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OverlayAdapter.OnOverlaySelectedListener{


    private RecyclerView recyclerView;
    private AppCompatSeekBar intensitySeekBar;
    private BitmapFilterRes currentFilter;
    private int opacity = 225;
    /**
     * Seek bar progress divided by 100; starts at 0.40 to match the initial progress of 40 and the
     * intensity set in initOverlay, and is reused when another overlay is picked or the result is
     * saved.
     */
    private float intensity = 0.40f;
    private RelativeLayout container;
    private AdView adView;
    private String overlayName;

    private Bitmap originalBitmap, overlayBitmap;
    private Bitmap resultBitmap;

    private GPUImageView gpuImageView;
    private ArrayList<FilterRes> filters;
    private OverlayAdapter adapter;
    private FilterResManager filterSource;
    private OverlayCallback callback;

    /**
     * args must hold the "overlay" string read in initOverlay; the callback is kept in a field,
     * not in the Bundle.
     */
    public static OverlayFragment newInstance(Bundle args, OverlayCallback cb)
    {
        OverlayFragment fragment = new OverlayFragment();
        fragment.callback = cb;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSetup() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overlay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppConfig.initOverlayState();
        AppConfig.initFilterState();


        bindViews();
        loadOriginalImage();
        initAds();
        initOverlay();
    }

    private void initAds(){
        adView = getView().findViewById(R.id.overlay_adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    private void initOverlay(){
        Bundle args = this.getArguments();
        // Only "TEXTURE" and "NOISE" build the filter list read below, so the argument must be one
        // of those two values.
        overlayName = args.getString("overlay", null);
        DebugLog.log("initRecyclerView " + overlayName);
        if ("TEXTURE".equals(overlayName)){
            filterSource = new FilterResManager(getActivity(), FilterResManager.TEXTURE);

            setupFilterList(filterSource);

        } else if ("NOISE".equals(overlayName)){
            filterSource = new FilterResManager(getActivity(), FilterResManager.NOISE);

            setupFilterList(filterSource);
        }

        // Preselects the first resource so the preview shows an overlay at once; the list must be
        // non-empty and its entries must be BitmapFilterRes for this cast to hold.
        currentFilter = (BitmapFilterRes) filters.get(0);

        overlayBitmap = currentFilter.getBitmap();
        gpuImageView.setFilter(FilterFactory.createFilter(getActivity(), currentFilter.getFilterType(), overlayBitmap));
        // 0.4F equals the seek bar's starting progress of 40 over 100.
        gpuImageView.getFilter().setIntensity(0.4F);
        gpuImageView.requestRender();

    }

    private void setupFilterList(FilterResSource filterSource){
        int cnt = filterSource.getCount();
        DebugLog.log("initRecyclerView " + cnt);
        filters = new ArrayList<>();
        for(int i = 0; i < cnt; i++){
            // Reads the field, which both callers have just set to the same object they pass in as
            // the parameter.
            filters.add(this.filterSource.getRes(i));
            DebugLog.log("initRecyclerView " + filters.get(i).getName());
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter reports taps through onOverlaySelected with the tapped entry's list
        // position.
        adapter = new OverlayAdapter(getContext(), filters).setOnOverlaySelectedListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(){
        recyclerView = getView().findViewById(R.id.overlay_recycler);
        intensitySeekBar = getView().findViewById(R.id.overlay_seekbar);
        gpuImageView = getView().findViewById(R.id.img_overlay_gpu);
        container = getView().findViewById(R.id.container_overlay);

        getView().findViewById(R.id.btn_overlay_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_overlay_save).setOnClickListener(this);

        intensitySeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        intensitySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // A max of 100 maps progress straight to hundredths of intensity; the progress is set
        // before the listener is attached, so onProgressChanged does not fire for this initial
        // value.
        intensitySeekBar.setMax(100);
        intensitySeekBar.setProgress(40);
        intensitySeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadOriginalImage(){
        // SharedBitmaps.primary must already hold the image to decorate; the same bitmap is kept
        // as the source that save renders onto.
        originalBitmap = SharedBitmaps.primary;
        gpuImageView.setImage(originalBitmap);
    }


    @Override
    public void onOverlaySelected(int id, int position) {
        currentFilter = (BitmapFilterRes) filters.get(position);
        overlayBitmap = currentFilter.getBitmap();
        gpuImageView.setFilter(FilterFactory.createFilter(getActivity(), currentFilter.getFilterType(), overlayBitmap));
        // Applies the stored intensity so the slider's current value carries over to the newly
        // chosen overlay.
        gpuImageView.getFilter().setIntensity(intensity);
        gpuImageView.requestRender();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_overlay_save:
                // Builds a separate filter with the same type, overlay bitmap and intensity as the
                // preview and renders it onto the original bitmap; the output arrives through the
                // callback.
                BlendFilter filter = FilterFactory.createFilter(getActivity(), currentFilter.getFilterType(), overlayBitmap);
                filter.setIntensity(intensity);
                FilterFactory.applyFilter(originalBitmap, filter, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        onOverlayResult(bitmap);
                    }
                });
                break;
            case R.id.btn_overlay_exit:
                // Exit discards the preview and pops this fragment without touching SharedBitmaps.
                getActivity().getSupportFragmentManager().popBackStack();
            default:
                break;
        }
    }

    protected void onOverlayResult(Bitmap output){
        // Accepts only a non-null, not recycled bitmap that is a different object from the
        // original; otherwise nothing is stored and the screen stays open.
        if (output != null && output != originalBitmap && !output.isRecycled()){
            SharedBitmaps.secondary = output;
            // Without a callback the result is still stored in secondary, but the fragment is not
            // closed.
            if (callback != null){
                callback.onOverlaySaved();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores slider moves until a filter exists; e.g. progress 65 gives intensity 0.65, and
        // the view is redrawn at once.
        if (gpuImageView.getFilter() != null){
            intensity = (float) progress/100;
            gpuImageView.getFilter().setIntensity(intensity);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Notified after SharedBitmaps.secondary has been set and just before this fragment pops
     * itself.
     */
    public interface OverlayCallback {
        void onOverlaySaved();
    }
}
