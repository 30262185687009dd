/*
 * Shows one photo and lets the user edit it, then composites and saves the result. Tool screens
 * (overlay, filter, adjust, edit, flare, blur) are added over content_main. Most of their
 * callbacks read the tool's result from SharedBitmaps.secondary and copy it into currentBitmap and
 * SharedBitmaps.primary. Stickers and text are items of a CollageView sized to the displayed
 * photo. Menus in container_menu_bottom drive those items through the listener methods here. On
 * save, collectLayers scales each item's matrix from view size to bitmap size, and
 * createFinalImage draws the layers over a full-resolution copy that SaveImageTask receives. The
 * photo comes from a path in the arguments, decoded off the UI thread by LoadBitmapTask, or from
 * SharedBitmaps.primary when there are no arguments.
 */
package dallavan.com.eraserapp.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dallavan.com.eraserapp.MainActivity;
import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.adapter.sticker.IconAdapter;
import dallavan.com.eraserapp.adapter.sticker.StickerAdapter;
import dallavan.com.eraserapp.adapter.text.FontAdapter;
import dallavan.com.eraserapp.ads.AppConfig;
import dallavan.com.eraserapp.ads.BitmapSaver;
import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.ads.MediaFileUtils;
import dallavan.com.eraserapp.ads.ImageSaver.SaveImageTask;
import dallavan.com.eraserapp.studio.edit.IconFragment;
import dallavan.com.eraserapp.studio.edit.OpacityFragment;
import dallavan.com.eraserapp.studio.edit.StickerFragment;
import dallavan.com.eraserapp.textsettings.TextEditFragment;
import dallavan.com.eraserapp.textsettings.TextSettingFragment;
import dallavan.com.eraserapp.image.SharedBitmaps;
import dallavan.com.eraserapp.modle.BaseItem;
import dallavan.com.eraserapp.modle.CollageView;
import dallavan.com.eraserapp.modle.ItemList;
import dallavan.com.eraserapp.modle.StickerItem;
import dallavan.com.eraserapp.modle.StickerLayer;
import dallavan.com.eraserapp.modle.TextItem;
import dallavan.com.eraserapp.modle.TextLayer;
import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_scrapbook.StickerRegistry;
import dallavan.com.eraserapp.image.BitmapLoader;
import dallavan.com.lib_scrapbook.bitmap.ImageResources;
import dallavan.com.lib_scrapbook.customview.dialog.ConfirmDialog;
import dallavan.com.lib_scrapbook.customview.indicators.ProgressDialogs;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import go.android.eraserbaygron.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One fragment acts as listener for every tool screen, bottom menu and collage item, so each
 * callback below works on the shared fields rather than on data passed in.
 */
public class PhotoEditFragment extends BaseFragment implements View.OnClickListener, StickerAdapter.StickerListener, IconAdapter.IconClickListener, FontAdapter.FontListener, AdjustFragment.AdjustListener, OpacityFragment.OpacityListener, TextSettingFragment.TextSettingListener, EditFragment.OnEditListener, FlaresFragment.OnFlaresListener, OverlayFragment.OverlayCallback, BlurShapeFragment.BlurCallback, BaseItem.ItemListener, FilterFragment.FilterListener, ConfirmDialog.ConfirmListener {
    /**
     * Full-resolution photo being edited. Tool callbacks replace it, createFinalImage draws it as
     * the base layer and getScaleRatio divides its width by the collage width.
     */
    private Bitmap currentBitmap;
    private ImageView photoView;
    private LinearLayoutCompat blurButton;
    private CollageView collageView;
    private RelativeLayout libraryContainer;
    private RelativeLayout topBar;
    private FrameLayout photoContainer;
    /**
     * Set to true only when the overlay button opens the overlay choices. The other tool buttons,
     * except Adjust, set it back to false.
     */
    public boolean overlayMode;
    private LinearLayout overlayMenu;
    private HorizontalScrollView toolScroll;
    private ProgressDialog progressDialog;

    private FunctionActivity activity;
    private Animation shakeAnimation;
    private ImageView adsImage;
    private String pendingTag;
    private LinearLayout extraLayout;
    private AdView adView;

    /**
     * Height of the bottom menus, the overlay menu and the tool scroll bar. resizeCanvas measures
     * it, and the text button passes it to the text menu through the "txt_height" preference.
     */
    private int textHeight = 0;
    private int scratchInt;

    /**
     * Overwritten on each pass of the sticker-button loop, so afterwards it holds the icon list of
     * the last group read.
     */
    private List<String> stickerIcons = new ArrayList<>();
    private StickerItem tempSticker;
    /**
     * Rebuilt by collectLayers on every save, holding one layer per sticker item in collage order
     * with its matrix already scaled to bitmap size.
     */
    private ArrayList<StickerLayer> bitmapStickers = new ArrayList<>();

    /**
     * Rebuilt together with bitmapStickers, holding one layer per text item with that item's
     * paint.
     */
    private ArrayList<TextLayer> textOverlays = new ArrayList<>();
    /**
     * addStickerView appends one loaded bitmap for each sticker placed.
     */
    private ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();
    /**
     * addTextItem appends each text item it creates.
     */
    private ArrayList<TextItem> textItems = new ArrayList<>();
    /**
     * Source path from the arguments. It is also written to preferences under the PATH key so that
     * the reset button can read it back and reload the original.
     */
    private String imagePath;
    /**
     * Screen metrics, whose widthPixels is the target width passed to BitmapLoader when loading or
     * reloading the photo.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Absolute path of the last file written by saveImage, which is then handed to the media scan.
     */
    private String savedFilePath;

    /**
     * The arguments are expected to carry the photo path under "blur_pick_img". With no arguments
     * at all, the fragment shows SharedBitmaps.primary instead.
     */
    public static PhotoEditFragment newInstance(Bundle arg) {
        PhotoEditFragment fragment = new PhotoEditFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("onViewCreated", " 1111");
    }

    /**
     * Pops one back-stack entry when the bottom container holds a sticker menu, sticker tool, text
     * editor or opacity slider. Before popping, the sticker menu and text editor also clear the
     * collage selection. With an empty container or any other fragment nothing happens.
     */
    @Override
    public void popMenuFragment() {
        Fragment curFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if (curFragment == null) {
            return;
        }
        if (curFragment instanceof StickerMenuFragment) {
            clearSelection();
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (curFragment instanceof StickerFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (curFragment instanceof TextEditFragment) {
            clearSelection();
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (curFragment instanceof OpacityFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_blur, container, false);

    }

    /**
     * The order matters. The shake animation must exist before initViews starts it, and the views
     * must be found before loadImageFromArgs, whose no-arguments branch and resizeCanvas use them
     * at once.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log("onCreateView");
        activity = (FunctionActivity) getActivity();
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        initAdView();
        initViews(view);
        loadImageFromArgs();
        // Keeps the soft keyboard hidden when this screen opens, until a text editor asks for it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DebugLog.log("onViewCreated");
    }

    /**
     * Uses getView(), which is already set by the time onViewCreated runs. The ad view's height is
     * later subtracted from the canvas height in resizeCanvas.
     */
    private void initAdView() {
        adView = getView().findViewById(R.id.lib_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Every tool, overlay, top-bar and ad button routes to onClick, which tells them apart by view
     * id.
     */
    private void initViews(final View view) {
        photoView = view.findViewById(R.id.img_photo);
        blurButton = view.findViewById(R.id.btn_Blur);
        view.findViewById(R.id.btn_Overlay).setOnClickListener(this);
        view.findViewById(R.id.btn_Filter).setOnClickListener(this);
        view.findViewById(R.id.btn_Adjust).setOnClickListener(this);
        view.findViewById(R.id.btn_Edit).setOnClickListener(this);
        view.findViewById(R.id.overlay_texture).setOnClickListener(this);
        view.findViewById(R.id.overlay_noise).setOnClickListener(this);
        view.findViewById(R.id.btn_Flare).setOnClickListener(this);
        view.findViewById(R.id.btn_sticker).setOnClickListener(this);
        view.findViewById(R.id.btn_text).setOnClickListener(this);
        view.findViewById(R.id.btn_library_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_library_reset).setOnClickListener(this);
        view.findViewById(R.id.btn_library_save).setOnClickListener(this);
        view.findViewById(R.id.lib_btn_ads).setOnClickListener(this);
        adsImage = view.findViewById(R.id.img_ads);
        adsImage.startAnimation(shakeAnimation);
        blurButton.setOnClickListener(this);
        toolScroll = view.findViewById(R.id.hscrollView);
        overlayMenu = view.findViewById(R.id.overlay_menu);
        photoContainer = view.findViewById(R.id.container_photo);
        topBar = view.findViewById(R.id.topBar);
        collageView = view.findViewById(R.id.collageview_photo);
        libraryContainer = view.findViewById(R.id.container_library);
    }

    /**
     * Runs on the UI thread from LoadBitmapTask.onPostExecute. It publishes the decoded photo as
     * SharedBitmaps.primary, the slot that the no-arguments path and the tool callbacks work with.
     */
    private void showCurrentImage() {
        DebugLog.log("setImageView  " + currentBitmap);
        photoView.setImageBitmap(currentBitmap);
        SharedBitmaps.primary = currentBitmap;
        resizeCanvas();
    }

    // Limits the collage view's height to the space left between the top bar/ad and the bottom menus.
    private void resizeCanvas() {
        // post defers the measuring until after layout, so the getHeight and getWidth calls return
        // real sizes instead of 0 on first display.
        libraryContainer.post(new Runnable() {
            @Override
            public void run() {
                // textHeight is refreshed on every resize, so the "txt_height" preference written
                // by the text button uses the latest measured menu height.
                textHeight = overlayMenu.getHeight() + toolScroll.getHeight();
                DebugLog.log("mAdView " + adView.getHeight() + "__" + topBar.getHeight());
                int heightMenuTop = topBar.getHeight() + adView.getHeight();
                int heightMenuBottom = textHeight;
                // Example: container 1920, top bar 150 + ad 100, overlay menu 120 + tool bar 200
                // gives 1350.
                int heightCanvas = libraryContainer.getHeight() - (heightMenuTop + heightMenuBottom);
                // The photo is fitted into the width and heightCanvas, and the collage takes the
                // same size, so getScaleRatio maps item positions onto the bitmap.
                float scale = Math.min(libraryContainer.getWidth() * 1f / currentBitmap.getWidth(), heightCanvas * 1f / currentBitmap.getHeight());
                // Continuing the example with a 1080x1920 bitmap and a container 1080 wide: scale
                // = min(1080/1080, 1350/1920) = min(1.0, 0.703125) = 0.703125, so width =
                // round(759.375) = 759 and height = 1350.
                int width = Math.round(currentBitmap.getWidth() * scale);
                int height = Math.round(currentBitmap.getHeight() * scale);
                photoView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                collageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("setNotTouchAll");
    }

    /**
     * With arguments, the path is persisted first and the metrics read before the task starts,
     * because doInBackground needs widthPixels. If the arguments lack the key, the path is null,
     * nothing is loaded and onPostExecute finishes the activity while currentBitmap is still null.
     */
    public void loadImageFromArgs() {
        if (getArguments() != null) {
            imagePath = getArguments().getString("blur_pick_img", null);
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("com.dallavan.keys.PATH", imagePath).apply();
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
            new LoadBitmapTask(getActivity()).execute();
        } else {
            // Without arguments the screen reuses whatever bitmap is already in
            // SharedBitmaps.primary.
            currentBitmap = SharedBitmaps.primary;
            photoView.setImageBitmap(currentBitmap);
            resizeCanvas();
        }
    }

    /**
     * Takes the tool's output from SharedBitmaps.secondary, makes it both the current and the
     * primary bitmap, and re-fits the views to its size.
     */
    @Override
    public void onSaved() {
        currentBitmap = SharedBitmaps.secondary;
        SharedBitmaps.primary = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        resizeCanvas();
        DebugLog.log("backpress ");
    }

    @Override
    public void onOverlaySaved() {
        currentBitmap = SharedBitmaps.secondary;
        SharedBitmaps.primary = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        DebugLog.log("backpress ");
        resizeCanvas();
    }

    /**
     * Unlike the other result callbacks, this one does not call resizeCanvas, so the photo and
     * collage views keep their current size.
     */
    @Override
    public void onAdjusted() {
        currentBitmap = SharedBitmaps.secondary;
        SharedBitmaps.primary = currentBitmap;
        DebugLog.log("backPressOverlay  " + currentBitmap);
        photoView.setImageBitmap(currentBitmap);
    }

    /**
     * The result arrives as a parameter and is stored in SharedBitmaps.secondary first, so after
     * this call both shared slots and currentBitmap refer to the same bitmap.
     */
    @Override
    public void setBackgroundBitmap(Bitmap bitmap) {
        SharedBitmaps.secondary = bitmap;
        currentBitmap = SharedBitmaps.secondary;
        SharedBitmaps.primary = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        DebugLog.log("backpress ");
        resizeCanvas();
    }

    /**
     * Even on cancel, whatever SharedBitmaps.secondary holds becomes the current photo.
     */
    @Override
    public void onOverlayCancel() {
        currentBitmap = SharedBitmaps.secondary;
        SharedBitmaps.primary = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        DebugLog.log("backpress ");
        resizeCanvas();
    }

    @Override
    public void onEditComplete() {
        currentBitmap = SharedBitmaps.secondary;
        SharedBitmaps.primary = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        DebugLog.log("backpress ");
        resizeCanvas();
    }

    /**
     * Called by the exit ConfirmDialog. It ends the whole activity, not just this fragment.
     */
    @Override
    public void onConfirm() {
        getActivity().finish();
    }

    /**
     * Requires a sticker to be the collage's current item, because the cast fails for any other
     * item or for none.
     */
    @Override
    public void onOpacityChanged(int progress) {
        StickerItem opacityItem;
        opacityItem = (StickerItem) collageView.getCurrentItem();
        // The slider value is offset by 20, so progress 0 stores 20 and progress 50 stores 70.
        AppConfig.currentValue = progress + 20;
        opacityItem.setOpacity(AppConfig.currentValue);
        // The collage only redraws when invalidated, so each item change below ends with
        // invalidate().
        collageView.invalidate();
    }

    @Override
    public void onClick(final View view) {
        // Both containers are read before the switch: curFragment is the top screen in
        // content_main and bottomFragment is the open menu, if any. The exit and save cases rely
        // on them.
        final Fragment curFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        final Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        switch (view.getId()) {
            case R.id.btn_Overlay:
                // The overlay button only reveals the texture and noise choices, and each of those
                // opens the overlay screen in its own mode.
                overlayMode = true;
                overlayMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.overlay_noise:
                Log.d("overlay_texture 2222", " ");
                Bundle noiseArgs = new Bundle();
                noiseArgs.putString("overlay", "NOISE");
                // The screen is added rather than replaced, so this fragment stays underneath, and
                // the back-stack entry lets Back remove it again.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, OverlayFragment.newInstance(noiseArgs, this)).addToBackStack("OverlayFragment").commit();
                break;
            case R.id.overlay_texture:
                Log.d("overlay_texture 11111", " ");
                Bundle textureArgs = new Bundle();
                textureArgs.putString("overlay", "TEXTURE");
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, OverlayFragment.newInstance(textureArgs, this)).addToBackStack("OverlayFragment").commit();
                break;
            case R.id.btn_Adjust:
                // Adjust hides the overlay choices but leaves overlayMode as it is.
                overlayMenu.setVisibility(View.INVISIBLE);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, AdjustFragment.newInstance(this)).addToBackStack("AdjustFragment").commit();
                break;
            case R.id.btn_Filter:
                overlayMode = false;
                overlayMenu.setVisibility(View.INVISIBLE);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                        R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, FilterFragment.newInstance(currentBitmap, this)).addToBackStack("SquareFragment").commit();
                break;
            case R.id.btn_Edit:
                overlayMode = false;
                overlayMenu.setVisibility(View.INVISIBLE);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                        R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, EditFragment.newInstance(null, this))
                        .addToBackStack(EditFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_Flare:
                overlayMode = false;
                overlayMenu.setVisibility(View.INVISIBLE);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                        R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, FlaresFragment.newInstance(this)).addToBackStack("FlaresFragment").commit();
                break;
            case R.id.btn_Blur:
                overlayMode = false;
                overlayMenu.setVisibility(View.INVISIBLE);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                        R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, BlurShapeFragment.newInstance(this)).addToBackStack("BlurFragment").commit();
                break;
            case R.id.btn_text:
                overlayMode = false;
                overlayMenu.setVisibility(View.INVISIBLE);
                // The selection is cleared and the menu height is stored as a string before the
                // text editor replaces the bottom menu. The fragment commit runs asynchronously,
                // so addTextItem creates and starts editing the new item before the editor is
                // attached.
                collageView.clearSelection();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("txt_height", String.valueOf(textHeight)).apply();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .replace(R.id.container_menu_bottom, TextEditFragment.newInstance(R.id.collageview_photo, this, this))
                        .addToBackStack(TextEditFragment.class.getSimpleName()).commit();
                addTextItem();
                break;
            case R.id.btn_sticker:
                overlayMode = false;
                overlayMenu.setVisibility(View.INVISIBLE);
                final ArrayList<String> groupIcons = new ArrayList<String>();
                // Takes the first icon of each group "sticker1" to "sticker12" as that group's tab
                // icon. Each key must be registered with at least one entry, or get() fails.
                for (int i = 1; i <= 12; i++) {
                    stickerIcons = StickerRegistry.stickers.get("sticker" + i);
                    groupIcons.add(stickerIcons.get(0));
                    Log.d("groupIcons ", " " + groupIcons.get(i - 1));
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.container_menu_bottom, StickerMenuFragment.newInstance(groupIcons, this, R.id.container_library))
                        .addToBackStack(StickerMenuFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_library_reset:
                // Reads the path that loadImageFromArgs stored, so a reset reloads the original
                // file even when this fragment was opened without arguments.
                imagePath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("com.dallavan.keys.PATH", null);
                displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
                showConfirmDialog(getString(R.string.Confirm), getString(R.string.reset_image),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Decodes synchronously on the UI thread at screen width. Only the
                                // base photo is replaced; sticker and text items in the collage
                                // stay where they are.
                                SharedBitmaps.primary = new BitmapLoader(getActivity().getApplicationContext()).loadBitmap(imagePath, displayMetrics.widthPixels);
                                currentBitmap = SharedBitmaps.primary;
                                photoView.setImageBitmap(currentBitmap);
                                resizeCanvas();
                            }
                        }, getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.no));
                break;
            // Exit first closes an open bottom menu: the text editor stops editing and pops one
            // entry, while the sticker and opacity menus go through popAllMenus. Only when no
            // bottom menu is open and this fragment is the top of content_main does it ask to
            // leave. With a tool screen on top and no menu, nothing happens.
            case R.id.btn_library_exit:
                overlayMenu.setVisibility(View.INVISIBLE);
                DebugLog.log("EditStickerFragment " + curFragment);
                if (curFragment != null) {
                    if (bottomFragment != null) {
                        DebugLog.log("fragment1 " + bottomFragment);
                        if (bottomFragment != null && bottomFragment instanceof TextEditFragment) {
                            DebugLog.log("btn_text 2222");
                            collageView.stopEditing();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        if (bottomFragment != null && (bottomFragment instanceof StickerMenuFragment || bottomFragment instanceof StickerFragment || bottomFragment instanceof OpacityFragment)) {
                            DebugLog.log("btn_text 33333");
                            popAllMenus();
                        }
                    } else if (curFragment instanceof PhotoEditFragment) {
                        // The dialog cannot be cancelled, so the user must choose, and only a
                        // confirm reaches onConfirm and finishes the activity.
                        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), this);
                        confirmDialog.setCancelable(false);
                        confirmDialog.show();
                    }

                }
                break;
            case R.id.btn_library_save: {
                // Open menus are closed the same way as on exit, but the save then goes ahead
                // whatever screen is on top.
                collageView.clearSelection();
                DebugLog.log("EditStickerFragment " + curFragment);
                if (curFragment != null && bottomFragment != null) {
                    DebugLog.log("fragment1 " + bottomFragment);
                    if (bottomFragment != null && bottomFragment instanceof TextEditFragment) {
                        DebugLog.log("btn_text 2222");
                        collageView.stopEditing();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    if (bottomFragment != null && (bottomFragment instanceof StickerMenuFragment || bottomFragment instanceof StickerFragment || bottomFragment instanceof OpacityFragment)) {
                        DebugLog.log("btn_text 33333");
                        popAllMenus();
                    }
                }
                DebugLog.log("saveeeeee  " + createFinalImage());
                // SaveImageTask receives a freshly composited bitmap and does the writing itself.
                new SaveImageTask(getActivity(), createFinalImage()).execute();
            }
            break;
            case R.id.lib_btn_ads:
                // Shows an ad through adHelper.
                adHelper.showAd();
                break;
        }
    }

    public void hideOverlayMenu() {
        overlayMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * When an icon screen sits in the library container, one back-stack entry is popped to close
     * it before the sticker is placed.
     */
    @Override
    public void onIconClick(String assetPath) {
        Fragment libraryFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_library);
        DebugLog.log("libraryFragment " + libraryFragment);
        if (libraryFragment != null && libraryFragment instanceof IconFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        addStickerView(assetPath);
    }

    /**
     * The sticker item gets its own loadBitmap result, separate from the one appended to
     * stickerBitmaps. Setting this fragment as listener routes the item's select, change and click
     * events back here.
     */
    private void addStickerView(String assetPath) {
        StickerItem stickerItem = new StickerItem(collageView);
        stickerItem.setListener(this);
        stickerBitmaps.add(ImageResources.loadBitmap(getResources(), assetPath));
        DebugLog.log("addStickerView ", " " + ImageResources.loadBitmap(getResources(), assetPath));
        stickerItem.setBitmap(ImageResources.loadBitmap(getResources(), assetPath));
        collageView.addItem(stickerItem);
        // The new sticker's opacity becomes the value that the opacity slider starts from.
        AppConfig.currentValue = stickerItem.getOpacity();
        collageView.invalidate();
    }

    /**
     * Reacts only to text items: editing stops, and when the text editor reports mode 0 it is set
     * to mode 0 again, while other modes are left alone.
     */
    @Override
    public void onItemDeselected(BaseItem item) {
        if (item instanceof TextItem) {
            Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
            DebugLog.log("dismissKeyboard " + bottomFragment);
            collageView.stopEditing();
            if (bottomFragment != null && bottomFragment instanceof TextEditFragment) {
                if (((TextEditFragment) bottomFragment).getMode() == 0) {
                    ((TextEditFragment) bottomFragment).setMode(0);
                    DebugLog.log("dismissKeyboard 1");
                }
            }
        }
    }

    /**
     * Swallows a NullPointerException so that callers such as popMenuFragment go on popping even
     * when the collage view is missing.
     */
    public void clearSelection() {
        try {
            collageView.clearSelection();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onItemMoved(BaseItem item) {

    }

    /**
     * Selecting an item closes any open bottom menu. The text editor stops editing and pops one
     * entry, while the sticker and opacity menus go through popAllMenus.
     */
    @Override
    public void onItemSelected(BaseItem item) {
        Fragment curFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        DebugLog.log("fragment1 " + curFragment);
        if (curFragment != null && curFragment instanceof TextEditFragment) {
            DebugLog.log("btn_text 2222");
            collageView.stopEditing();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (curFragment != null && (curFragment instanceof StickerMenuFragment || curFragment instanceof StickerFragment || curFragment instanceof OpacityFragment)) {
            DebugLog.log("btn_text 33333");
            popAllMenus();
        }
    }

    /**
     * Opens the menu that matches the changed item unless that menu is already the top of the
     * bottom container. For stickers, AppConfig.currentValue is synced to the sticker's opacity so
     * the opacity slider starts from it.
     */
    @Override
    public void onItemChanged(BaseItem item, boolean wasSelected) {
        Fragment curFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        DebugLog.log("curFragment ", " " + curFragment);
        if (item instanceof StickerItem) {
            DebugLog.log("curFragment ", " 000");
            // Only the top fragment is checked, so with the opacity slider on top a new sticker
            // tool is added over it.
            if (curFragment instanceof StickerFragment) {
                DebugLog.log("curFragment ", " 111");
            } else {
                DebugLog.log("curFragment ", " 222");
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up,
                        R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit).add(R.id.container_menu_bottom,
                        StickerFragment.newInstance(this)).addToBackStack(StickerFragment.class.getSimpleName()).commit();
            }
            try {
                if (collageView.getCurrentItem().getType() == BaseItem.ItemType.STICKER) {
                    AppConfig.currentValue = ((StickerItem) collageView.getCurrentItem()).getOpacity();
                }
            } catch (NullPointerException e) {
            }
        } else if (item instanceof TextItem) {
            DebugLog.log("curFragment " + curFragment);
            if (curFragment instanceof TextEditFragment) {
                Log.d("curFragment", "22222");
            } else {
                Log.d("curFragment", "333333");
                overlayMenu.setVisibility(View.INVISIBLE);
                TextItem textItem = (TextItem) item;
                Fragment editFragment = TextEditFragment.newInstance(R.id.collageview_photo, this, this);
                Bundle bundle = new Bundle();
                // The editor opens expanded only when the item was not already selected before
                // this change, and it starts from the item's current text size and padding.
                bundle.putBoolean("EXPAND_KEY", !wasSelected);
                bundle.putFloat("TEXT_SIZE", textItem.getTextSize());
                bundle.putFloat("PADDING_TEXT", textItem.getPadding());
                editFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.container_menu_bottom, editFragment).addToBackStack(TextEditFragment.class.getSimpleName()).commit();
            }

        }

    }

    /**
     * Ends any text editing on the collage without touching the fragment back stack.
     */
    private void commitText() {
        collageView.stopEditing();
    }

    /**
     * Works the same way as onItemSelected: a click on an item closes whichever text or sticker
     * menu is open.
     */
    @Override
    public void onItemClicked(BaseItem item) {
        Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        DebugLog.log("FragmentManager", "Found fragment: " + bottomFragment);
        if (bottomFragment != null && bottomFragment instanceof TextEditFragment) {
            collageView.stopEditing();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (bottomFragment != null && (bottomFragment instanceof StickerMenuFragment || bottomFragment instanceof StickerFragment || bottomFragment instanceof OpacityFragment)) {
            popAllMenus();
        }
    }

    /**
     * Stops collage editing when the given fragment is the text editor, but unlike the callers
     * above it does not pop it.
     */
    private void dismissTextFragment(Fragment fragment) {
        DebugLog.log("fragment1 " + fragment);
        if (fragment != null && fragment instanceof TextEditFragment) {
            collageView.stopEditing();
        }
    }


    /**
     * Added over the sticker menu in the bottom container, so Back returns to that menu. Slider
     * changes arrive in onOpacityChanged.
     */
    @Override
    public void onOpacity() {
        DebugLog.log("onItemOpacityClickListener");
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up,
                R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit).add(R.id.container_menu_bottom,
                OpacityFragment.newInstance(this)).addToBackStack(OpacityFragment.class.getSimpleName()).commit();
    }

    /**
     * Each sticker button works on the current item and needs a sticker to be selected. Rotation
     * steps are 2 degrees in either direction.
     */
    @Override
    public void onRotate() {
        ((StickerItem) collageView.getCurrentItem()).rotate(2.0f);
        collageView.invalidate();
    }

    @Override
    public void onRotateInverse() {
        ((StickerItem) collageView.getCurrentItem()).rotate(-2.0f);
        collageView.invalidate();
    }

    /**
     * The first move argument pairs with the offset as used here: 1 is up (0, -5), 2 is down (0,
     * 5), 3 is left (-5, 0) and 4 is right (5, 0), each 5 pixels in view space.
     */
    @Override
    public void onUp() {
        ((StickerItem) collageView.getCurrentItem()).move(1, 0.0f, -5.0f);
        collageView.invalidate();
    }

    @Override
    public void onDown() {
        ((StickerItem) collageView.getCurrentItem()).move(2, 0.0f, 5.0f);
        collageView.invalidate();
    }

    @Override
    public void onLeft() {
        ((StickerItem) collageView.getCurrentItem()).move(3, -5.0f, 0.0f);
        collageView.invalidate();
    }

    @Override
    public void onRight() {
        ((StickerItem) collageView.getCurrentItem()).move(4, 5.0f, 0.0f);
        collageView.invalidate();
    }

    /**
     * Zoom steps multiply the size by 1.05 or 0.95, so one zoom in followed by one zoom out leaves
     * 1.05 × 0.95 = 0.9975 of the original size, not exactly 1.
     */
    @Override
    public void onZoomIn() {
        ((StickerItem) collageView.getCurrentItem()).scale(1.05f);
        collageView.invalidate();
    }

    @Override
    public void onZoomOut() {
        ((StickerItem) collageView.getCurrentItem()).scale(0.95f);
        collageView.invalidate();
    }

    /**
     * Each new text item starts in the accent colour and is tracked in textItems. Editing is
     * started last, after the item is in the collage and the selection has been cleared.
     */
    private void addTextItem() {
        DebugLog.log("setTextClick " + collageView.getWidth());
        TextItem textItem = new TextItem(collageView);
        textItem.setListener(this);
        textItem.setColor(getActivity().getResources().getColor(R.color.colorAccent));
        textItems.add(textItem);
        collageView.addItem(textItem);
        collageView.clearSelection();
        collageView.invalidate();
        collageView.startEditing();
    }


    /**
     * Tiles the asset as a shader repeating on both axes. The cast needs a text item to be
     * current, and there is no null guard here.
     */
    @Override
    public void onPatternSelected(String assetName) {
        Bitmap bitmap = ImageResources.loadBitmap(getResources(), assetName);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        TextItem textItem = (TextItem) collageView.getCurrentItem();
        textItem.setShader(shader);
        collageView.invalidate();
    }

    @Override
    public void onColorSelected(@ColorInt int color) {
        DebugLog.log("onColorClickListener " + color);
        try {
            if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
                TextItem textItem = (TextItem) collageView.getCurrentItem();
                // Clearing the shader lets the plain colour show, so a pattern and a colour
                // replace each other.
                textItem.setShader(null);
                textItem.setColor(color);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {

        }

    }

    /**
     * Applies only when the current item is text. With no current item the NullPointerException is
     * caught and the size is dropped.
     */
    @Override
    public void onSizeChanged(int size) {
        try {
            if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
                ((TextItem) collageView.getCurrentItem()).setTextSize(size);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Applies only when the current item is text. With no current item the NullPointerException is
     * caught and the padding is dropped.
     */
    @Override
    public void onPaddingChanged(int padding) {
        try {
            if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
                ((TextItem) collageView.getCurrentItem()).setPadding(padding);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Unlike the other text callbacks there is no try block, so this needs a current item to
     * exist.
     */
    @Override
    public void onTypefaceSelected(Typeface typeface) {
        if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
            TextItem textItem = (TextItem) collageView.getCurrentItem();
            textItem.setTypeface(typeface);
            collageView.invalidate();
        }
    }

    /**
     * Ends text editing and closes the loading dialog when the screen pauses. The field is nulled,
     * which is why onPostExecute checks for null before dismissing.
     */
    @Override
    public void onPause() {
        super.onPause();
        collageView.stopEditing();
        DebugLog.log("onDestroy 111 ");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.log("onDestroy ");
        super.onDestroy();
    }


    // Draws the photo with all sticker and text layers at full bitmap resolution.
    private Bitmap createFinalImage() {
        // Layers are collected first so the lists match the collage as it is now.
        collectLayers();
        TextPaint textpaint = new TextPaint();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The output has the same size as currentBitmap, so scaled item matrices line up with
        // photo pixels.
        Bitmap dstBmp = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        // Clears no flags and adds bitmap filtering, so stickers scaled up by getScaleRatio are
        // smoothed rather than blocky.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(currentBitmap, 0, 0, paint);
        DebugLog.log("createFinalImage ", " size " + bitmapStickers.size());
        // All stickers are drawn before all text, whatever their order in the collage, and each
        // sticker's alpha is set on the shared paint just before drawing it.
        for (int i = 0; i < bitmapStickers.size(); i++) {
            paint.setAlpha(bitmapStickers.get(i).getAlpha());
            canvas.drawBitmap(bitmapStickers.get(i).getBitmap(), bitmapStickers.get(i).getMatrix(), paint);
        }
        for (int i = 0; i < textOverlays.size(); i++) {
            // Text is drawn from the item's rendered bitmap. Its paint's colour, typeface and
            // shader are copied onto textpaint for that draw.
            textpaint.setColor(textOverlays.get(i).getPaint().getColor());
            textpaint.setTypeface(textOverlays.get(i).getPaint().getTypeface());
            textpaint.setShader(textOverlays.get(i).getPaint().getShader());
            canvas.drawBitmap(textOverlays.get(i).getBitmap(), textOverlays.get(i).getMatrix(), textpaint);
        }
        return dstBmp;
    }

    /**
     * Clears and refills both layer lists from the collage items in order. Items that are neither
     * stickers nor text are skipped.
     */
    private void collectLayers() {
        ItemList itemList = collageView.getListItem();
        tempSticker = new StickerItem(collageView);
        textOverlays.clear();
        bitmapStickers.clear();
        for (int i = 0; i < itemList.size(); i++) {
            BaseItem item = itemList.get(i);
            DebugLog.log("savedStickerView ", " size0 " + item.getMatrix());
            // Both debug lines run on every item, so scaleMatrix is also computed here just for
            // logging.
            DebugLog.log("savedStickerView ", " size1 " + scaleMatrix(item.getMatrix(), getScaleRatio()));
            if (item instanceof StickerItem) {
                // Each sticker layer takes its own sticker's opacity as its alpha.
                bitmapStickers.add(new StickerLayer(item.getBitmap(), scaleMatrix(item.getMatrix(), getScaleRatio()), ((StickerItem) item).getOpacity()));
            } else if (item instanceof TextItem) {
                textOverlays.add(new TextLayer(item.getBitmap(), scaleMatrix(item.getMatrix(), getScaleRatio()), ((TextItem) item).getPaint()));
            }
        }
    }


    /**
     * Requires the collage to be laid out, since a width of 0 would give an infinite ratio.
     * Example: bitmap 1080 wide and collage 759 wide gives 1080 / 759 ≈ 1.423. Width alone
     * suffices because resizeCanvas keeps the collage at the bitmap's aspect ratio.
     */
    private float getScaleRatio() {
        return currentBitmap.getWidth() * 1.0f / collageView.getWidth();
    }

    // Maps a view-space item matrix to bitmap space, scaling its translation as well.
    private Matrix scaleMatrix(Matrix m, float scale) {
        Matrix matrix = new Matrix(m);
        float[] value = new float[9];
        m.getValues(value);
        float x = value[Matrix.MTRANS_X];
        float y = value[Matrix.MTRANS_Y];
        // preScale scales the item's content but leaves its translation alone, so the translation
        // is then adjusted separately. Example with translation (100, 50) and scale 1.5: preScale
        // keeps (100, 50), and the added shift (50, 25) gives (150, 75).
        matrix.preScale(scale, scale);
        Matrix translationMatrix = new Matrix();
        translationMatrix.setTranslate(x * scale - x, y * scale - y);
        matrix.postConcat(translationMatrix);
        return matrix;
    }

    /**
     * Writes a PNG named with "lidow_" and a timestamp into the photo directory. The media scan
     * runs only when the write succeeds, and the result is returned either way.
     */
    private boolean saveImage(final Bitmap bitmap) {
        File file = new File(MainActivity.PHOTO_DIRECTORY, "lidow_" + DateFormat.format("yyyy-MM-dd_hh-mm-ss", new Date()) + ".png");
        boolean success;
        savedFilePath = file.getAbsolutePath();
        DebugLog.log("stringFilePath " + file.getAbsolutePath() + "__" + bitmap);
        success = BitmapSaver.save(bitmap, file.getAbsolutePath());
        if (success) {
            MediaFileUtils.scanFile(getActivity(), savedFilePath);
        }
        DebugLog.log("handleSaveImage " + success);
        return success;
    }

    /**
     * The constructor runs on the UI thread and creates the dialog. doInBackground writes
     * currentBitmap off the UI thread, and onPostExecute runs back on the UI thread, so only it
     * touches views.
     */
    public class LoadBitmapTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        public LoadBitmapTask(Context context) {
            this.context = context;
            // Kept in the fragment's field rather than the task, so onPause can dismiss it.
            progressDialog = ProgressDialogs.create(this.context, this.context.getString(R.string.Please));
        }

        protected Void doInBackground(Void... params) {
            // With no path nothing is decoded, and currentBitmap keeps its earlier value.
            if (imagePath != null) {
                currentBitmap = new BitmapLoader(context).loadBitmap(imagePath, displayMetrics.widthPixels);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                // The dialog may already have been dismissed and nulled by onPause.
                progressDialog.dismiss();
            }
            // A screen the user has already left has nothing to show the image in.
            if (!isAdded()) {
                return;
            }
            // A null bitmap means the photo could not be loaded, and the whole activity is closed
            // instead of showing an empty editor.
            if (currentBitmap == null) {
                getActivity().finish();
            } else {
                showCurrentImage();
            }
        }
    }
}
