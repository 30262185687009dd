/*
 * Runs a square photo editor: the photo named in the fragment arguments is decoded, shared through
 * SharedBitmaps.primary and drawn by the inner SquareView inside a square, over a background that
 * is a solid or patterned fill, a square built from the source picture by BitmapCache, or that
 * square with nested tiles, with everything outside the square covered in white on screen.
 * Bottom-bar menus are added to the back stack and report back through the many listener
 * callbacks, which change SquareView state and redraw; popMenuFragment and showTopBar close them
 * again. baseBitmap is the effect-free photo and currentBitmap the one drawn, and the three
 * show*Panel flags record which of shadow, nested copies and edge fade are on, so toggling one
 * rebuilds currentBitmap from baseBitmap and reapplies the others that are on. Stickers and text
 * sit on a separate CollageView; on save, createResultBitmap renders the square and those items at
 * export size and hands the result to ImageSaver.
 */
package dallavan.com.eraserapp.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dallavan.com.eraserapp.adapter.square.PopularMenuAdapter;
import dallavan.com.eraserapp.adapter.square.SquareFrameAdapter;
import dallavan.com.eraserapp.adapter.square.SizeAdapter;
import dallavan.com.eraserapp.adapter.square.ParamAdapter;
import dallavan.com.eraserapp.adapter.sticker.StickerAdapter;
import dallavan.com.eraserapp.adapter.sticker.IconAdapter;
import dallavan.com.eraserapp.adapter.text.FontAdapter;
import dallavan.com.eraserapp.ads.AppConfig;
import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.ads.ImageSaver;
import dallavan.com.eraserapp.ads.IntentKeys;
import dallavan.com.eraserapp.ads.SizeUtils;
import dallavan.com.eraserapp.editor.menu.BackgroundFragment;
import dallavan.com.eraserapp.editor.menu.BlurFragment;
import dallavan.com.eraserapp.editor.menu.CascadeFragment;
import dallavan.com.eraserapp.editor.menu.FrameFragment;
import dallavan.com.eraserapp.editor.menu.PopularFragment;
import dallavan.com.eraserapp.editor.menu.ToolsFragment;
import dallavan.com.eraserapp.custom.mobile.square.BitmapCache;
import dallavan.com.eraserapp.custom.mobile.square.RotationGestureDetector;
import dallavan.com.eraserapp.image.BitmapLoader;
import dallavan.com.eraserapp.image.SharedBitmaps;
import dallavan.com.eraserapp.modle.BaseItem;
import dallavan.com.eraserapp.modle.CollageView;
import dallavan.com.eraserapp.modle.ItemList;
import dallavan.com.eraserapp.modle.StickerItem;
import dallavan.com.eraserapp.modle.StickerLayer;
import dallavan.com.eraserapp.modle.TextItem;
import dallavan.com.eraserapp.modle.TextLayer;
import dallavan.com.eraserapp.studio.edit.IconFragment;
import dallavan.com.eraserapp.studio.edit.OpacityFragment;
import dallavan.com.eraserapp.studio.edit.StickerFragment;
import dallavan.com.eraserapp.textsettings.TextEditFragment;
import dallavan.com.eraserapp.textsettings.TextSettingFragment;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_scrapbook.StickerRegistry;
import dallavan.com.lib_scrapbook.bitmap.ImageResources;
import dallavan.com.lib_scrapbook.customview.dialog.ConfirmDialog;
import dallavan.com.lib_scrapbook.customview.indicators.ProgressDialogs;
import dallavan.com.lib_scrapbook.customview.layout.BitmapScaler;
import dallavan.com.lib_scrapbook.blur.BlurUtil;
import dallavan.com.lib_scrapbook.util.ScreenUtils;
import dallavan.com.lib_scrapbook.util.UriUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import go.android.eraserbaygron.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every menu and the exit dialog are created with this fragment as their callback, so callbacks
 * from different menus all act on the same fields below.
 */
public class SquareFragment extends BaseFragment implements View.OnClickListener, PopularMenuAdapter.PopularMenuListener, SquareFrameAdapter.FrameListener, SizeAdapter.SizeListener, ParamAdapter.ParamListener, StickerAdapter.StickerListener, IconAdapter.IconClickListener, FontAdapter.FontListener, AdjustFragment.AdjustListener, OpacityFragment.OpacityListener, TextSettingFragment.TextSettingListener, CascadeFragment.CascadeListener, PopularFragment.PopularListener, BackgroundFragment.BackgroundListener, BlurFragment.BlurListener, FrameFragment.FrameListener, ToolsFragment.ToolsListener, FlaresFragment.OnFlaresListener, OverlayFragment.OverlayCallback, BaseItem.ItemListener, FilterFragment.FilterListener, ConfirmDialog.ConfirmListener {
    /**
     * Divisor in computeSampleSize: the pattern edge is sqrt(freeBytes / (30 * patternCount)),
     * e.g. 120,000,000 free bytes and one pattern give sqrt(4,000,000) = 2000 before the cap is
     * applied.
     */
    private static final float MEMORY_DIVISOR = 30f;
    /**
     * Used as the edge width, in bitmap pixels, of the edge fade that setSquareMode applies, so
     * each side fades over 200 px whatever the photo size.
     */
    public static final int OPACITY_MAX = 200;
    /**
     * Request code for the gallery chooser started in openGallery; onActivityResult only handles
     * results that carry it.
     */
    private final int requestPickImage = 1888;
    private final int requestStoragePermission = 101;
    /**
     * Angle of the chosen photo edge in degrees, as measured in correctSkew.
     */
    private float rotationAngle;
    private Matrix transformMatrix = new Matrix();
    /**
     * Aspect factors read by fitRect; with both at 1 the grid tiles take a centred square crop of
     * the background square bitmap.
     */
    private float scaleX = 1.0f, scaleY = 1.0f;
    /**
     * Tracks the Original/In square button: false means the photo is fitted inside the square
     * (applyTransform(0)), true means it covers the square (applyTransform(1)); the button icon
     * and label are swapped to offer the other state.
     */
    private boolean insideSquare = false;
    /**
     * True while the shadow made by applyBlur is off; onPopularClick position 2 flips it. The same
     * inverted sense holds for showShadowPanel (nested copies, position 3) and showBlurPanel (edge
     * fade, position 4).
     */
    private boolean showOpacityPanel = true;
    private boolean showShadowPanel = true;
    private boolean showBlurPanel = true;
    /**
     * Set once a frame asset is picked; onDraw draws borderBitmap over the photo only while this
     * is true, whereas the export checks borderBitmap itself.
     */
    private boolean hasBorder = false;
    /**
     * Every sticker bitmap added through addStickerView is appended here.
     */
    private ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();
    private StickerItem currentSticker;
    public static final int MAX_ITEMS = 5;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_GRID = 6;
    public static final int MODE_ROW = 3;
    public static final int MODE_COLUMN = 4;
    /**
     * Static, so the last border width chosen in onFrameWidthChanged carries over to later
     * instances of this fragment; a width of 0 is stored as 1.
     */
    public static int frameWidth = 15;
    private Bitmap borderBitmap;
    private Bitmap blurredBitmap;
    /**
     * correctSkew snaps rotationAngle to a multiple of 90 and keeps the running total here, with
     * previousAngle holding the total from before the latest step.
     */
    private int rotationDegrees;
    private float previousAngle;
    private ScaleGestureDetector scaleDetector;
    /**
     * Subtracted from the view height when SquareView is built; at its default of 0 the usable
     * height equals the view height.
     */
    private float maxMemoryRatio;
    /**
     * Recomputed by SquareView.onTouchEvent from the bottom bar: true while a sticker, opacity or
     * text menu is there, false once the bar is empty. While true the photo ignores drags, pinches
     * and twists.
     */
    private boolean isTouchBlocked = false;
    private HorizontalScrollView horizontalScroll;
    private ArrayList<TextItem> textItems = new ArrayList<>();
    /**
     * Text layers, one per TextItem on the collage, rebuilt by collectItems for each export.
     */
    private ArrayList<TextLayer> filterItems = new ArrayList<>();
    /**
     * Sticker layers with their opacity, likewise rebuilt for each export.
     */
    private ArrayList<StickerLayer> stickerItems = new ArrayList<>();

    private CollageView collageView;
    private boolean shouldRefresh = true;
    /**
     * Set when a sticker changes while StickerFragment is already open in the bottom bar.
     */
    private boolean hasPendingAd = false;
    private Handler handler = new Handler();

    /**
     * The arguments must hold the photo path under IntentKeys.SQUARE_PIC_IMAGE, which
     * loadImageFromArguments reads in onViewCreated.
     */
    public static SquareFragment newInstance(Bundle arguments) {
        SquareFragment fragment = new SquareFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private String photoPath;
    /**
     * The photo as drawn, after whichever of shadow, nested copies and edge fade are on; each
     * effect reads this field and writes its result back into it.
     */
    private Bitmap currentBitmap;
    /**
     * The effect-free photo every effect chain starts from; first the decoded argument photo,
     * later SharedBitmaps.secondary after a background, adjust or overlay result.
     */
    private Bitmap baseBitmap;
    /**
     * Scaled and blurred picture built by setBlurBackground.
     */
    private Bitmap blurBackground;


    private OnResultListener themeInterface;

    private FrameLayout squareContainer;
    /**
     * Square side derived from the screen height, in pixels, before it is compared with the screen
     * width.
     */
    private int squareSize;
    private int viewSize;

    private SquareView squareView;
    private DisplayMetrics displayMetrics;
    /**
     * The picture behind the square: loadSquare builds the background square from it, and a
     * gallery pick replaces it without touching the photo in front.
     */
    private Bitmap sourceBitmap;

    private ProgressDialog progressDialog;
    private ImageView originalImageView;
    private TextView originalLabel;
    private ImageView adImageView;
    private AdView adView;
    /**
     * Gallery result from onActivityResult; after its first call setBlurBackground prefers it over
     * sourceBitmap.
     */
    private Bitmap pickedBitmap;

    private RelativeLayout topBar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Steps back one level in the bottom bar. Top-level menus close through showTopBar, which also
     * brings the top bar back; the sticker, text and opacity menus pop without it, and the sticker
     * and text menus also unblock touches and drop the item selection.
     */
    @Override
    public void popMenuFragment() {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (f != null) {
            if (f instanceof PopularFragment) {
                showTopBar();
            } else if (f instanceof BlurFragment) {
                showTopBar();
            } else if (f instanceof BackgroundFragment) {

                // A background menu that is showing a sub-list returns to the default background
                // list and stays open instead of closing.
                if (((BackgroundFragment) f).isShowingItems) {
                    ((BackgroundFragment) f).showItems(AppConfig.defaultBackgrounds, true);
                    ((BackgroundFragment) f).isShowingItems = false;
                } else {
                    showTopBar();
                }
            } else if (f instanceof CascadeFragment) {
                showTopBar();
            } else if (f instanceof FrameFragment) {
                showTopBar();
            } else if (f instanceof StickerMenuFragment) {
                isTouchBlocked = false;
                clearSelection();
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (f instanceof StickerFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (f instanceof TextEditFragment) {
                isTouchBlocked = false;
                clearSelection();

                getActivity().getSupportFragmentManager().popBackStack();
                DebugLog.log("onTouchEvent " + isTouchBlocked);
            } else if (f instanceof OpacityFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

        }
    }

    /**
     * Added to offsetY in updateViewSize; at its default of 0 it moves nothing.
     */
    private float bottomOffset;
    /**
     * Height of the area below the square's parent, in pixels; saved to preferences when the text
     * button is pressed.
     */
    private int scrollHeight;
    /**
     * Loaded in onViewCreated before initViews, which starts it on the ad icon.
     */
    private Animation shakeAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        // The order matters: this sets currentBitmap, which the SquareView constructor in
        // initViews reads for the photo size.
        loadImageFromArguments();
        initViews();
        initAdView();
    }

    private ImageView adsImageView;

    private void initViews() {
        originalImageView = getView().findViewById(R.id.img_square_original);
        originalLabel = getView().findViewById(R.id.tv_square);
        horizontalScroll = getView().findViewById(R.id.square_scroll);
        topBar = getView().findViewById(R.id.square_topbar);
        collageView = getView().findViewById(R.id.collageview_square);
        adsImageView= getView().findViewById(R.id.square_img_ads);

        getView().findViewById(R.id.btn_square_original).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_popular).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_blur).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_bg).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_cascade).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_frame).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_tools).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_sticker).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_text).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_exit).setOnClickListener(this);
        getView().findViewById(R.id.square_btn_ads).setOnClickListener(this);
        adsImageView.startAnimation(shakeAnimation);
        squareContainer = getView().findViewById(R.id.container_square);
        // Square side is the screen height minus 210 dp of bars, in pixels; e.g. an 800 dp tall
        // screen at density 2 gives (800 - 210) * 2 = 1180 px. Below API 9 only 160 dp are kept
        // back.
        squareSize = ScreenUtils.dpToPx(getActivity(), ScreenUtils.getScreenHeightDp(getActivity()) - 210);
        if (!isApiAtLeast9()) {
            squareSize = ScreenUtils.dpToPx(getActivity(), ScreenUtils.getScreenHeightDp(getActivity()) - 160);
        }
        viewSize = ScreenUtils.getScreenWidth(getActivity());
        // The container takes the smaller of that and the screen width, e.g. width 1080 and the
        // 1180 above give a 1080 x 1080 container.
        if (squareSize > viewSize) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) squareContainer.getLayoutParams();
            params.width = viewSize;
            params.height = viewSize;
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) squareContainer.getLayoutParams();
            params.width = squareSize;
            params.height = squareSize;
        }
        // The room under the square, the bar included, is only known after layout, so it is read
        // on a later frame. Until then scrollHeight is 0.
        horizontalScroll.post(new Runnable() {
            @Override
            public void run() {
                // Root height minus the bottom of the square's parent; e.g. a 2000 px root with
                // the parent ending at 1300 gives 700.
                scrollHeight = getView().getHeight() - ((View) squareContainer.getParent()).getBottom();

            }
        });

        DebugLog.log("SquareView " + viewSize + "__" + squareSize);
        // The view gets the screen width for both sides, not the container size chosen above; the
        // first loadSquare shows the background square in SQUARE_MODE with radius 0.
        squareView = new SquareView(getActivity(), viewSize, viewSize);
        squareContainer.addView(squareView);
        squareView.loadSquare(0, false, frameWidth);
    }

    /**
     * Decodes the photo with the screen width as the target and publishes it as
     * SharedBitmaps.primary, which the filter screen receives; baseBitmap and currentBitmap start
     * as that same instance. Without arguments all of them stay null.
     */
    private void loadImageFromArguments() {
        if (getArguments() != null) {
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            photoPath = getArguments().getString(IntentKeys.SQUARE_PIC_IMAGE, null);
            sourceBitmap = new BitmapLoader(getActivity()).loadBitmap(photoPath, displayMetrics.widthPixels);
            SharedBitmaps.primary = sourceBitmap;
            baseBitmap = SharedBitmaps.primary;
            currentBitmap = baseBitmap;

        }
    }

    /**
     * Drops the CollageView item selection; a NullPointerException, e.g. when called before
     * initViews found the view, is printed and ignored.
     */
    public void clearSelection() {
        try {
            collageView.clearSelection();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a text item in the accent colour, records it in textItems, adds it to the collage,
     * then clears the selection and enters editing on the collage.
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

    private void initAdView() {
        adView = getView().findViewById(R.id.square_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    private int defaultOpacity = 30;

    /**
     * Position 0 shows a plain white square fill, 1 rebuilds the background square, and 2, 3 and 4
     * toggle the shadow, nested copies and edge fade. Each toggle restarts from baseBitmap and
     * reapplies the other effects that are on, so effects stack once instead of compounding on an
     * already processed image.
     */
    @Override
    public void onPopularClick(int position) {
        DebugLog.log("onItemPopularClick " + position);
        if (position == 0) {
            squareView.displayMode = SquareView.NONE_MODE;
            squareView.setFillColor(Color.WHITE);
            squareView.invalidate();
        } else if (position == 1) {
            squareView.loadSquare(0, false, frameWidth);

        } else if (position == 2) {
            // Shadow on: reset to baseBitmap, add a 15 px shadow, then reapply nested copies and
            // edge fade over it if they are on. Shadow off: applyBlur(0, true) restores baseBitmap
            // before those two are reapplied.
            if (showOpacityPanel) {
                DebugLog.log("setShadow", "222222");
                currentBitmap = baseBitmap;
                squareView.applyBlur(15, false);
                if (!showShadowPanel) {
                    squareView.setOverlayBitmap(currentBitmap, false);
                }
                if (!showBlurPanel) {
                    squareView.setSquareMode(OPACITY_MAX, false);
                }

                showOpacityPanel = false;
            } else {
                squareView.applyBlur(0, true);
                if (!showShadowPanel) {
                    currentBitmap = baseBitmap;
                    squareView.setOverlayBitmap(currentBitmap, false);
                }
                if (!showBlurPanel) {
                    squareView.setSquareMode(OPACITY_MAX, false);
                }

                showOpacityPanel = true;
            }

        } else if (position == 3) {
            // Nested copies on: start from baseBitmap with the shadow if it is on, then the
            // copies, then the edge fade. Off: restore baseBitmap, then reapply shadow and edge
            // fade.
            if (showShadowPanel) {
                currentBitmap = baseBitmap;
                if (!showOpacityPanel) {
                    squareView.applyBlur(15, false);
                }
                // The argument is read at call time, so the overlay copies are taken from the
                // shadowed image and faded after, in refreshBitmaps' order.
                squareView.setOverlayBitmap(currentBitmap, false);
                if (!showBlurPanel) {
                    squareView.setSquareMode(OPACITY_MAX, false);
                }
                showShadowPanel = false;
            } else {
                currentBitmap = baseBitmap;
                squareView.setOverlayBitmap(currentBitmap, true);
                if (!showOpacityPanel) {
                    squareView.applyBlur(15, false);
                }
                if (!showBlurPanel) {
                    squareView.setSquareMode(OPACITY_MAX, false);
                }

                showShadowPanel = true;
            }
        } else if (position == 4) {
            // Edge fade on: shadow and nested copies are rebuilt first so the fade comes last.
            // Off: restore, then nested copies are reapplied before the shadow, the reverse of the
            // order refreshBitmaps uses.
            if (showBlurPanel) {
                currentBitmap = baseBitmap;
                if (!showOpacityPanel) {
                    squareView.applyBlur(15, false);
                }
                if (!showShadowPanel) {
                    squareView.setOverlayBitmap(currentBitmap, false);
                }
                squareView.setSquareMode(OPACITY_MAX, false);
                showBlurPanel = false;
            } else {
                currentBitmap = baseBitmap;
                squareView.setSquareMode(OPACITY_MAX, true);
                if (!showShadowPanel) {
                    squareView.setOverlayBitmap(currentBitmap, false);
                }
                if (!showOpacityPanel) {
                    squareView.applyBlur(15, false);
                }

                showBlurPanel = true;
            }
        }

    }

    @Override
    public void onMenuClose() {
        showTopBar();

    }

    /**
     * Stores the width with 0 raised to 1 (0 → 1, 7 → 7) and rebuilds the background square in
     * SQUARE_MODE at radius 0.
     */
    @Override
    public void onFrameWidthChanged(int size) {
        frameWidth = size == 0 ? size + 1 : size;
        squareView.loadSquare(0, false, frameWidth);
    }


    @Override
    public void onOpenGallery() {
        openGallery();
    }

    @Override
    public void onAssetSelected(String mAssetPath) {
        squareView.displayMode = SquareView.NONE_MODE;
        // The decode target edge is at most 400 px for one pattern and shrinks when little memory
        // is left.
        Bitmap assetBitmap = decodeAssetBitmap(getActivity().getResources(), mAssetPath, computeSampleSize(getActivity(), 1, 400));
        DebugLog.log("bitmap " + assetBitmap);
        squareView.setPatternBitmap(0, assetBitmap);
    }


    /**
     * Target edge in px for decoding patternCount patterns: sqrt(freeBytes / (30 * patternCount)),
     * capped at sizeDivide / sqrt(patternCount). Example: 120,000,000 free bytes and one pattern
     * give 2000, capped to 400. A negative free estimate makes sqrt return NaN, which casts to 0
     * and falls back to the cap.
     */
    private int computeSampleSize(Context mContext, int patternCount, float sizeDivide) {
        int mEdge = (int) Math.sqrt((double) (1f * this.getAvailableMemory() / (MEMORY_DIVISOR * patternCount)));
        if (mEdge <= 0) {
            mEdge = computeMaxSize(patternCount, sizeDivide);
        }
        return Math.min(mEdge, computeMaxSize(patternCount, sizeDivide));
    }


    /**
     * Estimates free bytes as maximum heap minus used heap (total minus free) minus native heap
     * allocation; the result can be negative.
     */
    private double getAvailableMemory() {
        double maxMemory = Double.valueOf(Runtime.getRuntime().maxMemory());
        double heapSize = Double.valueOf(Runtime.getRuntime().totalMemory());
        double nativeAllocated = Double.valueOf(Debug.getNativeHeapAllocatedSize());
        double usedMemory = heapSize - Double.valueOf(Runtime.getRuntime().freeMemory());
        Log.e("heapAllocated", " " + Runtime.getRuntime().totalMemory());
        Log.e("nativeAllocated", " " + Debug.getNativeHeapAllocatedSize());
        Log.e("getNativeHeapFreeSize", " " + Debug.getNativeHeapFreeSize());
        Log.e("usedMemory", " " + usedMemory);
        Log.e("old free memory ", " " + (maxMemory - heapSize - nativeAllocated));
        return maxMemory - usedMemory - nativeAllocated;
    }

    /**
     * Cap per pattern edge, e.g. 400 / sqrt(4) = 200 for four patterns.
     */
    private int computeMaxSize(int patternCount, float sizeDivide) {
        return (int) (sizeDivide / Math.sqrt(patternCount));
    }

    /**
     * Decodes an asset with a power-of-two sample size: one pass reads only the bounds, the second
     * decodes pixels with inSampleSize. Returns null if the second open or decode fails.
     */
    private Bitmap decodeAssetBitmap(Resources resources, String mAssetPath, int size) {

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream bounds = resources.getAssets().open(mAssetPath);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int mScale = 1;
        int mWidthTmp = options.outWidth;
        int mHeightTmp = options.outHeight;
        // Halves while half the longer side still exceeds size. Example: 1600 x 1200 with size
        // 400: 800 > 400 so scale becomes 2; then 400 is not > 400, so the asset decodes at 800 x
        // 600.
        while (Math.max(mWidthTmp, mHeightTmp) / 2 > size) {
            mWidthTmp /= 2;
            mHeightTmp /= 2;
            mScale *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = mScale;
        Log.d("decodeFile ", " " + mScale);
        try {
            InputStream pixels = resources.getAssets().open(mAssetPath);
            bitmap = BitmapFactory.decodeStream(pixels, null, decodeOptions);
            pixels.close();
        } catch (IOException e) {
        }
        return bitmap;

    }

    /**
     * Looks up the chosen frame in the "square_frame" asset list; position must be a valid index
     * into it.
     */
    @Override
    public void onFrameClick(int position) {
        hasBorder = true;
        List<String> frameAssets = StickerRegistry.assetLists.get("square_frame");

        DebugLog.log("onItemSFrameClick  " + frameAssets.get(position));


        Bitmap frame = ImageResources.loadBitmap(getActivity().getResources(), frameAssets.get(position));
        DebugLog.log("onItemSFrameClick  ", "1111111 " + frame);
        setBorderBitmap(frame);
    }

    /**
     * Stretches the frame to currentBitmap's size at the time of the call, e.g. a 500 x 500 frame
     * over a 1080 x 720 photo is scaled by 2.16 and 1.44, and stores it in borderBitmap, which is
     * drawn with the photo's matrix so it follows the photo.
     */
    public void setBorderBitmap(Bitmap frame) {
        borderBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(borderBitmap);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        float x = (float) currentBitmap.getWidth() / (float) frame.getWidth();
        float y = (float) currentBitmap.getHeight() / (float) frame.getHeight();
        Log.d("setBorderBitmap ", " " + x + "__" + y);
        matrix.postScale(x, y);
        canvas.drawBitmap(frame, matrix, paint);
        squareView.postInvalidate();
    }

    @Override
    public void onBlurClose() {
        showTopBar();

    }

    @Override
    public void onFilterClose() {
        showTopBar();

    }

    /**
     * Grid variant of the frame width change: 0 is raised to 1, the background square is rebuilt
     * in GRID_MODE with the current radius, and unlike onFrameWidthChanged the static frameWidth
     * is left as it was.
     */
    @Override
    public void onFrameChanged(int size) {
        int mFrameWidth = size == 0 ? size + 1 : size;
        squareView.loadSquare(squareView.blurRadius, true, mFrameWidth);
    }

    /**
     * tileCount becomes scale + 1; tiles holds four rects and both onDraw and setOverlayBitmap
     * index it up to tileCount - 1, so the scale has to stay within 0 to 3.
     */
    @Override
    public void onPatternChanged(int currentPatternScale) {
        squareView.tileCount = (currentPatternScale + 1);
        squareView.postInvalidate();
    }

    @Override
    public void onOverlayClose() {
        showTopBar();
    }

    @Override
    public void onFlaresClose() {
        showTopBar();

    }

    /**
     * Pops the top back stack entry, then opens the filter screen over the whole content area with
     * SharedBitmaps.primary; onOverlayTexture, onOverlayNoise, onFlaresClick and onAdjustClick
     * open their screens the same way.
     */
    @Override
    public void onFilterClick() {
        DebugLog.log("onClickFilter");

        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, FilterFragment.newInstance(SharedBitmaps.primary, this)).addToBackStack("SquareFragment").commit();

    }

    @Override
    public void onOverlayTexture() {
        getActivity().getSupportFragmentManager().popBackStack();
        // The overlay kind is passed under the "overlay" key, TEXTURE here and NOISE in
        // onOverlayNoise.
        Bundle bundle = new Bundle();
        bundle.putString("overlay", "TEXTURE");
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, OverlayFragment.newInstance(bundle, this)).addToBackStack("OverlayFragment").commit();

    }

    @Override
    public void onOverlayNoise() {
        getActivity().getSupportFragmentManager().popBackStack();
        Bundle bundle = new Bundle();
        bundle.putString("overlay", "NOISE");
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, OverlayFragment.newInstance(bundle, this)).addToBackStack("OverlayFragment").commit();

    }

    @Override
    public void onFlaresClick() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, FlaresFragment.newInstance(this)).addToBackStack("FlaresFragment").commit();
    }

    @Override
    public void onAdjustClick() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, AdjustFragment.newInstance(this)).addToBackStack("AdjustFragment").commit();


    }

    /**
     * A new background image from a menu becomes SharedBitmaps.secondary and the new effect-free
     * base; the effects that are on are then rebuilt on it.
     */
    @Override
    public void setBackgroundBitmap(Bitmap bitmap) {
        SharedBitmaps.secondary = bitmap;
        baseBitmap = SharedBitmaps.secondary;
        refreshBitmaps();
        squareView.invalidate();

    }

    /**
     * Takes SharedBitmaps.secondary as the new base, so the adjust screen has to leave its result
     * there before calling this.
     */
    @Override
    public void onAdjusted() {

        baseBitmap = SharedBitmaps.secondary;
        refreshBitmaps();
        squareView.postInvalidate();
    }

    /**
     * Rebuilds currentBitmap from baseBitmap in a fixed order: shadow, then nested copies, then
     * edge fade, each reading the previous result from currentBitmap.
     */
    private void refreshBitmaps() {
        currentBitmap = baseBitmap;
        if (!showOpacityPanel) {
            squareView.applyBlur(15, false);
        }
        if (!showShadowPanel) {
            squareView.setOverlayBitmap(currentBitmap, false);
        }
        if (!showBlurPanel) {
            squareView.setSquareMode(OPACITY_MAX, false);
        }
    }

    @Override
    public void onOverlaySaved() {
        baseBitmap = SharedBitmaps.secondary;

        refreshBitmaps();

        squareView.invalidate();
    }

    /**
     * Cancelling takes SharedBitmaps.secondary as the base exactly as saving does.
     */
    @Override
    public void onOverlayCancel() {

        baseBitmap = SharedBitmaps.secondary;
        refreshBitmaps();

        squareView.invalidate();

    }


    /**
     * If an IconFragment sits in the square's content area it is popped first, then the sticker is
     * added.
     */
    @Override
    public void onIconClick(String path) {
        Fragment mIconFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_square);
        DebugLog.log("mIconFragment " + mIconFragment);
        if (mIconFragment != null && mIconFragment instanceof IconFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        addStickerView(path);

    }

    private void addStickerView(String path) {
        StickerItem item = new StickerItem(collageView);
        item.setListener(SquareFragment.this);
        stickerBitmaps.add(ImageResources.loadBitmap(getResources(), path));
        DebugLog.log("addStickerView ", " " + ImageResources.loadBitmap(getResources(), path));
        item.setBitmap(ImageResources.loadBitmap(getResources(), path));
        collageView.addItem(item);
        // The global alpha follows the newest sticker, so the opacity panel starts from its value.
        AppConfig.stickerAlpha = item.getOpacity();
        collageView.invalidate();
    }


    /**
     * When a text item loses the selection, editing on the collage stops.
     */
    @Override
    public void onItemDeselected(BaseItem item) {
        if (item instanceof TextItem) {
            Fragment curFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
            DebugLog.log("dismissKeyboard " + curFragment);

            collageView.stopEditing();
            if (curFragment != null && curFragment instanceof TextEditFragment) {
                if ((((TextEditFragment) curFragment).getMode()) == 0) {
                    ((TextEditFragment) curFragment).setMode(0);
                    DebugLog.log("dismissKeyboard 1");
                }

            }

        }

    }


    @Override
    public void onItemMoved(BaseItem item) {

    }

    /**
     * Selecting an item closes the open item menu: one pop for the text menu, every entry for
     * sticker or opacity menus.
     */
    @Override
    public void onItemSelected(BaseItem item) {
        Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        DebugLog.log("bottomFragment " + bottomFragment);
        if (bottomFragment != null) {
            if (bottomFragment instanceof TextEditFragment) {
                DebugLog.log("btn_text 2222");
                collageView.stopEditing();
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (bottomFragment instanceof StickerMenuFragment || bottomFragment instanceof StickerFragment || bottomFragment instanceof OpacityFragment) {
                DebugLog.log("btn_text 33333");
                // Every back stack entry is popped, here as in onItemClicked and the save and exit
                // buttons.
                popAllMenus();
            }
        }


    }

    /**
     * Opens the menu that fits the changed item unless it is already showing: StickerFragment for
     * stickers, TextEditFragment for text. Any open background menu (popular, blur, background,
     * cascade, frame) is closed first through showTopBar.
     */
    @Override
    public void onItemChanged(BaseItem item, boolean isChangeColor) {
        boolean isTwoEvent = true;
        Fragment curFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (curFragment != null && (curFragment instanceof PopularFragment || curFragment instanceof BlurFragment || curFragment instanceof BackgroundFragment || curFragment instanceof CascadeFragment || curFragment instanceof FrameFragment)) {
            showTopBar();

        }
        if (item instanceof StickerItem) {
            DebugLog.log("curFragment ", " 000");
            if (curFragment instanceof StickerFragment) {
                hasPendingAd = true;
                DebugLog.log("curFragment ", " 1111");
            } else {
                DebugLog.log("curFragment ", " 222");

                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.free_menu_pop_enter, R.anim.free_menu_down,
                        R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, StickerFragment.newInstance(this))
                        .addToBackStack(StickerFragment.class.getSimpleName()).commit();

            }
            try {
                if (collageView.getCurrentItem().getType() == BaseItem.ItemType.STICKER) {
                    // Syncs the global alpha from the selected sticker, so the opacity panel
                    // starts from it. The NullPointerException when nothing is selected is
                    // swallowed.
                    AppConfig.stickerAlpha = ((StickerItem) collageView.getCurrentItem()).getOpacity();
                }
            } catch (NullPointerException e) {
            }
        } else if (item instanceof TextItem) {
            DebugLog.log("curFragment " + curFragment);
            if (curFragment instanceof TextEditFragment) {
                Log.d("curFragment", "22222");
            } else {
                Log.d("curFragment", "333333");
                TextItem mTextItem = (TextItem) item;
                Fragment fragment = TextEditFragment.newInstance(R.id.collageview_square, this, this);
                Bundle bundle = new Bundle();
                // isTwoEvent is always true here, so EXPAND_KEY is the inverse of isChangeColor:
                // false after a colour change, true otherwise.
                bundle.putBoolean("EXPAND_KEY", isChangeColor ? !isTwoEvent : isTwoEvent);
                bundle.putFloat("TEXT_SIZE", mTextItem.getTextSize());
                bundle.putFloat("PADDING_TEXT", mTextItem.getPadding());
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.free_menu_up, R.anim.free_menu_down,
                        R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, fragment).addToBackStack(TextEditFragment.class.getSimpleName())
                        .commit();
            }
        } else {
            DebugLog.log("curFragment ", "888888 ");
        }
    }

    /**
     * Same closing rules as onItemSelected; the logging of the item type changes nothing.
     */
    @Override
    public void onItemClicked(BaseItem item) {
        DebugLog.log("curFragment ", "55555 ");
        if (item instanceof StickerItem) {
            DebugLog.log("curFragment ", "6666 ");
        } else {
            DebugLog.log("curFragment ", "77777 ");
        }


        Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        DebugLog.log("FragmentManager", "Found fragment: " + bottomFragment);

        if (bottomFragment != null) {

            if (bottomFragment instanceof TextEditFragment) {

                collageView.stopEditing();
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (bottomFragment instanceof StickerMenuFragment || bottomFragment instanceof StickerFragment || bottomFragment instanceof OpacityFragment) {
                popAllMenus();
            }


        }
    }

    /**
     * The opacity slider is added to the bottom bar as its own back stack entry, above the sticker
     * menu.
     */
    @Override
    public void onOpacity() {
        DebugLog.log("onItemOpacityClickListener");
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.free_menu_up, R.anim.free_menu_down,
                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.square_bottombar, OpacityFragment.newInstance(this))
                .addToBackStack(OpacityFragment.class.getSimpleName()).commit();

    }

    /**
     * The rotate, arrow and zoom callbacks cast the current item to StickerItem unchecked, so they
     * need a selected sticker. Each tap rotates by 2 degrees, moves 5 px or scales by 5 percent;
     * the first argument of move is a direction code, 1 to 4 for up, down, left, right.
     */
    @Override
    public void onRotate() {
        ((StickerItem) collageView.getCurrentItem()).rotate(2f);
        collageView.invalidate();
    }

    @Override
    public void onRotateInverse() {
        ((StickerItem) collageView.getCurrentItem()).rotate(-2f);
        collageView.invalidate();
    }

    @Override
    public void onUp() {
        ((StickerItem) collageView.getCurrentItem()).move(1, 0f, -5f);
        collageView.invalidate();
    }

    @Override
    public void onDown() {
        ((StickerItem) collageView.getCurrentItem()).move(2, 0f, 5f);
        collageView.invalidate();
    }

    @Override
    public void onLeft() {
        ((StickerItem) collageView.getCurrentItem()).move(3, -5f, 0f);
        collageView.invalidate();
    }

    @Override
    public void onRight() {
        ((StickerItem) collageView.getCurrentItem()).move(4, 5f, 0f);
        collageView.invalidate();
    }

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
     * Applies only when the selected item is text.
     */
    @Override
    public void onTypefaceSelected(Typeface typeface) {
        if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
            ((TextItem) collageView.getCurrentItem()).setTypeface(typeface);
            collageView.invalidate();
        }
    }

    @Override
    public void onPatternSelected(String path) {
        // The pattern asset becomes a repeating texture fill on the current item, with no type check.
        // onColorSelected clears it.
        Bitmap textureBitmap = ImageResources.loadBitmap(getResources(), path);
        BitmapShader shader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        ((TextItem) collageView.getCurrentItem()).setShader(shader);
        collageView.invalidate();

    }

    /**
     * The shader is cleared before the colour, so a pattern set by onPatternSelected gives way to
     * the plain colour. With nothing selected the NullPointerException is ignored.
     */
    @Override
    public void onColorSelected(@ColorInt int color) {
        try {
            if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
                TextItem item = (TextItem) collageView.getCurrentItem();
                item.setShader(null);
                item.setColor(color);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {
        }

    }

    /**
     * Size changes, like padding changes below, reach only a selected text item.
     */
    @Override
    public void onSizeChanged(int textSize) {
        try {
            if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
                TextItem mTextItem = (TextItem) collageView.getCurrentItem();
                mTextItem.setTextSize(textSize);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onPaddingChanged(int paddingSize) {
        try {
            if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
                TextItem mTextItem = (TextItem) collageView.getCurrentItem();
                mTextItem.setPadding(paddingSize);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * The confirmed exit from the dialog shown by the exit button closes the whole activity.
     */
    @Override
    public void onConfirm() {
        getActivity().finish();

    }

    /**
     * Plain colour square fill: NONE_MODE hides the background square, and setFillColor drops any
     * pattern shader.
     */
    @Override
    public void onColorClick(int color) {
        DebugLog.log("onItemColorClick " + color);
        squareView.displayMode = SquareView.NONE_MODE;
        squareView.setFillColor(color);
        squareView.invalidate();
    }

    @Override
    public void onOpacityChanged(int widthReal) {
        // Unchecked cast, so a sticker must be selected; e.g. slider value 180 gives alpha 200.
        StickerItem currentItem = (StickerItem) collageView.getCurrentItem();

        // The slider value is offset by 20, so 0 gives alpha 20.
        AppConfig.stickerAlpha = widthReal + 20;
        currentItem.setOpacity(AppConfig.stickerAlpha);
        collageView.invalidate();
    }

    /**
     * Pops the top back stack entry, which is the open bottom menu when called from its close
     * callbacks, and slides the top bar back in.
     */
    private void showTopBar() {
        DebugLog.log("curFragment ", " 333333");
        getActivity().getSupportFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Decodes the photo path off the main thread; the constructor creates the progress dialog in
     * the fragment's field, shown before and dismissed after the work. If decoding fails the
     * activity finishes; otherwise a second SquareView of viewSize x squareSize is added with the
     * photo as its fill pattern.
     */
    public class LoadPhotoTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        public LoadPhotoTask(Context context) {
            this.context = context;
            progressDialog = ProgressDialogs.create(this.context, this.context.getString(R.string.Please));

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (sourceBitmap == null) {
                getActivity().finish();
            } else {
                squareView = new SquareView(getActivity(), viewSize, squareSize);
                squareContainer.addView(squareView);
                squareView.setPatternBitmap(0, sourceBitmap);
            }
        }


        /**
         * Runs on a worker thread and writes sourceBitmap, which onPostExecute then reads on the
         * main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            DebugLog.log("mBitmapPhoto ", "444444 " + photoPath);
            if (photoPath != null) {
                DebugLog.log("mBitmapPhoto ", "5555 " + displayMetrics.widthPixels);
                sourceBitmap = new BitmapLoader(context).loadBitmap(photoPath, displayMetrics.widthPixels);
                DebugLog.log("mBitmapPhoto ", "6666 " + sourceBitmap);

            }
            return null;
        }
    }

    private boolean isApiAtLeast9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Picks the source (sourceBitmap on the first call, later pickedBitmap if a picture was
     * picked), scales it to 400 x 400, and blurs with radius 55 * ratio truncated, e.g. ratio 0.5
     * gives 27; ratio 0 leaves it unblurred.
     */
    private void setBlurBackground(float ratio) {
        if (blurBackground == null) {
            blurBackground = sourceBitmap;
        } else if (pickedBitmap != null) {
            blurBackground = pickedBitmap;
        } else {
            blurBackground = sourceBitmap;
        }
        blurBackground = BitmapScaler.scale(blurBackground,400,400);
        if (ratio != 0) {
            DebugLog.log("setBlurBackground ", " 222 " + blurBackground);
            blurBackground = BlurUtil.blur(blurBackground, (int) (55 * ratio), true);
        }
        if (blurBackground != null) {
            DebugLog.log("setBlurBackground ", " 11 " );
        }


    }

    @Override
    public void onClick(View v) {
        // Top fragment in the main content area: this fragment when nothing covers it, which the
        // exit branch checks for.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);

        Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        switch (v.getId()) {
            case R.id.btn_square_sticker:
                // Uses the first asset of each group sticker1 to sticker12 as that group's icon;
                // all twelve lists must exist in StickerRegistry.
                ArrayList<String> groupIcons = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    String sticker = "sticker" + i;
                    groupIcons.add(StickerRegistry.assetLists.get(sticker).get(0));
                    Log.d("groupIcons ", " " + groupIcons.get(i - 1));
                }
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, StickerMenuFragment.newInstance(groupIcons, this, R.id.content_square))
                        .addToBackStack(StickerMenuFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.square_btn_ads:
                adHelper.showAd();
                break;
            case R.id.btn_square_original:
                if (!insideSquare) {
                    squareView.applyTransform(1);
                    originalImageView.setImageResource(R.drawable.ic_original);
                    originalLabel.setText(getString(R.string.insquare));
                    insideSquare = true;
                } else {
                    squareView.applyTransform(0);
                    originalImageView.setImageResource(R.drawable.ic_insquare);
                    originalLabel.setText(getString(R.string.original));
                    insideSquare = false;
                }

                break;
            // The top-level menus hide the top bar while open; their close paths call showTopBar
            // to restore it.
            case R.id.btn_square_popular:
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, PopularFragment.newInstance(this, this))
                        .addToBackStack(PopularFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_square_blur:
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, BlurFragment.newInstance(this, sourceBitmap))
                        .addToBackStack(PopularFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_square_bg:
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, BackgroundFragment.newInstance(this, this, this))
                        .addToBackStack(BackgroundFragment.class.getSimpleName()).commit();

                break;
            case R.id.btn_square_cascade:
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                // Switches the background to GRID_MODE with the current radius before the cascade
                // menu opens.
                squareView.loadSquare(squareView.blurRadius, true, frameWidth);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, CascadeFragment.newInstance(this))
                        .addToBackStack(CascadeFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_square_frame:
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, FrameFragment.newInstance(this, this))
                        .addToBackStack(FrameFragment.class.getSimpleName()).commit();
                break;
            // The tools screen covers the main content without animation; its filter, overlay,
            // flares and adjust callbacks pop it before opening their own screen.
            case R.id.btn_square_tools:
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, ToolsFragment.newInstance(this)).addToBackStack(ToolsFragment.class.getSimpleName()).commit();
                break;
            // The measured height is saved under "txt_height" as a string, the text menu is queued
            // and a new text item added; the commit runs asynchronously, so the item exists before
            // the menu is shown.
            case R.id.btn_square_text:
                DebugLog.log("square_scroll " + scrollHeight);
                collageView.clearSelection();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("txt_height", String.valueOf(scrollHeight)).apply();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, TextEditFragment.newInstance(R.id.collageview_square, this, this))
                        .addToBackStack(TextEditFragment.class.getSimpleName()).commit();
                addTextItem();
                break;
            // The selection is cleared first; item menus close as in onItemSelected, but only when
            // both a main fragment and a bottom menu exist. The export bitmap is then built on the
            // main thread and written by ImageSaver's task.
            case R.id.btn_square_save:
                collageView.clearSelection();
                DebugLog.log("EditerFragment " + fragment);
                if (fragment != null && bottomFragment != null) {
                    DebugLog.log("bottomFragment " + bottomFragment);
                    if (bottomFragment instanceof TextEditFragment) {
                        DebugLog.log("btn_text 2222");
                        collageView.stopEditing();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    if (bottomFragment instanceof StickerMenuFragment || bottomFragment instanceof StickerFragment || bottomFragment instanceof OpacityFragment) {
                        DebugLog.log("btn_text 33333");
                        popAllMenus();
                    }


                }
                new ImageSaver.SaveImageTask(getActivity(), squareView.createResultBitmap()).execute();
                break;
            // With a bottom menu open, exit only closes it: the text menu by one pop, sticker or
            // opacity menus by popping all, others as Back would. With none open and this fragment
            // on top, a non-cancelable dialog asks before onConfirm finishes the activity.
            case R.id.btn_square_exit:
                if (fragment != null) {
                    if (bottomFragment != null) {
                        DebugLog.log("menuFragment " + bottomFragment);
                        if (bottomFragment != null && bottomFragment instanceof TextEditFragment) {
                            DebugLog.log("menuFragment 2222");
                            collageView.stopEditing();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else if (bottomFragment != null && (bottomFragment instanceof StickerMenuFragment || bottomFragment instanceof StickerFragment || bottomFragment instanceof OpacityFragment)) {
                            DebugLog.log("menuFragment 33333");
                            popAllMenus();
                        } else {
                            // Popular, Blur, Background, Cascade and Frame close as Back closes them.
                            popMenuFragment();
                        }
                    } else {
                        if (fragment instanceof SquareFragment) {
                            DebugLog.log("menuFragment ");
                            ConfirmDialog dialog = new ConfirmDialog(getActivity(), this);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }
                }

                break;


        }
    }


    /**
     * Measures the tilt of sourceBitmap's edge under transformMatrix and, when it is off a right
     * angle, rounds it away from zero to the next multiple of 90, adds the previous total, and
     * rotates SharedBitmaps.primary by that total about its centre into a new bitmap.
     */
    private void correctSkew() {
        Matrix matrix = new Matrix();
        DebugLog.log("xxx " + transformMatrix);
        float[] corners = getCornerCoordinates();
        boolean xIsMajorAxis = sourceBitmap.getWidth() > sourceBitmap.getHeight();
        float edgeLength1 = distanceBetween(corners[6], corners[7], corners[4], corners[5]);
        float edgeLength2 = distanceBetween(corners[6], corners[7], corners[0], corners[1]);
        // Corners 6-7, 4-5 and 0-1 are top-left, top-right and bottom-left, so edgeLength1 is the
        // top edge and edgeLength2 the left edge. The top edge is measured when its length
        // relation to the left edge agrees with the bitmap's shape (longer for a wide bitmap,
        // shorter for a tall one), otherwise the left edge.
        if ((xIsMajorAxis && edgeLength1 > edgeLength2) || (!xIsMajorAxis && edgeLength1 < edgeLength2)) {
            rotationAngle = angleBetween(corners[6], corners[7], corners[4], corners[5]);
        } else {
            rotationAngle = angleBetween(corners[6], corners[7], corners[0], corners[1]);
        }
        DebugLog.log("correctSkew ", " 5555 " + rotationAngle);

        if (!isRightAngle(rotationAngle)) {
                previousAngle=rotationDegrees;
                // Example: 30 degrees snaps to 90 and -100 to -180; with a previous total of 90
                // these give 180 and -90. Angles that round to a multiple of 90 never get here.
                if (rotationAngle > 0 && rotationAngle < 90) {
                    rotationDegrees = 90;
                } else if (rotationAngle > 90 && rotationAngle < 180) {
                    rotationDegrees = 180;
                } else if (rotationAngle > 180 && rotationAngle < 270) {
                    rotationDegrees = 270;
                } else if (rotationAngle > 270 && rotationAngle < 360) {
                    rotationDegrees = 360;
                } else if (rotationAngle > 360) {
                    rotationDegrees = 0;
                } else if (rotationAngle < 0 && rotationAngle > -90) {
                    rotationDegrees = -90;
                } else if (rotationAngle < -90 && rotationAngle > -180) {
                    rotationDegrees = -180;
                } else if (rotationAngle < -180 && rotationAngle > -270) {
                    rotationDegrees = -270;
                } else if (rotationAngle < -270 && rotationAngle > -360) {
                    rotationDegrees = -360;
                }
                rotationDegrees=(int)(rotationDegrees + previousAngle);
                DebugLog.log("correctSkew ", " 6666 " + rotationDegrees);
                DebugLog.log("getMidPointOfCurrentMatrix ", " " + getMidPoint()[0] + " __" + getMidPoint()[1]);

                matrix.postRotate(rotationDegrees, SharedBitmaps.primary.getWidth()/2, SharedBitmaps.primary.getHeight()/2);

                Bitmap bmpRotatedFlipped = Bitmap.createBitmap(SharedBitmaps.primary, 0, 0, SharedBitmaps.primary.getWidth(), SharedBitmaps.primary.getHeight(), matrix, true);
        }
    }

    /**
     * Maps the four corners of sourceBitmap through transformMatrix using only its affine terms.
     * Layout: [0,1] bottom-left, [2,3] bottom-right, [4,5] top-right, [6,7] top-left. All zeros if
     * the matrix or the bitmap is null.
     */
    private float[] getCornerCoordinates() {
        float[] mCorner = new float[8];
        final float[] mMatrixValues = new float[9];

        if (transformMatrix != null) {
            if (sourceBitmap != null) {

                transformMatrix.getValues(mMatrixValues);

                DebugLog.log("getCoordinates ", " " + sourceBitmap.getWidth() + "___" + sourceBitmap.getHeight());

                float mMatrixX1 = 0 * mMatrixValues[0] + 0 * mMatrixValues[1] + mMatrixValues[2];
                float mMatrixY1 = 0 * mMatrixValues[3] + 0 * mMatrixValues[4] + mMatrixValues[5];

                float mMatrixX2 = sourceBitmap.getWidth() * mMatrixValues[0] + 0 * mMatrixValues[1] + mMatrixValues[2];
                float mMatrixX3 = sourceBitmap.getWidth() * mMatrixValues[0] + sourceBitmap.getHeight() * mMatrixValues[1] + mMatrixValues[2];


                float mMatrixY2 = sourceBitmap.getWidth() * mMatrixValues[3] + 0 * mMatrixValues[4] + mMatrixValues[5];
                float mMatrixY3 = sourceBitmap.getWidth() * mMatrixValues[3] + sourceBitmap.getHeight() * mMatrixValues[4] + mMatrixValues[5];

                float mMatrixX4 = 0 * mMatrixValues[0] + sourceBitmap.getHeight() * mMatrixValues[1] + mMatrixValues[2];
                float mMatrixY4 = 0 * mMatrixValues[3] + sourceBitmap.getHeight() * mMatrixValues[4] + mMatrixValues[5];

                mCorner[3] = mMatrixY3;
                mCorner[2] = mMatrixX3;
                mCorner[1] = mMatrixY4;
                mCorner[0] = mMatrixX4;

                mCorner[5] = mMatrixY2;
                mCorner[6] = mMatrixX1;
                mCorner[7] = mMatrixY1;
                mCorner[4] = mMatrixX2;

            }
        }

        return mCorner;
    }

    /**
     * Direction of the segment in degrees from atan2, within -180 to 180; y grows downward, so
     * (0,0) to (1,1) gives 45.
     */
    public float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * Rounds to whole degrees before comparing, so -89.6 rounds to -90, its absolute value 90
     * counts as a right angle, while 89.4 rounds to 89 and does not.
     */
    private boolean isRightAngle(float angle) {
        float mValue = Math.abs(Math.round(angle));
        return mValue == 0f || mValue == 90f || mValue == 180f || mValue == 270f || mValue == 360f;
    }

    /**
     * Midpoint of the top-left to bottom-right diagonal.
     */
    private float[] getMidPoint() {
        float[] mCorner = getCornerCoordinates();
        float[] points = new float[2];

        points[0] = (mCorner[6] + mCorner[2]) / 2;
        points[1] = (mCorner[7] + mCorner[3]) / 2;

        return points;
    }

    protected float distanceBetween(float x1, float y1, float x2, float y2) {
        float x = x1 - x2, y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * From API 16 on, a missing read permission triggers the request with code 101 instead of the
     * picker.
     */
    private void openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), requestStoragePermission);
                // The picker is not shown in that case; the editor stays open with its edits.
                return;
            }
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), requestPickImage);
    }

    /**
     * A picked image replaces only the background source: the photo in front is kept and the
     * square returns to SQUARE_MODE with radius 0. A RESULT_OK pick must carry data with a URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("resultCode ");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestPickImage) {

                String path = UriUtils.getPath(getActivity(), data.getData());
                displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                pickedBitmap = new BitmapLoader(getActivity()).loadBitmap(path, displayMetrics.widthPixels);
                sourceBitmap = pickedBitmap;
                squareView.loadSquare(0, false, frameWidth);
                squareView.invalidate();
            }
        }
    }


    /**
     * Callback type that receives a Bundle result; themeInterface holds one.
     */
    public interface OnResultListener {
        void onResult(Bundle bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Ends any text editing on the collage when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        collageView.stopEditing();
    }

    /**
     * Inner class, so it reads and writes the fragment's bitmaps and flags directly; its effect
     * methods replace the fragment's currentBitmap, and the scale detector it creates is stored in
     * the fragment's field.
     */
    class SquareView extends View {
        /**
         * ROW_MODE_ALT and COLUMN_MODE are fitMode values; NONE_MODE below is a displayMode value
         * and shares 0 with COLUMN_MODE.
         */
        public static final int ROW_MODE_ALT = 1;
        public static final int COLUMN_MODE = 0;
        private static final int MAX_EXPORT_SIZE = 2048;

        public static final int NONE_MODE = 0;
        private static final int NO_POINTER = -1;
        /**
         * Background square bitmap from BitmapCache, drawn with squareMatrix in SQUARE_MODE and
         * GRID_MODE and cropped by cropRect for the grid tiles.
         */
        Bitmap squareBitmap;
        BitmapCache squareBuilder;
        Paint bitmapPaint;
        Paint highlightPaint;
        Matrix squareMatrix;
        /**
         * On-screen square size in view pixels, set by updateViewSize.
         */
        int squareWidth, squareHeight;
        /**
         * View width and usable height that the square must fit in.
         */
        int containerSize;
        int containerHeight;
        float[] pointArray = new float[2];
        PointF centerPoint = new PointF();
        private int activePointerId = NO_POINTER;
        float bitmapWidth, bitmapHeight;
        int canvasHeight;
        private RectF boundsRect = new RectF();
        private RectF tempRect = new RectF();
        float[] touchPoint = new float[2];
        Matrix tempMatrix = new Matrix();
        float[] matrixValues = new float[9];
        float scaleFactor = 1f;
        /**
         * Radius used for the background square; loadSquare overwrites it with what BitmapCache
         * reports after each build.
         */
        private int blurRadius = 14;
        float touchX, touchY;
        Matrix imageMatrix;
        Matrix baseMatrix;
        Paint borderPaint;
        /**
         * Top-left of the square in the view, which centres it; e.g. a 1080 x 1080 square in a
         * 1080 x 1400 area gets offsetY 160.
         */
        int offsetX, offsetY;
        /**
         * True while a twist has locked the photo on a multiple of 90 degrees; onDraw then draws
         * the dashed guides, and lifting a finger clears it.
         */
        boolean snapped;
        Paint guidePaint = new Paint();
        Path mappedVertLine = new Path(), mappedHorizLine = new Path();
        Path horizLine, vertLine;
        private RotationGestureDetector rotationDetector;
        private float tileWidth = 120;
        private float tileHeight = 120;
        RectF[] tiles = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
        /**
         * The same array object as tiles, so setOverlayBitmap overwrites those rects; onDraw
         * recomputes them before drawing in GRID_MODE, but createResultBitmap uses whatever they
         * last hold.
         */
        RectF[] overlayArray = tiles;
        /**
         * Starts at 0, COLUMN_MODE, a square frame; toggleOrientation switches to a frame with the
         * photo's own aspect.
         */
        int fitMode;
        int tileCount = 4;
        /**
         * Twist angle already applied during the current gesture; reset to 0 when a finger lifts.
         */
        float currentAngle = 0;
        /**
         * Snap window in degrees for the twist gesture.
         */
        float snapThreshold = 4;

        Rect cropRect = new Rect();
        /**
         * Applies each change of the gesture angle as a rotation about the photo centre, snapping
         * the result to 0, ±90 or 180 when it would land within 4 degrees of one.
         */
        private RotationGestureDetector.RotationListener rotationListener = new RotationGestureDetector.RotationListener() {
            @Override
            public void onRotation(RotationGestureDetector rotationDetector) {
                float mAngle = rotationDetector.getAngle();
                float rotation = getRotation(imageMatrix);

                // Already on a right angle and the twist is under 4 degrees past the last applied
                // angle: nothing moves and currentAngle stays, so the photo holds until the
                // fingers turn further.
                if ((rotation == 0f || rotation == 90f || rotation == 180f || rotation == -180f || rotation == -90f)
                        && Math.abs(currentAngle - mAngle) < snapThreshold) {
                    snapped = true;

                } else {
                    // Predicted rotation after this step is rotation - currentAngle + mAngle; near
                    // a target, mAngle is adjusted to land on it. Example: rotation 87,
                    // currentAngle 5, mAngle 7 predict 89, so mAngle becomes 90 + 5 - 87 = 8 and
                    // the post-rotate of 5 - 8 = -3 brings the reading to 90.
                    if (Math.abs((rotation - currentAngle + mAngle) - 0f) < snapThreshold) {
                        mAngle = currentAngle - rotation;
                        snapped = true;
                    } else if (Math.abs(90f - (rotation - currentAngle + mAngle)) < snapThreshold) {
                        mAngle = 90f + currentAngle - rotation;
                        snapped = true;
                    } else if (Math.abs(180f - (rotation - currentAngle + mAngle)) < snapThreshold) {
                        mAngle = 180f + currentAngle - rotation;
                        snapped = true;
                    } else if (Math.abs(-180f - (rotation - currentAngle + mAngle)) < snapThreshold) {
                        mAngle = -180f + currentAngle - rotation;
                        snapped = true;
                    } else if (Math.abs(-90f - (rotation - currentAngle + mAngle)) < snapThreshold) {
                        mAngle = -90f + currentAngle - rotation;
                        snapped = true;
                    } else {
                        snapped = false;
                    }


                    PointF center = getCenterPoint();
                    imageMatrix.postRotate(currentAngle - mAngle, center.x, center.y);

                    currentAngle = mAngle;

                    invalidate();
                }
            }
        };

        /**
         * Needs currentBitmap set, since the photo size is read from it; the guide stroke and dash
         * length follow the width, e.g. 1080 / 120 = 9 px.
         */
        public SquareView(Context context, int viewWidth, int viewHeight) {
            super(context);
            containerSize = viewWidth;
            containerHeight = (int) (viewHeight - maxMemoryRatio);
            canvasHeight = viewHeight;
            bitmapPaint = new Paint();
            imageMatrix = new Matrix();
            baseMatrix = new Matrix();
            bitmapPaint.setColor(Color.WHITE);
            // Initial square side, replaced when updateViewSize recomputes it from the stored
            // sizes.
            squareWidth = squareHeight = Math.min(viewWidth, viewHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmapWidth = currentBitmap.getWidth();
            bitmapHeight = currentBitmap.getHeight();

            Log.d("bitmapWidth ", " " + bitmapWidth + "__" + bitmapHeight);
            boundsRect.set(0, 0, bitmapWidth, bitmapHeight);
            float mStroke = containerSize / 120f;
            if (mStroke <= 0) {
                mStroke = 5f;
            }

            guidePaint.setStrokeWidth(mStroke);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{mStroke, mStroke}, 0));
            vertLine = new Path();
            horizLine = new Path();
            updateViewSize();

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            rotationDetector = new RotationGestureDetector(rotationListener);

            borderPaint = new Paint();
            borderPaint.setColor(Color.WHITE);

            highlightPaint = new Paint();
            highlightPaint.setColor(Color.YELLOW);
            highlightPaint.setStrokeWidth(20f);

            squareMatrix = new Matrix();

            overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlayPaint.setColor(Color.WHITE);
            guidePaint.setColor(Color.WHITE);
            guidePaint.setStyle(Paint.Style.STROKE);

            updateGuideLines();

        }

        public SquareView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void toggleOrientation() {
            fitMode = (fitMode == COLUMN_MODE) ? ROW_MODE_ALT : COLUMN_MODE;
            updateViewSize();
        }

        /**
         * Sizes and centres the square, then fits the photo inside it keeping its aspect. Example:
         * 1080 x 1080 area, COLUMN_MODE and a 2000 x 1000 photo give a 1080 square, scale 0.54 and
         * a 1080 x 540 photo with dy 270. In ROW_MODE_ALT the square itself becomes 1080 x 540 at
         * offsetY 270 and the photo fills it.
         */
        public void updateViewSize() {
            if (fitMode == COLUMN_MODE) {
                squareWidth = squareHeight = Math.min(containerSize, containerHeight);
            } else if (fitMode == ROW_MODE_ALT) {
                float scale = Math.min(containerSize / bitmapWidth, containerHeight / bitmapHeight);
                squareWidth = (int) (bitmapWidth * scale);
                squareHeight = (int) (bitmapHeight * scale);
            }
            offsetX = Math.abs(containerSize - squareWidth) / 2;
            Log.d("setViewSize ", " " + offsetX + "__" + containerSize + "___" + squareWidth);
            offsetY = (int) (bottomOffset + Math.abs(containerHeight - squareHeight) / 2);
            Log.d("setViewSize ", " 11111111 " + offsetY + "__" + containerHeight + "___" + squareHeight + "__" + bottomOffset);
            float scale = Math.min((float) squareWidth / bitmapWidth, (float) squareHeight / bitmapHeight);
            float dx = offsetX + (squareWidth - bitmapWidth * scale) / 2;
            float dy = offsetY + (squareHeight - bitmapHeight * scale) / 2;
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(dx, dy);
            updateGuideLines();
            // The background square is re-centred and its grid crop recomputed for the new size.
            if (squareBitmap != null && !squareBitmap.isRecycled()) {
                centerMatrix(squareMatrix, squareBitmap.getWidth(), squareBitmap.getHeight());
                fillRect(squareBitmap.getWidth(), squareBitmap.getHeight());
            }

            invalidate();
        }

        /**
         * With isReset the photo returns to baseBitmap. Otherwise tileCount copies of the given
         * image are drawn into a same-size bitmap, each inset further from all sides and the
         * smallest last, and the result replaces currentBitmap.
         */
        public void setOverlayBitmap(Bitmap overlayBitmap, boolean isReset) {
            if (isReset) {
                restoreOriginal();
            } else {
                Bitmap bitmap = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvasOverlay = new Canvas(bitmap);
                // The step ends up as squareWidth / 24, with integer division in the first part;
                // e.g. a 1080 square gives 270 / 6 = 45, so four copies are inset 0, 45, 90 and
                // 135 px in bitmap space.
                float widthSquare = squareWidth / 4, heightSquare = squareHeight / 4;
                Paint overlayPaint = new Paint();
                overlayPaint.setColor(Color.TRANSPARENT);
                overlayPaint.setAntiAlias(true);
                canvasOverlay.drawRect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight(), overlayPaint);

                RectF canvasMask = new RectF();
                canvasMask.set(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
                widthSquare = widthSquare / 6;
                heightSquare = heightSquare / 6;
                for (int i = 0; i < tileCount; i++) {
                    float x = i * widthSquare;
                    float y = i * heightSquare;
                    float right = overlayBitmap.getWidth() - (i) * widthSquare;
                    float bottom = overlayBitmap.getHeight() - (i) * heightSquare;
                    overlayArray[i].set(x, y, right, bottom);
                    DebugLog.log("overlayArray " + overlayArray[i]);
                }
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    for (int i = 0; i < tileCount; i++) {
                        canvasOverlay.drawBitmap(overlayBitmap, null, overlayArray[i], new Paint());
                    }
                }
                currentBitmap = bitmap;
                postInvalidate();
            }


        }

        // Guide lines through the middle of the bitmap, extended past its edges.
        private void updateGuideLines() {
            vertLine.reset();
            horizLine.reset();
            // In bitmap coordinates: a 1000 x 800 bitmap gets a vertical line at x 500 from y -160
            // to 960; onDraw maps the lines through imageMatrix.
            vertLine.moveTo(bitmapWidth / 2, -bitmapHeight / 5);
            vertLine.lineTo(bitmapWidth / 2, bitmapHeight * 6 / 5);
            horizLine.moveTo(-bitmapWidth / 5, bitmapHeight / 2);
            horizLine.lineTo(bitmapWidth * 6 / 5, bitmapHeight / 2);
        }

        /**
         * Fill of the square in NONE_MODE: a plain colour, or a repeating pattern shader.
         */
        Paint overlayPaint;

        /**
         * Draw order: square fill (NONE_MODE), background square and grid tiles, photo, frame,
         * overlay image, snap guides, and last four white bands that cover everything outside the
         * square.
         */
        @Override
        public void onDraw(Canvas canvas) {
            tileWidth = squareWidth / 4;
            tileHeight = squareHeight / 4;

            if (displayMode == NONE_MODE) {
                canvas.drawRect(offsetX, offsetY, (offsetX + squareWidth), (offsetY + squareHeight), overlayPaint);
            }

            Log.d("aaaaaaaa ", " " + offsetX + "__" + offsetY + "__" + tileWidth + "___" + tileHeight + "__" + squareWidth + "___" + squareHeight);
            if (displayMode == GRID_MODE) {
                // Each grid tile is inset by a further step: with a 1080 square, tileWidth 270 and
                // four tiles, the step is 54, so tile i is inset 54, 108, 162, 216 px.
                float dx = tileWidth / (tileCount + 1);
                float dy = tileHeight / (tileCount + 1);
                for (int i = 0; i < tileCount; i++) {
                    float l = offsetX + (i + 1) * dx;
                    float t = offsetY + (i + 1) * dy;
                    float r = offsetX + squareWidth - (i + 1) * dx;
                    float b = offsetY + squareHeight - (i + 1) * dy;
                    tiles[i].set(l, t, r, b);

                }
            }

            if (squareBitmap != null && !squareBitmap.isRecycled() && (displayMode == SQUARE_MODE || displayMode == GRID_MODE)) {
                canvas.drawBitmap(squareBitmap, squareMatrix, bitmapPaint);
                if (displayMode == GRID_MODE) {
                    for (int i = 0; i < tileCount; i++) {
                        canvas.drawBitmap(squareBitmap, cropRect, tiles[i], bitmapPaint);
                    }
                }
            }
            // imageMatrix carries every drag, pinch, twist and applyTransform change to the photo.
            canvas.drawBitmap(currentBitmap, imageMatrix, bitmapPaint);
            if (hasBorder) {
                DebugLog.log("onItemSFrameClick  ", "2222222  ");
                canvas.drawBitmap(borderBitmap, imageMatrix, bitmapPaint);
            }


            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                canvas.drawBitmap(overlayBitmap, imageMatrix, bitmapPaint);
            }
            if (snapped) {
                vertLine.transform(imageMatrix, mappedVertLine);
                horizLine.transform(imageMatrix, mappedHorizLine);
                canvas.drawPath(mappedVertLine, guidePaint);
                canvas.drawPath(mappedHorizLine, guidePaint);
            }

            // White bands above, below, left and right of the square hide photo and tiles dragged
            // past its edges; the export does not draw them and crops to the square instead.
            canvas.drawRect(0, 0, containerSize, offsetY, borderPaint);
            canvas.drawRect(offsetX, offsetY + squareHeight, containerSize, canvasHeight, borderPaint);
            canvas.drawRect(0, 0, offsetX, canvasHeight, borderPaint);
            canvas.drawRect(offsetX + squareWidth, offsetY, containerSize, canvasHeight, borderPaint);


        }


        /**
         * Renders the square alone at export size, on the calling thread. ratio maps the on-screen
         * square to the longest side SizeUtils.limit returns for MAX_EXPORT_SIZE. Example: if that
         * is 2048 and the square is 1080, ratio ≈ 1.896 and the output is 2048x2048. The canvas
         * matrix translates by the square's offset first and scales second, so the square's
         * top-left lands at (0, 0). A side that rounds to 0 or below falls back to its on-screen
         * size.
         */
        private Bitmap createResultBitmap() {
            // The antialias flag stays on afterwards for on-screen drawing as well.
            bitmapPaint.setAntiAlias(true);
            float ratio = SizeUtils.limit(MAX_EXPORT_SIZE) / (float) Math.max(squareHeight, squareWidth);
            int newBtmWidth = (int) (squareWidth * ratio);
            int newBtmHeight = (int) (squareHeight * ratio);
            Bitmap bitmap = Bitmap.createBitmap(newBtmWidth <= 0 ? squareWidth : newBtmWidth, newBtmHeight <= 0 ? squareHeight : newBtmHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postScale(ratio, ratio);
            canvas.setMatrix(matrix);
            if (displayMode == NONE_MODE) {
                canvas.drawRect(offsetX, offsetY, (offsetX + squareWidth), (offsetY + squareHeight), overlayPaint);
            }

            if (squareBitmap != null && !squareBitmap.isRecycled() && (displayMode == SQUARE_MODE || displayMode == GRID_MODE)) {
                canvas.drawBitmap(squareBitmap, squareMatrix, bitmapPaint);
                if (displayMode == GRID_MODE) {
                    for (int i = 0; i < tileCount; i++) {
                        canvas.drawBitmap(squareBitmap, cropRect, tiles[i], bitmapPaint);
                    }
                }
            }
            canvas.drawBitmap(currentBitmap, imageMatrix, bitmapPaint);
            // The export draws the frame whenever borderBitmap exists, without checking hasBorder.
            if (borderBitmap != null && !borderBitmap.isRecycled()) {

                canvas.drawBitmap(borderBitmap, imageMatrix, bitmapPaint);
            }

            DebugLog.log("newBtmWidth " + squareWidth);
            // Collage items are scaled by squareWidth / collage width and drawn after the photo
            // and frame, on top of everything else.
            collectItems(squareWidth);
            TextPaint mDrawPaint = new TextPaint();
            for (int i = 0; i < stickerItems.size(); i++) {
                bitmapPaint.setAlpha(stickerItems.get(i).getAlpha());
                canvas.drawBitmap(stickerItems.get(i).getBitmap(), stickerItems.get(i).getMatrix(), bitmapPaint);
            }
            // bitmapPaint also draws the photo on screen, so it goes back to opaque.
            bitmapPaint.setAlpha(255);
            // Text layers take colour, typeface and shader from their item's paint, copied into a
            // fresh TextPaint.
            for (int i = 0; i < filterItems.size(); i++) {
                mDrawPaint.setColor(filterItems.get(i).getPaint().getColor());
                mDrawPaint.setTypeface(filterItems.get(i).getPaint().getTypeface());
                mDrawPaint.setShader(filterItems.get(i).getPaint().getShader());
                canvas.drawBitmap(filterItems.get(i).getBitmap(), filterItems.get(i).getMatrix(), mDrawPaint);

            }

            return bitmap;
        }

        Bitmap patternBitmap;

        /**
         * -1 resets the fill to plain white; any other id is decoded as a repeating pattern, and a
         * failed decode keeps the previous shader.
         */
        void setPatternResource(int resId) {
            if (overlayPaint == null) {
                overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                overlayPaint.setColor(Color.WHITE);
            }
            if (resId == -1) {
                overlayPaint.setShader(null);
                overlayPaint.setColor(Color.WHITE);
                postInvalidate();
            } else {
                patternBitmap = BitmapFactory.decodeResource(getResources(), resId);
                if (patternBitmap != null) {
                    overlayPaint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                }
                postInvalidate();
            }
        }


        /**
         * Both lists are rebuilt from scratch on every export. Each sticker layer takes its own
         * sticker's opacity, as the screen shows it.
         */
        private void collectItems(int newBtmWidth) {
            ItemList mListItem = collageView.getListItem();
            currentSticker = new StickerItem(collageView);
            if (!filterItems.isEmpty()) {
                filterItems.clear();
            }
            if (!stickerItems.isEmpty()) {
                stickerItems.clear();
            }
            for (int i = 0; i < mListItem.size(); i++) {
                BaseItem baseItem = mListItem.get(i);

                if (baseItem instanceof StickerItem) {
                    // Each sticker keeps its bitmap and opacity, with its matrix scaled for the
                    // export.
                    stickerItems.add(new StickerLayer(baseItem.getBitmap(), scaleMatrix(baseItem.getMatrix(), getScaleRatio(newBtmWidth)), ((StickerItem) baseItem).getOpacity()));
                } else if (baseItem instanceof TextItem) {
                    filterItems.add(new TextLayer(baseItem.getBitmap(), scaleMatrix(baseItem.getMatrix(), getScaleRatio(newBtmWidth)), ((TextItem) baseItem).getPaint()));

                }

            }
        }

        /**
         * Returns a matrix equal to scaling the output of matrix by f about the origin: preScale
         * scales the input, and the extra translation multiplies the offset by f. Example:
         * translation (100, 50) and f = 2 place the item's origin at (200, 100).
         */
        private Matrix scaleMatrix(Matrix matrix, float f) {
            Matrix newMatrix = new Matrix(matrix);
            float[] value = new float[9];
            matrix.getValues(value);
            float left = value[2], top = value[5];
            newMatrix.preScale(f, f);
            Matrix mat = new Matrix();
            mat.setTranslate(left * f - left, top * f - top);

            newMatrix.postConcat(mat);
            return newMatrix;
        }

        /**
         * Export width over collage width; e.g. 1080 over 1080 gives 1.0, leaving item matrices
         * unchanged.
         */
        private float getScaleRatio(int newBtmWidth) {


            return (float) newBtmWidth * 1f / collageView.getWidth();
        }

        /**
         * resId -1 resets to white; any other value uses the bitmap as a repeating pattern. A null
         * or recycled bitmap changes nothing and does not redraw.
         */
        void setPatternBitmap(int resId, Bitmap bitmap) {
            if (overlayPaint == null) {
                overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                overlayPaint.setColor(Color.WHITE);
            }
            if (resId == -1) {
                overlayPaint.setShader(null);
                overlayPaint.setColor(Color.WHITE);
                postInvalidate();
            } else {
                if (bitmap != null && !bitmap.isRecycled()) {
                    overlayPaint.setAntiAlias(true);
                    patternBitmap = bitmap;
                    overlayPaint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    postInvalidate();
                }
            }
        }

        /**
         * The shader is cleared so the colour shows instead of a pattern.
         */
        void setFillColor(int color) {
            if (overlayPaint == null) {
                overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            overlayPaint.setShader(null);
            overlayPaint.setColor(color);
            postInvalidate();
        }


        /**
         * isReset returns the photo to baseBitmap; otherwise an edge fade of width amount is
         * applied to currentBitmap, whose result replaces it.
         */
        public void setSquareMode(int amount, boolean isReset) {
            if (isReset) {
                restoreOriginal();
            } else {
                currentBitmap = applyVignette(amount, currentBitmap);
                postInvalidate();

            }

        }

        /**
         * Draws the photo over white, then multiplies its alpha with four DST_IN gradients running
         * from transparent at each edge to opaque edgeSize px in. Example: width 1000 and edgeSize
         * 200 fade x 0 to 200 and 800 to 1000; corners get two passes and fade faster. A null or
         * recycled input is returned as is.
         */
        private Bitmap applyVignette(int edgeSize, Bitmap bitmap) {
            Bitmap result;
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    // Out of memory, the allocation is retried at half size, then at quarter
                    // size. The third attempt is not caught.
                    result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    try {
                        result = Bitmap.createBitmap(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e2) {
                        result = Bitmap.createBitmap(bitmap.getWidth() / 4, bitmap.getHeight() / 4, Bitmap.Config.ARGB_8888);
                    }
                }
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Painted white first, so transparent areas of the photo come out white before the
                // fade.
                canvas.drawRect(rect, paint);
                canvas.drawBitmap(bitmap, null, rect, paint);
                // fade each edge out to transparent
                Paint fadePaint = new Paint();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                fadePaint.setShader(new LinearGradient(0, 0, edgeSize, 0, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
                fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRect(0, 0, edgeSize, height, fadePaint);
                fadePaint.setShader(new LinearGradient(width - edgeSize, 0, width, 0, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
                canvas.drawRect(width - edgeSize, 0, width, height, fadePaint);
                fadePaint.setShader(new LinearGradient(0, 0, 0, edgeSize, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, width, edgeSize, fadePaint);
                fadePaint.setShader(new LinearGradient(0, height - edgeSize, 0, height, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
                canvas.drawRect(0, height - edgeSize, width, height, fadePaint);
            } else {
                result = bitmap;
            }
            return result;
        }

        /**
         * amount > 0 without reset replaces currentBitmap with a same-size image holding the photo
         * shrunk by amount px on each side over a shadowed white rectangle; amount 0 or isReset
         * restores baseBitmap. If currentBitmap is null or recycled, the previous blurredBitmap is
         * used.
         */
        public void applyBlur(int amount, boolean isReset) {
            if (amount > 0 && !isReset) {
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    blurredBitmap = createRoundRect(currentBitmap.getWidth(), currentBitmap.getHeight(), 0, amount, 0, 0, Color.DKGRAY, Color.WHITE);
                }
                currentBitmap = blurredBitmap;
                postInvalidate();

            } else {
                restoreOriginal();
            }
        }

        /**
         * baseBitmap is the fragment's effect-free photo, so any reset drops every effect at once;
         * callers reapply the ones that should stay.
         */
        private void restoreOriginal() {
            currentBitmap = baseBitmap;
            postInvalidate();
        }

        /**
         * The rectangle is inset by boxBlur on every side and, for either sign of an offset, by
         * its absolute value again on both sides, e.g. width 1000, boxBlur 15 and offsetX -5 give
         * left 20 and right 980. The shadow layer is skipped in the layout editor preview.
         */
        private Bitmap createRoundRect(int width, int height, float cornerSize, float boxBlur, float offsetX, float offsetY, int shadowColor, int fillColor) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            RectF rect = new RectF(boxBlur, boxBlur, width - boxBlur, height - boxBlur);

            if (offsetY > 0) {
                rect.top += offsetY;
                rect.bottom -= offsetY;
            } else if (offsetY < 0) {
                rect.top += Math.abs(offsetY);
                rect.bottom -= Math.abs(offsetY);
            }

            if (offsetX > 0) {
                rect.left += offsetX;
                rect.right -= offsetX;
            } else if (offsetX < 0) {
                rect.left += Math.abs(offsetX);
                rect.right -= Math.abs(offsetX);
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);

            if (!isInEditMode()) {
                paint.setShadowLayer(boxBlur, offsetX, offsetY, shadowColor);
            }

            canvas.drawRoundRect(rect, cornerSize, cornerSize, paint);
            // The photo is scaled into the same rectangle with the shadowed paint.
            canvas.drawBitmap(currentBitmap, null, rect, paint);

            return bitmap;
        }


        /**
         * NONE_MODE shows only the fill, SQUARE_MODE the background square, GRID_MODE the square
         * plus nested tiles.
         */
        int displayMode = NONE_MODE;

        public static final int SQUARE_MODE = 1;
        public static final int GRID_MODE = 2;

        /**
         * Builds the background square from sourceBitmap with the given radius and frame width;
         * isReset selects GRID_MODE, otherwise SQUARE_MODE. The result is scaled to cover the
         * square and its tile crop recomputed; if BitmapCache returns null the mode still changes
         * but nothing is redrawn here.
         */
        public void loadSquare(int radius, boolean isReset, int frameWidth) {
            if (squareBuilder == null) {
                squareBuilder = new BitmapCache();
            }
            if (isReset) {
                displayMode = GRID_MODE;
            } else {
                displayMode = SQUARE_MODE;
            }

            squareBitmap = squareBuilder.blur(sourceBitmap, radius, frameWidth);
            DebugLog.log("mBitmapSquare " + String.valueOf(sourceBitmap) + "___ " + squareBitmap);
            blurRadius = squareBuilder.getLastRadius();
            if (squareBitmap != null) {
                centerMatrix(squareMatrix, squareBitmap.getWidth(), squareBitmap.getHeight());
                fitRect(squareBitmap.getWidth(), squareBitmap.getHeight());
                postInvalidate();
            }
        }

        public static final int ROW_MODE = -1;

        /**
         * Centred crop of the square bitmap for the tiles. With both factors at 1, an 800 x 600
         * bitmap fails 800 < 600, so the crop is 600 x 600 at (100, 0). The parameters hide the
         * fields of the same name.
         */
        void fitRect(float squareWidth, float squareHeight) {
            float width, height;
            if (scaleX * squareWidth / scaleY < squareHeight) {
                height = scaleX * squareWidth / scaleY;
                width = squareWidth;
            } else {
                width = scaleY * squareHeight / scaleX;
                height = squareHeight;
            }

            int x, y;
            x = (int) ((squareWidth - width) / 2);
            y = (int) ((squareHeight - height) / 2);
            cropRect.set(x, y, (int) (x + width), (int) (y + height));
        }

        /**
         * COLUMN_MODE takes a centred square crop; otherwise the crop matches the photo's aspect.
         * Example: a 2000 x 1000 photo (ratio 2) over an 800 x 800 square bitmap fails 2 < 1, so
         * the height is 400 and the crop is (0, 200, 800, 600).
         */
        void fillRect(float squareWidth, float squareHeight) {
            int x, y, r, b;
            if (fitMode == COLUMN_MODE) {
                float size = Math.min(squareWidth, squareHeight);
                x = (int) ((squareWidth - size) / 2);
                y = (int) ((squareHeight - size) / 2);
                r = (int) (x + size);
                b = (int) (y + size);
            } else {
                float bitmapRatio = bitmapWidth / bitmapHeight;
                float squareRatio = squareWidth / squareHeight;
                if (bitmapRatio < squareRatio) {
                    float width = bitmapRatio * squareHeight;
                    x = (int) ((squareWidth - width) / 2);
                    y = 0;
                    r = (int) (x + width);
                    b = (int) squareHeight;
                } else {
                    float height = squareWidth / bitmapRatio;
                    x = 0;
                    y = (int) ((squareHeight - height) / 2);
                    r = (int) squareWidth;
                    b = (int) (y + height);
                }
            }
            cropRect.set(x, y, r, b);
        }

        /**
         * Crops the photo in bitmap pixels, clamping right and bottom to its size; an empty result
         * changes nothing. The old bitmap is recycled when a new one was made, then the square and
         * guides are resized and the photo fitted again.
         */
        public void cropBitmap(int l, int t, int r, int b) {
            Bitmap sourceBitmap = currentBitmap;
            if (r > bitmapWidth) {
                r = (int) bitmapWidth;
            }
            if (b > bitmapHeight) {
                b = (int) bitmapHeight;
            }
            if (r - l <= 0 || b - t <= 0) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                currentBitmap = BitmapCache.cropRegion(sourceBitmap, l, t, r - l, b - t, false);
            } else {
                currentBitmap = Bitmap.createBitmap(sourceBitmap, l, t, r - l, b - t);
            }
            if (sourceBitmap != currentBitmap) {
                sourceBitmap.recycle();
            }
            bitmapHeight = currentBitmap.getHeight();
            bitmapWidth = currentBitmap.getWidth();
            boundsRect.set(0, 0, bitmapWidth, bitmapHeight);
            updateViewSize();
            updateGuideLines();
            applyTransform(0);
        }


        /**
         * Modes: 0 fits the photo inside the square, 1 covers it, 2 and 3 rotate by +90 and -90,
         * and 4 and 5 mirror horizontally and vertically, all about the photo's current centre;
         * other values only redraw.
         */
        public void applyTransform(int mode) {
            PointF centerPoint = getCenterPoint();
            if (mode == 0) {
                imageMatrix.reset();
                float scale = Math.min((float) squareWidth / bitmapWidth, (float) squareHeight / bitmapHeight);
                float dx = offsetX + (squareWidth - bitmapWidth * scale) / 2;
                float dy = offsetY + (squareHeight - bitmapHeight * scale) / 2;
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate(dx, dy);
            } else if (mode == 1) {
                centerMatrix(imageMatrix, bitmapWidth, bitmapHeight);
            } else if (mode == 3) {
                imageMatrix.postRotate(-90f, centerPoint.x, centerPoint.y);
            } else if (mode == 2) {
                imageMatrix.postRotate(90f, centerPoint.x, centerPoint.y);
            } else if (mode == 4) {
                imageMatrix.postScale(-1f, 1f, centerPoint.x, centerPoint.y);
            } else if (mode == 5) {
                imageMatrix.postScale(1f, -1f, centerPoint.x, centerPoint.y);
            }
            postInvalidate();
        }


        /**
         * Cover fit: the larger scale fills the square and overflows one side. Example: a 1080
         * square and a 2000 x 1000 bitmap give max(0.54, 1.08) = 1.08, so 2160 x 1080 with dx -540
         * from offsetX.
         */
        void centerMatrix(Matrix m, float w, float h) {
            m.reset();
            float scale = Math.max((float) squareWidth / w, (float) squareHeight / h);
            float dx = offsetX + (squareWidth - w * scale) / 2;
            float dy = offsetY + (squareHeight - h * scale) / 2;
            Log.d("setMatrixCenter ", " " + dx + "__" + dy);
            m.postScale(scale, scale);
            m.postTranslate(dx, dy);
        }


        /**
         * One finger drags the photo, and the scale and rotation detectors receive every event
         * first.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Only the sticker, opacity and text menus block; other menus leave the previous
            // value, and an empty bottom bar unblocks.
            Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
            if (bottomFragment == null) {
                isTouchBlocked = false;
            } else if (bottomFragment instanceof StickerMenuFragment || bottomFragment instanceof StickerFragment || bottomFragment instanceof OpacityFragment || bottomFragment instanceof TextEditFragment) {
                DebugLog.log("onTouchEvent " + bottomFragment + "__" + isTouchBlocked);
                isTouchBlocked = true;
            }

            if (!isTouchBlocked) {
                DebugLog.log("onTouchEvent ");
                scaleDetector.onTouchEvent(event);
                rotationDetector.onTouchEvent(event);

                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        float x = event.getX();
                        float y = event.getY();

                        if (containsPoint(x, y)) {
                            touchX = x;
                            touchY = y;
                            activePointerId = event.getPointerId(0);
                        } else {
                            // Returning false for a down outside the photo's box means the rest of
                            // that gesture is not delivered to this view.
                            return false;
                        }
                        break;
                    // When the dragging finger lifts, the drag continues with the other of the
                    // first two pointers, and the twist angle and snap reset.
                    case MotionEvent.ACTION_POINTER_UP:
                        snapped = false;
                        currentAngle = 0;
                        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == activePointerId) {
                            // Only index 0 or 1 is chosen, so with three fingers the replacement
                            // is one of the first two.
                            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            touchX = event.getX(newPointerIndex);
                            touchY = event.getY(newPointerIndex);
                            activePointerId = event.getPointerId(newPointerIndex);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        snapped = false;
                        activePointerId = NO_POINTER;
                        break;
                    case MotionEvent.ACTION_UP:
                        snapped = false;
                        activePointerId = NO_POINTER;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        try {
                            // If no pointer with activePointerId is present the lookup fails; the
                            // exception is printed and this move is skipped.
                            int pointerIndexMove = event.findPointerIndex(activePointerId);
                            float currX = event.getX(pointerIndexMove);
                            float currY = event.getY(pointerIndexMove);

                            // Moves the photo by the finger's change since the previous event.
                            imageMatrix.postTranslate(currX - touchX, currY - touchY);
                            touchX = currX;
                            touchY = currY;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                }

                postInvalidate();
            }
            return true;
        }

        /**
         * Photo centre in view coordinates. The same PointF is returned on every call, so a value
         * held by a caller changes with the next call.
         */
        PointF getCenterPoint() {
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (pointArray == null) {
                pointArray = new float[2];
            }
            float w, h;

            w = bitmapWidth;
            h = bitmapHeight;
            pointArray[0] = w / 2;
            pointArray[1] = h / 2;
            imageMatrix.mapPoints(pointArray);
            centerPoint.set(pointArray[0], pointArray[1]);
            return centerPoint;
        }


        /**
         * Tests against the axis-aligned box of the mapped photo, so for a rotated photo touches
         * near its corners but outside it still count.
         */
        public boolean containsPoint(float x, float y) {
            boundsRect.set(0, 0, bitmapWidth, bitmapHeight);
            touchPoint[0] = x;
            touchPoint[1] = y;

            imageMatrix.mapRect(boundsRect);
            return boundsRect.contains(x, y);
        }

        /**
         * The view's own overlay image drawn in onDraw; setOverlayBitmap's parameter of the same
         * name is a different value and writes to currentBitmap instead.
         */
        Bitmap overlayBitmap;


        /**
         * Scales about the photo centre, not the pinch focus, with each step's factor clamped to
         * 0.1 to 5; both branches do the same.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override

            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor = detector.getScaleFactor();

                if (detector.isInProgress()) {

                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    PointF centerPoint = getCenterPoint();

                    imageMatrix.postScale(scaleFactor, scaleFactor, centerPoint.x, centerPoint.y);
                    invalidate();

                } else {

                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    PointF center = getCenterPoint();


                    imageMatrix.postScale(scaleFactor, scaleFactor, center.x, center.y);
                    invalidate();

                }
                return true;
            }
        }


        /**
         * Rotation in whole degrees from atan2(MSKEW_X, MSCALE_X); postRotate(30) on an identity
         * matrix gives -30, since MSKEW_X holds -sin. Uniform scaling leaves it unchanged.
         */
        float getRotation(Matrix matrix) {
            matrix.getValues(matrixValues);
            return Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));

        }
    }


}
