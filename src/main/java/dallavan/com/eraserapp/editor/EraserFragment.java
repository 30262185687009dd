/*
 * Lets the user cut the background out of a photo and save the result at full resolution. A picked
 * image is scaled to the screen and edited with brush, lasso or color-fill gestures on a zoomable
 * view. onViewCreated builds three display-size bitmaps: scaledSource keeps the original,
 * baseBitmap holds edits too old to undo, and editBitmap is what the view shows. Each finished
 * gesture becomes one history entry spread over four parallel lists (path, mode, width, removed
 * pixels). Undo and redo move the newest entry between those lists and the undone lists, and
 * redrawAll rebuilds editBitmap by replaying every entry over baseBitmap. Done carries the erased
 * areas back onto sourceBitmap, and a SaveTask writes the PNG off the main thread before opening
 * BackgroundActivity.
 */
package dallavan.com.eraserapp.editor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dallavan.com.eraserapp.activity.BackgroundActivity;
import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.ads.DimenUtils;
import dallavan.com.eraserapp.ads.ImageStore;
import dallavan.com.eraserapp.custom.mobile.BrushView;
import dallavan.com.eraserapp.custom.mobile.TouchImageView;
import dallavan.com.eraserapp.editor.options.AutoOptionsFragment;
import dallavan.com.eraserapp.editor.options.EraserOptionsFragment;
import dallavan.com.eraserapp.image.BitmapLoader;
import dallavan.com.eraserapp.image.ColorEraser;
import dallavan.com.eraserapp.listener.EditorListener;
import dallavan.com.lib_scrapbook.customview.dialog.ConfirmDialog;
import dallavan.com.lib_scrapbook.customview.indicators.ProgressDialogs;

import com.editor.mediautil.helper.media.MediaHelper;

import go.android.eraserbaygron.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * Acts as its own listener for taps, touches, the option panels, the exit dialog and media
 * callbacks, so every callback works directly on the fields below.
 */
public class EraserFragment extends BaseFragment implements
        View.OnClickListener,
        View.OnTouchListener,
        EditorListener,
        EraserOptionsFragment.EraserOptionsListener,
        AutoOptionsFragment.AutoOptionsListener,
        ColorEraser.EraseListener,
        ConfirmDialog.ConfirmListener, MediaHelper.Callback {
    /**
     * Codes for the mode field and for history entries. MODE_PIXEL_REMOVE is the code pushHistory
     * stores for fill entries, whose effect is a list of pixels rather than a path. MODE_ERASE
     * also serves as touchState's "gesture being edited" value.
     */
    static final int MODE_PAN = 0, MODE_ERASE = 1, MODE_RESTORE = 2, MODE_FILL_SINGLE = 3,
            MODE_FILL_TOLERANCE = 4, MODE_PIXEL_REMOVE = 6,
            MODE_LASSO = 7;
    /**
     * Static, so these settings are shared by every instance. brushOffset is the screen distance
     * the brush point sits above the finger, and brushSize is the on-screen brush diameter.
     */
    public static int brushOffset;
    public static float brushSize;
    /**
     * Largest per-channel RGB difference for which isSimilarColor treats two colors as the same.
     */
    public static int tolerance = 25;
    /**
     * seedX and seedY hold the bitmap pixel of the last fill tap, so a tolerance change can run
     * the fill again from it.
     */
    private int seedY;
    /**
     * Width in bitmap pixels of the current stroke. It is fixed at touch-down from brushSize and
     * zoom, and stored with each entry.
     */
    private int strokeWidth;
    /**
     * Bitmap point where the current lasso began.
     */
    private int lassoStartY;
    private int seedX;
    /**
     * Compared with the raw touch action. Its value 0 equals MotionEvent.ACTION_DOWN, and undo,
     * redo and Done also check it.
     */
    private int idleState;
    /**
     * Cap on history entries; reaching it folds the oldest entry into baseBitmap.
     */
    private int maxHistory;
    /**
     * Current tool, one of the MODE_ constants. Pan is a separate flag and leaves this unchanged.
     */
    private int mode;
    private float density;
    /**
     * moveCount counts the moves of the current gesture up to moveThreshold; reaching it sets
     * moveLimitReached.
     */
    private int moveCount, moveThreshold;
    /**
     * Set to 1 (MODE_ERASE) while a single-finger gesture is being edited, 0 after it ends, and 5
     * once the image view has taken the gesture. Move and up events only edit when it is 1.
     */
    private int touchState;
    /**
     * Vertical screen shift of 66 dp that fill taps subtract instead of brushOffset.
     */
    private float toolbarOffset;
    private float touchY;
    private float touchX;
    /**
     * True after a fill tap that hit the bitmap, so a tolerance change has a seed to run again.
     */
    private boolean hasSelection;
    /**
     * Once set, the gesture keeps editing even if more fingers touch down.
     */
    private boolean moveLimitReached;
    /**
     * Tells runDelayedFill to undo the previous fill before filling again.
     */
    private boolean tolerancePending;
    /**
     * Set when some point of the current stroke reaches the bitmap; strokes that stay outside are
     * not recorded.
     */
    private boolean insideImage;
    private boolean panEnabled;
    /**
     * History entry i is strokePaths[i], strokeModes[i], strokeWidths[i] and changeHistory[i]. The
     * four lists are grown and shrunk together, with the newest entry last.
     */
    private Vector<Integer> strokeModes, strokeWidths;
    /**
     * Path of the gesture in progress, in bitmap coordinates. pushHistory hands it to the history
     * and starts a new one.
     */
    private Path currentPath;
    /**
     * Pixels a fill has made transparent, collected until pushHistory files them with the entry.
     */
    private Vector<Point> currentChanges;
    private ArrayList<Path> strokePaths;
    private ArrayList<Vector<Point>> changeHistory;
    private int lassoStartX;
    /**
     * Entries undone and waiting for redo, in the same parallel layout as the history. A new edit
     * clears them.
     */
    private ArrayList<Vector<Point>> undoneChanges;
    private ArrayList<Path> undonePaths;
    private Vector<Integer> undoneWidths, undoneModes;

    private ProgressBar progressBar;
    private DisplayMetrics displayMetrics;
    private String imagePath;
    private RelativeLayout layout;
    /**
     * sourceBitmap is the full-resolution picture; snapshot is the result built from it on Done.
     */
    private Bitmap sourceBitmap = null, snapshot;
    /**
     * Display-size copy of the original, or sourceBitmap itself when no scaling was needed.
     * Restore strokes, the green tint and undone fills read their pixels from it.
     */
    private Bitmap scaledSource;
    /**
     * The bitmap shown in the view, drawn on by every tool through editCanvas.
     */
    private Bitmap editBitmap = null;
    /**
     * Edits older than the history cap are burned into this bitmap, and redrawAll starts every
     * replay from it.
     */
    private Bitmap baseBitmap = null;
    private Canvas  editCanvas = null;
    private boolean  initialized = false;
    private BrushView brushView;
    private ArrayList<Point> pointBuffer = new ArrayList<Point>();
    private TouchImageView imageView;
    private boolean scaled;
    /**
     * screenWidth and canvasHeight bound the scaled image; initDisplayMetrics sets them.
     */
    private int screenWidth = 0;
    private int canvasHeight = 0;
    private Point screenSize;
    private LinearLayoutCompat undoButton, redoButton, doneButton, exitButton;
    /**
     * Points reported through onErased.
     */
    private ArrayList<Point> extraPoints = new ArrayList<Point>();
    private ImageView undoIcon, redoIcon;
    private ViewGroup footerView;
    private ViewGroup containerView, container;

    /**
     * The bundle becomes the fragment arguments; findViews reads the picked image path from it
     * under the PICK_IMAGE_PATH key.
     */
    public static EraserFragment newInstance(Bundle bundle) {
        EraserFragment eraserFragment = new EraserFragment();
        eraserFragment.setArguments(bundle);
        DebugLog.log("onViewCreated","eraser111111111");
        return eraserFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSetup() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the editor layout and tints the status bar with the toolbar color.
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        ImageStore.setStatusBarColor(getActivity(), getResources().getColor(R.color.color_toolbar));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log("onViewCreated","eraser");
        // The order matters. findViews binds the views and reads imagePath, and initPaths and
        // initState create the history lists that clearAll empties. initDisplayMetrics must fill
        // screenWidth and canvasHeight before initEditBitmaps scales the image.
        findViews();
        initPaths();
        initState();
        // When no file exists at the path, the bundled sample picture is edited instead.
        if (!loadSourceImage(imagePath)) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
        }
        initDisplayMetrics();
        initEditBitmaps();
        // The brush cursor starts at the screen center.
        setBrushCursor((float) (screenSize.x / 2), (float) (screenSize.y / 2));
    }

    /**
     * Rebuilds the display bitmaps from sourceBitmap after freeing any earlier ones. It then hooks
     * up touches, loads the footer menu and empties the history, so no entry refers to old pixels.
     */
    private void initEditBitmaps() {
        scaled = false;
        if(scaledSource != null && !scaledSource.isRecycled()){
            scaledSource.recycle();
            scaledSource = null;
        }
        if(editBitmap != null && !editBitmap.isRecycled()){
            editBitmap.recycle();
            editBitmap = null;
        }

        editCanvas = null;
        // scaleSource also sets scaled, which buildResultBitmap reads later.
        scaledSource = scaleSource(true);

        // baseBitmap starts as an editable copy of the original. editBitmap is a separate bitmap,
        // so drawing on the view never changes baseBitmap directly.
        baseBitmap = scaledSource.copy(Bitmap.Config.ARGB_8888, true);

       DebugLog.log("lastEiditedBitmap " + baseBitmap.getWidth()+"__"+baseBitmap.getHeight());

        editBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        editCanvas = new Canvas(editBitmap);
        editCanvas.drawBitmap(baseBitmap, 0, 0, null);
        imageView.setImageBitmap(editBitmap);

        imageView.setOnTouchListener(this);
        showFooterFragment();
        clearAll();
    }

    /**
     * Fits the picture to the canvas while keeping its aspect ratio. Wider-than-tall images are
     * sized to screenWidth; square and tall ones to canvasHeight. Example: 2000x1000 with
     * screenWidth 1080 gives 1080x540, scaleBy 0.54, and py = (540 - 1000*0.54)/2 = 0.
     */
    private Bitmap scaleSource(boolean overrideFlag) {
        float originalWidth = sourceBitmap.getWidth();
        float originalHeight = sourceBitmap.getHeight();
        Bitmap scaledBitmap = null;
        float scaledWidth, scaledHeight;
        if (originalWidth > originalHeight) {
            scaledWidth = screenWidth;
            scaledHeight = screenWidth * originalHeight / originalWidth;
        } else {
            scaledHeight = canvasHeight;
            scaledWidth = canvasHeight * originalWidth / originalHeight;
        }
        // Images are never enlarged. A 600x400 photo on a 1080-wide screen would need 1080x720, so
        // sourceBitmap itself is returned and scaled stays false.
        if (scaledWidth > originalWidth || scaledHeight > originalHeight) {
            scaledBitmap = sourceBitmap;
        } else {
            // Truncating to int can drop up to one pixel from each side.
            scaledBitmap = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.ARGB_8888);
            Canvas scaledCanvas = new Canvas(scaledBitmap);
            final float scaleBy = scaledWidth / originalWidth;
            Matrix transformationMatrix = new Matrix();
            float px = 0;
            float py = (scaledHeight - originalHeight * scaleBy) / 2;
            transformationMatrix.postTranslate(px, py);
            // preScale after postTranslate makes the matrix scale first and then shift down by py.
            // Because the height is proportional, py is zero apart from rounding.
            transformationMatrix.preScale(scaleBy, scaleBy);
            Paint paint = new Paint();
            // Filtering smooths the downscale.
            paint.setFilterBitmap(true);
            scaledCanvas.drawBitmap(sourceBitmap, transformationMatrix, paint);
            scaled = true;
        }
        return scaledBitmap;
    }


    /**
     * Returns false without touching sourceBitmap when no file exists at path. Otherwise it frees
     * the old bitmap and decodes the file through BitmapLoader, passing the screen width in
     * pixels.
     */
    public boolean loadSourceImage(String path) {
        boolean loaded = false;
        File loadFile = new File(path);

        if (loadFile.exists()) {

            if(sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            sourceBitmap = new BitmapLoader(getActivity().getApplicationContext()).loadBitmap(path, displayMetrics.widthPixels);

            DebugLog.log("originalBitmap " + sourceBitmap.getWidth()+"_"+sourceBitmap.getHeight());
            loaded = true;
        }
        return loaded;
    }

    /**
     * Must run first: every later step uses these views, and imagePath comes from the fragment
     * arguments here.
     */
    private void findViews() {

        containerView = getView().findViewById(R.id.container_view);
        footerView = getView().findViewById(R.id.menu_footer);
        brushView = getView().findViewById(R.id.imgBrush);
        imageView = getView().findViewById(R.id.imgTouchView);

        imagePath = getArguments().getString("com.dallavan.keys.PICK_IMAGE_PATH", null);

        DebugLog.log("initView " + imagePath);
        undoButton = getView().findViewById(R.id.btn_undo);
        redoButton = getView().findViewById(R.id.btn_redo);
        doneButton = getView().findViewById(R.id.btn_done);
        exitButton = getView().findViewById(R.id.btn_exit);

        undoIcon = getView().findViewById(R.id.img_undo);
        redoIcon = getView().findViewById(R.id.img_redo);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    public void showFooterFragment() {

        // Puts a new MenuFragment in the footer each time, with this fragment as its listener, so
        // the option panels report back here.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.menu_footer, MenuFragment.newInstance(this, this).setListener(this))
                .commit();
    }


    /**
     * canvasHeight is the screen height minus both footer heights. Example: a 2000-pixel screen
     * with footers of 150 and 130 pixels leaves 1720 for tall images.
     */
    private void initDisplayMetrics() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenSize = new Point();

        // density keeps its fraction, so 2.625 gives a toolbarOffset of 173.25 pixels.
        density = getResources().getDisplayMetrics().density;

        toolbarOffset = 66 * density;
        display.getSize(screenSize);

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;

        TypedValue typedValue = new TypedValue();
        canvasHeight = screenSize.y  - DimenUtils.getDimensionPixelSize(getActivity(), R.dimen.main_footer_height)- DimenUtils.getDimensionPixelSize(getActivity(), R.dimen.sbmain_footer_height);

        DebugLog.log("hhhhh " + canvasHeight);
    }


    /**
     *    draw single brush stroke
     */
    private void drawStroke() {
        // Draws the whole currentPath again on each move, not just the newest segment.
        Paint paint = new Paint();
        // Erasing paints transparent in SRC mode, which replaces pixels instead of blending, so
        // they are cleared.
        if (mode == MODE_ERASE) {
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (mode == MODE_RESTORE) {
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The shader maps scaledSource at bitmap coordinates, so a restore stroke paints the
            // original pixels back exactly where it passes. The shader supplies the colors.
            Shader shader = new BitmapShader(scaledSource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setColor(Color.RED);
            paint.setShader(shader);
        }

        // onTouch only calls this method in erase and restore modes.
        editCanvas.drawPath(currentPath, paint);
        imageView.invalidate();
    }

    /**
     *
     * Build result bitmap
     *
     */

    private void buildResultBitmap() {
        // The mask is carried to full size in two DST_OUT passes. cutBitmap starts opaque white at
        // the source size. Drawing editBitmap stretched over it removes the white wherever the
        // edit still has pixels, leaving white only where pixels were erased. Drawing cutBitmap
        // over a copy of sourceBitmap then clears exactly those areas, so kept areas keep their
        // full-resolution pixels.
        if (scaled) {
            Bitmap cutBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

            Canvas cutterCanvas = new Canvas(cutBitmap);

            Paint cutterPaint = new Paint();

            cutterPaint.setColor(Color.argb(255, 255, 255, 255));
            Rect src = new Rect(0, 0, editBitmap.getWidth(), editBitmap.getHeight());
            Rect target = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            cutterCanvas.drawRect(target, cutterPaint);

            cutterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // Stretching lines up because editBitmap has the source's aspect ratio; soft erase
            // edges become partial alpha in the result.
            cutterCanvas.drawBitmap(editBitmap, src, target, cutterPaint);

            snapshot = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas resultCanvas = new Canvas(snapshot);
            resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            Paint eraserPaint = new Paint();
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(cutBitmap, 0, 0, eraserPaint);
        } else {
            //if the image wasn't scaled down
            // When not scaled, editBitmap already has the source's size, so it is copied as is.
            snapshot = editBitmap.copy(editBitmap.getConfig(), true);
        }

    }

    /**
     * *
     * Cleanup when the view is destroyed
     */
    @Override
    public void onDestroyView() {
        // redrawAll(true) strips any restore tint while editCanvas still has a live bitmap, so it
        // must come before the recycles. The isRecycled check in recycleBitmap skips a bitmap
        // already freed through another field, as when scaledSource is sourceBitmap.
        redrawAll(true);
        recycleBitmap(baseBitmap);
        recycleBitmap(sourceBitmap);
        recycleBitmap(scaledSource);
        recycleBitmap(editBitmap);
        recycleBitmap(snapshot);
        super.onDestroyView();
    }

    private void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private String saveBitmapToFile(Bitmap resultBitmap) {
        // Always writes eraser.png in the external storage root, overwriting the previous save,
        // and returns its path, or null when writing failed. PNG is lossless, so quality 100 has
        // no effect.
        String fileName = Environment.getExternalStorageDirectory().toString() + "/eraser.png";
        File finalFile = new File(fileName);
        finalFile.getParentFile().mkdirs();

        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fileName);
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return fileName;
    }

    @Override
    public void setEraseMode() {
        // When leaving restore, mode is switched before redrawAll so the replay does not lay the
        // green tint back, which removes it from editBitmap. With no history entries the replay is
        // skipped.
        if (mode == EraserFragment.MODE_RESTORE) {
            mode = EraserFragment.MODE_ERASE;

            if (strokePaths.size() > 0) {
                redrawAll(false);
            }
        }

        imageView.setPan(false);
        panEnabled = false;
        mode = EraserFragment.MODE_ERASE;
        // brushView mode 1 is shared by erase and restore.
        brushView.setMode(1);
        brushView.invalidate();
    }

    @Override
    public void setFillMode() {

        // A fill seed survives only if tolerance fill was already active. Otherwise it is cleared,
        // so a tolerance change does not run a fill from before the switch.
        if (mode != EraserFragment.MODE_FILL_TOLERANCE) {
            hasSelection = false;
        }

        // Same tint removal as in setEraseMode, done before mode changes below.
        if (mode == EraserFragment.MODE_RESTORE) {
            mode = EraserFragment.MODE_FILL_TOLERANCE;
            redrawAll(false);
        }
        brushView.setMode(2);
        mode = EraserFragment.MODE_FILL_TOLERANCE;
        imageView.setPan(false);
        panEnabled = false;
        brushView.invalidate();
    }

    @Override
    public void setLassoMode() {
        // Same tint removal as in setEraseMode when coming from restore.
        if (mode == EraserFragment.MODE_RESTORE) {
            mode = EraserFragment.MODE_LASSO;
            redrawAll(false);
        }
        imageView.setPan(false);
        panEnabled = false;
        mode = EraserFragment.MODE_LASSO;
        brushView.setMode(3);
        brushView.invalidate();
    }

    @Override
    public void setRestoreMode() {

        // Entering restore composites a preview into editBitmap: the original, a green wash of
        // alpha 150 over it, then the current edit on top. Erased areas show the original tinted
        // green, and kept areas look unchanged. The tint lives in editBitmap itself, which is why
        // leaving restore and pressing Done rebuild it.
        if (mode != EraserFragment.MODE_RESTORE) {
            Bitmap transBitmap = editBitmap.copy(editBitmap.getConfig(), false);

            editCanvas.drawBitmap(scaledSource, 0, 0, null);

            editCanvas.drawColor(Color.argb(150, 0, 255, 20));

            editCanvas.drawBitmap(transBitmap, 0, 0, null);
        }

        imageView.setPan(false);
        panEnabled = false;
        mode = EraserFragment.MODE_RESTORE;
        brushView.setMode(1);
        brushView.invalidate();
    }

    @Override
    public void setPanMode() {
        // Only the pan flag changes. mode keeps its tool, so leaving pan resumes it, and meanwhile
        // onTouch passes every event to the image view.
        imageView.setPan(true);
        panEnabled = true;
        brushView.setMode(0);
        brushView.invalidate();
    }

    @Override
    public void resetEdits() {
        // Discards all history, including entries already folded into baseBitmap. It redraws the
        // original and replaces baseBitmap with a fresh copy, and both buttons dim because nothing
        // is left to undo or redo.
        clearAll();
        editCanvas.drawBitmap(scaledSource, 0, 0, null);

        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        baseBitmap = scaledSource.copy(scaledSource.getConfig(), true);
        imageView.invalidate();
        setRedoAlpha(.5f);
        setUndoAlpha(.5f);
        hasSelection = false;
    }


    /**
     * Empties the history and the undo stacks and dims both buttons. Pixels are left as they are,
     * so callers redraw themselves.
     */
    public void clearAll() {

        setUndoAlpha(.5f);
        setRedoAlpha(.5f);

        changeHistory.clear();
        undoneChanges.clear();

        strokePaths.clear();
        strokeWidths.clear();
        strokeModes.clear();

        undonePaths.clear();
        undoneWidths.clear();
        undoneModes.clear();
    }

    /**
     * Called when a new edit starts, because an entry made after an undo would leave the undone
     * entries unreachable in order.
     */
    public void clearRedoStacks() {
        setRedoAlpha(.5f);
        undoneChanges.clear();
        undonePaths.clear();
        undoneWidths.clear();
        undoneModes.clear();
    }

    @Override
    public void onBrushSizeChanged(int progress) {
        DebugLog.log("onSizeChange " + progress);
        // The slider value is offset by 20, so progress 0 gives a 20-pixel brush and progress 50
        // gives 70, the initial size.
        EraserFragment.brushSize = (20 + progress);
        updateBrushSize();

    }
    private void updateBrushSize() {
        brushView.radius = EraserFragment.brushSize / 2;
        brushView.invalidate();
    }

    @Override
    public void onBrushOffsetChanged(int progress) {
        EraserFragment.brushOffset = progress;
        updateBrushOffset();
    }

    private void updateBrushOffset() {
        // Shifts centerY only by the change: going from offset 250 to 300 adds 50, so the cursor
        // follows the new offset without a touch.
        brushView.centerY += EraserFragment.brushOffset - brushView.offset;
        brushView.offset = EraserFragment.brushOffset;
        brushView.invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Stays true except for actions the editing branch does not handle.
        boolean processed = true;

        touchX = event.getX();
        touchY = event.getY();

        int action = event.getAction();

        // single-finger editing; multi-touch or pan mode goes to the image view
        if (!panEnabled && (event.getPointerCount() == 1 || moveLimitReached)) {
            // idleState is 0, the ACTION_DOWN value, so this branch starts a gesture. The down
            // event also goes to the image view, which therefore sees the start of every gesture.
            if (action == idleState) {
                Log.d("action", " action_down");

                insideImage = false;
                imageView.onTouchEvent(event);

                // touchState 1 marks the gesture as editable for the moves that follow.
                touchState = EraserFragment.MODE_ERASE;
                moveCount = 0;
                moveLimitReached = false;

                // Only path tools start a path; fill tools act on lift.
                if (mode == MODE_ERASE || mode == MODE_RESTORE ||
                        mode == MODE_LASSO) {
                    startStroke((TouchImageView) v, editBitmap, event.getX(), event.getY());
                }

                if (mode == MODE_LASSO) {
                    brushView.startLasso(event.getX(), event.getY());
                }

                setBrushCursor(event.getX(), event.getY());

            } else if (action == MotionEvent.ACTION_MOVE) {
                Log.d("action", " action_move");

                // Moves after the image view has taken over (touchState 5) are ignored here.
                if (touchState == MODE_ERASE) {
                    touchX = event.getX();
                    touchY = event.getY();

                    if (mode == MODE_LASSO) {
                        Log.d("action", "Lasso");
                        brushView.addLassoPoint(event.getX(), event.getY());
                    }

                    setBrushCursor(touchX, touchY);

                    if (mode == MODE_ERASE || mode == MODE_RESTORE ||
                            mode == MODE_LASSO) {
                        Log.d("action", "xxxxx");
                        continueStroke((TouchImageView) v, editBitmap, touchX, touchY);
                        // While moving, the lasso only draws its outline in brushView; the bitmap
                        // changes once, on lift.
                        if (mode != MODE_LASSO) {
                            Log.d("action", "yyyyyy");
                            drawStroke();
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                Log.d("action", " 4");
                // Each tool acts on lift. Fill modes act at the lift point. Path tools act only if
                // the finger moved and the stroke reached the image, so a plain tap or a stroke
                // entirely outside records nothing.
                if (touchState == MODE_ERASE) {
                    if (mode == MODE_FILL_TOLERANCE) {
                        DebugLog.log("TOLERANCE " + EraserFragment.tolerance);
                        beginToleranceFill(event.getX(), event.getY());
                    } else if (mode == MODE_FILL_SINGLE) {
                        fillAtPoint(event.getX(), event.getY());
                    } else if (mode == MODE_ERASE || mode == MODE_RESTORE ||
                            mode == MODE_LASSO) {
                        if (moveCount > 0) {
                            if (mode == MODE_LASSO) {
                                Log.d("action", "zzzzzzz");
                                // The outline is cleared before the clip, leaving only the cut
                                // result on screen.
                                brushView.lassoPath.reset();
                                brushView.invalidate();
                                if (insideImage) {
                                    applyLassoClip();
                                }
                            }

                            if (insideImage) {
                                pushHistory();
                            }
                        }
                    }
                }
                // Resets for the next gesture, whatever the tool.
                moveLimitReached = false;
                moveCount = 0;
                touchState = 0;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                Log.d("action", " action_up");
                touchState = 0;
            } else {
                processed = false;
            }
        } else {
            // Reached on a second finger before moveThreshold moves, or in pan mode. A partly
            // drawn stroke was never pushed, so replaying history throws it away, and the gesture
            // goes to the image view. touchState 5 keeps the rest of this gesture from editing.
            DebugLog.log("action   " + panEnabled);
            if (moveCount > 0) {
                if (mode == EraserFragment.MODE_ERASE || mode == EraserFragment.MODE_RESTORE) {
                    redrawAll(false);
                    currentPath.reset();
                } else if (mode == EraserFragment.MODE_LASSO) {
                    brushView.lassoPath.reset();
                    brushView.invalidate();
                    currentPath.reset();
                }
                moveCount = 0;
            }
            imageView.onTouchEvent(event);
            touchState = 5;
        }
        return processed;
    }

    /**
     * Keeps only what lies inside the lasso. editBitmap is copied and cleared, then the path is
     * filled opaque with the Paint's default FILL style, which closes it. The copy is drawn back
     * with SRC_IN, keeping copy pixels only where the fill is, so everything outside the loop
     * becomes transparent.
     */
    private void applyLassoClip() {

        Bitmap dup = editBitmap.copy(editBitmap.getConfig(), true);
        Canvas temp = new Canvas(dup);
        temp.drawBitmap(editBitmap, 0, 0, null);

        editCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);

        editCanvas.drawPath(currentPath, maskPaint);

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        editCanvas.drawBitmap(dup, 0, 0, maskPaint);
        imageView.invalidate();
    }


    /**
     * Single-color fill: every pixel in the bitmap similar to the tapped one turns transparent,
     * connected or not. The tap is mapped like a stroke point but shifted by toolbarOffset rather
     * than brushOffset. Example: tap (540, 973.25) with toolbarOffset 173.25, no translation and
     * zoom 2 gives pixel (270, 400).
     */
    private void fillAtPoint(float x, float y) {
        hasSelection = false;
        float zoom = getZoom();
        y -= toolbarOffset;
        PointF p = getTranslation();

        int realX = (int) ((x - p.x) / zoom);
        int realY = (int) ((y - p.y) / zoom);

        // Taps outside the bitmap, or on an already transparent pixel, change nothing and leave
        // hasSelection false.
        if (realX >= 0 && realX < editBitmap.getWidth() && realY >= 0 && realY < editBitmap.getHeight()) {

            if (editBitmap.getPixel(realX, realY) == Color.TRANSPARENT) {
                //already transparent
            } else {
                seedX = realX;
                seedY = realY;
                replaceColor(editBitmap, editBitmap.getPixel(realX, realY), Color.TRANSPARENT);
                // Only a fill that changed pixels becomes a history entry; its empty currentPath
                // keeps the parallel lists aligned.
                if (currentChanges.size() != 0) {
                    hasSelection = true;
                    if (undonePaths.size() > 0) {
                        clearRedoStacks();
                    }
                    pushHistory();
                }
            }
        }
    }

    /**
     * Files the gesture in progress as the newest entry and starts a fresh currentPath and
     * currentChanges, so the stored objects are no longer extended.
     */
    private void pushHistory() {

        // At the cap the oldest entry is drawn into baseBitmap before it is dropped. redrawAll
        // still reproduces it, but it can no longer be undone.
        if (strokePaths.size() >= maxHistory) {
            //auto stroke commit
            commitStrokes();
            changeHistory.remove(0);
            strokePaths.remove(0);
            strokeModes.remove(0);
            strokeWidths.remove(0);

        }
        // The first entry lights the undo button.
        if (strokePaths.size() == 0) {
            setUndoAlpha(1.0f);
            setRedoAlpha(.5f);
        }

        // Both fill modes record MODE_PIXEL_REMOVE so replay clears the recorded pixel list
        // instead of drawing the path; erase, restore and lasso record their own mode
        // constants.
        if (mode == MODE_ERASE) {
            strokeModes.add(MODE_ERASE);
        } else if (mode == MODE_RESTORE) {
            strokeModes.add(MODE_RESTORE);
        } else if (mode == MODE_FILL_TOLERANCE || mode == MODE_FILL_SINGLE) {
            strokeModes.add(MODE_PIXEL_REMOVE);
        } else if (mode == MODE_LASSO) {
            strokeModes.add(MODE_LASSO);
        }
        strokeWidths.add(strokeWidth);
        strokePaths.add(currentPath);

        currentPath = new Path();
        changeHistory.add(currentChanges);
        currentChanges = new Vector<Point>();

    }

    /**
     * Applies only entry 0, the one pushHistory removes next, to baseBitmap, using the same
     * drawing rules as redrawAll.
     */
    public void commitStrokes() {
        Canvas baseCanvas = new Canvas(baseBitmap);

        for (int i = 0; i < 1; i++) {
            int width = strokeWidths.get(i);
            int entryMode = strokeModes.get(i);
            Paint mPaint = new Paint();
            if (entryMode == MODE_ERASE) {
                mPaint.setColor(Color.TRANSPARENT);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setAntiAlias(true);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                mPaint.setStrokeWidth(width);

                baseCanvas.drawPath(strokePaths.get(i), mPaint);
            } else if (entryMode == MODE_RESTORE) {
                mPaint.setStrokeWidth(width);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setAntiAlias(true);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                Shader shader = new BitmapShader(scaledSource, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                mPaint.setColor(Color.WHITE);
                mPaint.setShader(shader);
                baseCanvas.drawPath(strokePaths.get(i), mPaint);
            } else if (entryMode == MODE_LASSO) {
                Bitmap dup = baseBitmap.copy(baseBitmap.getConfig(), true);
                Canvas temp = new Canvas(dup);
                temp.drawBitmap(baseBitmap, 0, 0, null);

                Canvas maskCanvas = new Canvas(baseBitmap);
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Paint maskPaint = new Paint();
                maskPaint.setAntiAlias(true);
                maskCanvas.drawPath(strokePaths.get(i), maskPaint);

                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                maskCanvas.drawBitmap(dup, 0, 0, maskPaint);
            } else if (entryMode == MODE_PIXEL_REMOVE) {

                // Fill entries replay their pixel list rather than a path.
                Vector<Point> history = changeHistory.get(i);
                Point pt;

                for (int x = 0; x < history.size(); x++) {
                    pt = history.get(x);
                    baseBitmap.setPixel(pt.x, pt.y, Color.TRANSPARENT);
                }
            }

        }
    }
    /**
     * Scans every pixel column by column, so its cost grows with the bitmap area whatever the
     * match count. Each changed pixel is also added to currentChanges for the history.
     */
    public void replaceColor(Bitmap mBitmap, int oldColor, int newColor) {

        int x, y;

        for (x = 0; x < mBitmap.getWidth(); x++) {
            for (y = 0; y < mBitmap.getHeight(); y++) {
                if (isSimilarColor(mBitmap.getPixel(x, y), oldColor)) {

                    mBitmap.setPixel(x, y, newColor);

                    currentChanges.add(new Point(x, y));
                }
            }
        }

        imageView.invalidate();
    }

    /**
     * Exactly Color.TRANSPARENT (0) on either side never matches. This lets fills stop at erased
     * pixels and keeps a fill from revisiting pixels it has already cleared. Otherwise two colors
     * match when red, green and blue each differ by at most tolerance; alpha is ignored. Example
     * with tolerance 25: a red channel of 128 against 154 differs by 26 and fails.
     */
    public boolean isSimilarColor(int actualColor, int oldColor) {

        boolean similar = true;
        if (actualColor == Color.TRANSPARENT || oldColor == Color.TRANSPARENT) {
            similar = false;
        } else if (actualColor != oldColor) {
            int redGap = Math.abs(Color.red(actualColor) - Color.red(oldColor));
            int greenGap = Math.abs(Color.green(actualColor) - Color.green(oldColor));
            int blueGap = Math.abs(Color.blue(actualColor) - Color.blue(oldColor));
            if (redGap > tolerance || greenGap > tolerance || blueGap > tolerance) {
                similar = false;
            }
        }

        return similar;
    }

    /**
     * Maps the tap as fillAtPoint does and stores the seed. With tolerancePending cleared,
     * runDelayedFill adds a new entry instead of replacing the last one.
     */
    private void beginToleranceFill(float x, float y) {

        hasSelection = false;

        float zoom = getZoom();
        y -= toolbarOffset;
        PointF p = getTranslation();

        int realX = (int) ((x - p.x) / zoom);
        int realY = (int) ((y - p.y) / zoom);

        if (realX >= 0 && realX < editBitmap.getWidth() && realY >= 0 && realY < editBitmap.getHeight()) {
            hasSelection = true;
            seedX = realX;
            seedY = realY;

            tolerancePending = false;
            runDelayedFill();
        }
    }

    /**
     * Scanline flood fill from the given node, replacing colors similar to targetColor.
     */
    private void floodFill(Bitmap image, Point node, int targetColor, int replacementColor) {

        // Each dequeued point is filled as a horizontal run, first leftwards from the point itself
        // and then rightwards from the next pixel. Every filled pixel queues the similar pixels
        // above and below it. Points can be queued more than once; the check on dequeue skips
        // those already cleared. The fill ends because the transparent replacement never counts as
        // similar.
        int width = image.getWidth();
        int height = image.getHeight();

        // Seeding on a transparent pixel fills nothing and clears hasSelection, so runDelayedFill
        // records no entry.
        if (targetColor == Color.TRANSPARENT) {
            hasSelection = false;

        } else {

            Queue<Point> queue = new LinkedList<Point>();
            queue.add(node);

            while (queue.size() > 0) {

                Point n = queue.poll();
                if (!isSimilarColor(image.getPixel(n.x, n.y), targetColor)) {
                    continue;
                }
                Point w = new Point(n.x + 1, n.y);

                // n.x >= 0 is tested before getPixel, so the scan stops at the left edge instead
                // of reading outside the bitmap.
                while ((n.x >= 0) && isSimilarColor(image.getPixel(n.x, n.y), targetColor)) {
                    image.setPixel(n.x, n.y, replacementColor);

                    currentChanges.add(new Point(n.x, n.y));

                    if ((n.y > 0) && isSimilarColor(image.getPixel(n.x, n.y - 1), targetColor)) {
                        queue.add(new Point(n.x, n.y - 1));
                    }
                    if ((n.y < height - 1) && isSimilarColor(image.getPixel(n.x, n.y + 1), targetColor)) {
                        queue.add(new Point(n.x, n.y + 1));
                    }
                    // n is the polled point itself and is moved in place.
                    n.x--;
                }

                while ((w.x < width) && isSimilarColor(image.getPixel(w.x, w.y), targetColor)) {
                    image.setPixel(w.x, w.y, replacementColor);

                    currentChanges.add(new Point(w.x, w.y));
                    if ((w.y > 0) && isSimilarColor(image.getPixel(w.x, w.y - 1), targetColor)) {
                        queue.add(new Point(w.x, w.y - 1));
                    }
                    if ((w.y < height - 1) && isSimilarColor(image.getPixel(w.x, w.y + 1), targetColor)) {
                        queue.add(new Point(w.x, w.y + 1));
                    }
                    w.x++;
                }
            }
        }
    }

    private void runDelayedFill() {
        // Shows a progress dialog and blocks touches, then runs the fill 100 ms later on the same
        // thread through a Handler, so the dialog can draw before the long fill. Another 100 ms
        // after the fill, the dialog closes and touches resume.
        final ProgressDialog progressDialog = ProgressDialogs.create(getActivity(), "");
        progressDialog.show();
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tolerance change first removes the previous fill's pixels, so the seed pixel
                // below is read back at its original color.
                if (tolerancePending) {
                    DebugLog.log("xxxx 111");
                    undoLastFill();
                }

                DebugLog.log("doInBackground " + editBitmap+"__"+seedX+"__"+seedY);
                floodFill(editBitmap, new Point(seedX, seedY), editBitmap.getPixel(seedX, seedY), Color.TRANSPARENT);

                // hasSelection is false here when the seed was transparent, and then nothing is
                // recorded.
                if (hasSelection) {
                    DebugLog.log("xxxxzzzzzzzzz 222");
                    pushHistory();
                    clearRedoStacks();
                    setUndoAlpha(1.0f);
                    setRedoAlpha(.5f);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }

                }, 100);
            }
        }, 100);
    }

    /**
     * Reads the newest history entry, so the history must not be empty. If that entry is a fill,
     * its pixels are copied back from scaledSource and the entry is dropped without going to the
     * redo stack. Other kinds of entry are left alone.
     */
    public void undoLastFill() {

        int size = strokePaths.size() - 1;
        int entryMode = strokeModes.get(size);
        if (entryMode == MODE_PIXEL_REMOVE) {

            Vector<Point> history = changeHistory.get(size);
            Point pt;
            for (int i = 0; i < history.size(); i++) {
                pt = history.get(i);
                editBitmap.setPixel(pt.x, pt.y, scaledSource.getPixel(pt.x, pt.y));
            }

            changeHistory.remove(size);
            strokePaths.remove(size);
            strokeModes.remove(size);
            strokeWidths.remove(size);
        }
    }

    /**
     * Places brushView at a screen point and refreshes its offset and radius from the static
     * settings.
     */
    public void setBrushCursor(float x, float y) {
        brushView.offset = EraserFragment.brushOffset;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.radius = EraserFragment.brushSize / 2;
        brushView.invalidate();
    }

    /**
     * Maps a screen touch to a bitmap point: raise it by brushOffset, remove the view's
     * translation, divide by zoom and truncate. Example: touch (540, 1200) with brushOffset 250,
     * translation (0, 100) and zoom 2 gives (270, 425). The stroke width is brushSize / zoom, so a
     * 70-pixel brush at zoom 2 is 35 bitmap pixels and looks the same size on screen.
     */
    private void startStroke(TouchImageView imageview, Bitmap image, float x, float y) {
        float zoom = getZoom();
        y -= EraserFragment.brushOffset;

        // A new stroke would leave undone entries unreachable, so they are dropped.
        if (undonePaths.size() > 0) {
            clearRedoStacks();
        }

        PointF trans = getTranslation();
        x -= trans.x;
        y -= trans.y;
        x = (int) (float) ((double) x / zoom);
        y = (int) (float) ((double) y / zoom);
        currentPath.moveTo(x, y);
        if (mode == MODE_LASSO) {
            lassoStartX = (int) x;
            lassoStartY = (int) y;
        }

        strokeWidth = (int) (EraserFragment.brushSize / zoom);
    }

    private void initPaths() {
        currentPath = new Path();
        currentChanges = new Vector<Point>();
    }

    private void continueStroke(TouchImageView imageview, Bitmap image, float x, float y) {

        // Counting stops at moveThreshold (20). From then on the gesture stays in editing even if
        // a second finger lands.
        if (moveCount < moveThreshold) {
            moveCount++;
            if (moveCount == moveThreshold) {
                moveLimitReached = true;
            }
        }

        // Same screen-to-bitmap mapping as startStroke.
        float zoom = getZoom();
        y -= EraserFragment.brushOffset;
        PointF trans = getTranslation();
        x -= trans.x;
        y -= trans.y;
        x = (int) (float) ((double) x / zoom);
        y = (int) (float) ((double) y / zoom);

        // A point counts as inside when the brush around it, half the stroke width each way,
        // reaches into the image.
        if (insideImage == false && x > -strokeWidth / 2 && x < image.getWidth() + strokeWidth / 2 && y > -strokeWidth / 2 && y < image.getHeight() + strokeWidth / 2) {
            // Example: with strokeWidth 35, half is 17 by integer division, so x from -16 to width
            // + 16 counts as inside.
            insideImage = true;
        }

        // Straight segments join the sampled points, and every point is kept for replay.
        currentPath.lineTo(x, y);

    }

    /**
     * Rebuilds editBitmap from baseBitmap plus every history entry in order, using the same paints
     * as drawStroke and commitStrokes. Undo and redo therefore only change the lists and call
     * this. A lasso entry clips everything drawn before it, which is why order matters.
     */
    public void redrawAll(boolean commit) {
        editCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        editCanvas.drawBitmap(baseBitmap, 0, 0, null);
        for (int i = 0; i < strokePaths.size(); i++) {
            int width = strokeWidths.get(i);
            int entryMode = strokeModes.get(i);
            Paint mPaint = new Paint();
            if (entryMode == MODE_ERASE) {
                mPaint.setColor(Color.TRANSPARENT);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setAntiAlias(true);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                mPaint.setStrokeWidth(width);
                editCanvas.drawPath(strokePaths.get(i), mPaint);
            } else if (entryMode == MODE_RESTORE) {
                mPaint.setStrokeWidth(width);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setAntiAlias(true);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                Shader shader = new BitmapShader(scaledSource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaint.setColor(Color.WHITE);
                mPaint.setShader(shader);

                editCanvas.drawPath(strokePaths.get(i), mPaint);
            } else if (entryMode == MODE_LASSO) {
                // The lasso clip works on a copy, as in applyLassoClip.
                Bitmap dup = editBitmap.copy(editBitmap.getConfig(), true);
                Canvas temp = new Canvas(dup);
                temp.drawBitmap(editBitmap, 0, 0, null);

                Canvas maskCanvas = new Canvas(editBitmap);
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Paint maskPaint = new Paint();
                maskCanvas.drawPath(strokePaths.get(i), maskPaint);

                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                maskCanvas.drawBitmap(dup, 0, 0, maskPaint);
            } else if (entryMode == MODE_PIXEL_REMOVE) {
                Vector<Point> history = changeHistory.get(i);
                Point pt;
                for (int x = 0; x < history.size(); x++) {
                    pt = history.get(x);
                    editBitmap.setPixel(pt.x, pt.y, Color.TRANSPARENT);
                }
            }
        }
        // Here mode is the field, not an entry's stored code. With
        // commit false in restore mode the green-tinted original is laid under the edit again, as
        // in setRestoreMode; with commit true the bitmap is left untinted and not invalidated.
        if (!commit) {
            if (mode == EraserFragment.MODE_RESTORE) {
                Bitmap dupe = editBitmap.copy(editBitmap.getConfig(), false);

                editCanvas.drawBitmap(scaledSource, 0, 0, null);

                editCanvas.drawColor(Color.argb(150, 0, 255, 20));

                editCanvas.drawBitmap(dupe, 0, 0, null);
            }
            imageView.invalidate();
        }
    }

    /**
     * The view's current zoom and translation, read fresh on each call, link screen and bitmap
     * coordinates.
     */
    public float getZoom() {
        return imageView.getCurrentZoom();
    }

    public PointF getTranslation() {
        return imageView.getTranslation();
    }

    /**
     * Defaults for a new editor: erase tool, pan off, a 70-pixel brush drawn 250 pixels above the
     * finger, a history cap of 150 entries and a multi-touch cutoff at 20 moves. It resets the
     * static brush fields too.
     */
    private void initState() {
        panEnabled = false;
        moveThreshold = 20;
        strokePaths = new ArrayList<>();
        strokeModes = new Vector<>();
        strokeWidths = new Vector<>();

        touchState = 0;
        mode = MODE_ERASE;

        brushSize = 70;
        brushOffset = 250;

        touchX = 0;
        touchY = 0;
        idleState = 0;

        maxHistory = 150;


        changeHistory = new ArrayList<>();
        undoneChanges = new ArrayList<Vector<Point>>();
        undonePaths = new ArrayList<>();
        undoneModes = new Vector<>();
        undoneWidths = new Vector<>();
    }


    @Override
    public void onToleranceChanged(int progress) {

        // Tolerance is only taken in the fill modes. In tolerance fill with a seed, the last fill
        // is undone and run again from the same seed with the new value, so its history entry is
        // replaced rather than added.
        if (mode == MODE_FILL_SINGLE || mode == MODE_FILL_TOLERANCE) {
            DebugLog.log("TOLERANCE  " + EraserFragment.tolerance);
            EraserFragment.tolerance = progress;
            if (hasSelection) {
                if (mode == MODE_FILL_TOLERANCE) {
                    tolerancePending = true;
                    runDelayedFill();
                } else if (mode == MODE_FILL_SINGLE) {
                    replaceColor(editBitmap, editBitmap.getPixel(seedX, seedY), Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Button state is shown only through icon alpha, 1 for available and 0.5 for nothing to do;
     * the clicks stay enabled.
     */
    private void setUndoAlpha(float alpha) {
        undoIcon.setAlpha(alpha);
    }

    private void setRedoAlpha(float alpha) {
        redoIcon.setAlpha(alpha);
    }

    @Override
    public void onOpenBackground(boolean isCustom) {
        // As Done: the photo as it is now is saved and its path handed on as "img_path_er".
        onClick(doneButton);
    }

    @Override
    public void onClick(View v) {
        // Undo, redo and Done act only when idleState is 0.
        switch (v.getId()) {
            case R.id.btn_done:
                DebugLog.log("btn_done");
                if (idleState == 0) {
                    // In restore mode editBitmap holds the green tint. redrawAll(true) rebuilds it
                    // plain before the result is built, and the tinted preview is then laid back
                    // for further editing.
                    if (mode == MODE_RESTORE) {
                        redrawAll(true);
                        buildResultBitmap();
                        Bitmap dupe = editBitmap.copy(editBitmap.getConfig(), false);

                        editCanvas.drawBitmap(scaledSource, 0, 0, null);

                        editCanvas.drawColor(Color.argb(150, 0, 255, 20));

                        editCanvas.drawBitmap(dupe, 0, 0, null);
                    } else {
                        buildResultBitmap();
                    }
                    // The save runs on the thread pool; SaveTask keeps its own reference to this
                    // snapshot.
                    new SaveTask(snapshot).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
                break;

            case R.id.btn_exit:

                // Exit asks for confirmation first; onConfirm finishes the activity.
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),
                        this);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
                break;

            case R.id.btn_redo:
                if (idleState == 0) {
                    hasSelection = false;
                    // Redo moves the newest undone entry back to the end of the history. The redo
                    // button dims when the last undone entry is taken.
                    int size = undonePaths.size();
                    if (size != 0) {
                        if (size == 1) {
                            setRedoAlpha(.5f);
                        }
                        size--;

                        changeHistory.add(undoneChanges.remove(size));

                        strokePaths.add(undonePaths.remove(size));
                        strokeModes.add(undoneModes.remove(size));
                        strokeWidths.add(undoneWidths.remove(size));

                        setUndoAlpha(1.0f);

                        redrawAll(false);
                    }
                }
                break;

            case R.id.btn_undo:
                if (idleState == 0) {
                    hasSelection = false;
                    // Undo moves the newest entry from the four history lists to the undo stacks
                    // and replays the rest. Entries already folded into baseBitmap cannot be
                    // undone.
                    int size = strokePaths.size();
                    if (size != 0) {
                        // update buttons
                        if (size == 1) {
                            setUndoAlpha(.5f);
                        }
                        size--;
                        // add an undone item
                        undoneChanges.add(changeHistory.remove(size));

                        undonePaths.add(strokePaths.remove(size));
                        undoneModes.add(strokeModes.remove(size));
                        undoneWidths.add(strokeWidths.remove(size));

                        setRedoAlpha(1.0f);

                        redrawAll(false);
                    }
                } else {
                    System.out.println("bangladesh: undoBtnClicked return");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfirm() {
        // Ends the whole activity, discarding unsaved edits.
        getActivity().finish();
    }

    @Override
    public void onErased(int x, int y) {
        // Collects a point reported through ColorEraser.EraseListener.
        extraPoints.add(new Point(x, y));
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Writes the result off the main thread, then opens BackgroundActivity with the file path
     * under "img_path_er". On failure it shows a toast and stays on the editor.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap = null;
        /**
         * Created along with the task on the constructing thread and shown in onPreExecute.
         */
        final ProgressDialog progressDialog = ProgressDialogs.create(getActivity(),
                getResources().getString(R.string.Please));
        String savedPath = null;

        public SaveTask(Bitmap bit) {
            bitmap = bit;
        }

        @Override
        protected Void doInBackground(Void... none) {
            savedPath = saveBitmapToFile(bitmap);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            progressDialog.dismiss();
            // savedPath is null when saveBitmapToFile failed.
            if (savedPath == null) {
                Toast.makeText(getActivity(), R.string.image_not_saved, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(getActivity(), BackgroundActivity.class);
            i.putExtra("img_path_er", savedPath);
            getActivity().startActivity(i);
        }
    }
}
