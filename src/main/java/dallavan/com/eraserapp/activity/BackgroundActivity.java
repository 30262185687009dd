/*
 * Builds a composite picture from a photo handed in by file path, an optional background taken
 * from the gallery or camera, and sticker and text items placed on a CollageView, then renders all
 * of it into one bitmap and saves it with a background task. The photo is decoded in onCreate and
 * shown only after the first layout, when the container height can be fixed. The bottom menu
 * fragments in bg_menu call back into this activity, which edits the collage's current item, so
 * most handlers expect a selected item of the right kind. Most buttons, taps and Back close open
 * menus by popping the back stack. State shared across calls includes the static opacity, the
 * composite bitmap and its save task.
 */
package dallavan.com.eraserapp.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dallavan.com.eraserapp.MainActivity;
import dallavan.com.eraserapp.adapter.sticker.StickerAdapter;
import dallavan.com.eraserapp.adapter.sticker.IconAdapter;
import dallavan.com.eraserapp.adapter.text.FontAdapter;
import dallavan.com.eraserapp.studio.edit.IconFragment;
import dallavan.com.eraserapp.studio.edit.OpacityFragment;
import dallavan.com.eraserapp.studio.edit.StickerFragment;
import dallavan.com.eraserapp.textsettings.TextEditFragment;
import dallavan.com.eraserapp.textsettings.TextSettingFragment;
import dallavan.com.eraserapp.editor.StickerMenuFragment;
import dallavan.com.eraserapp.custom.mobile.zoom.ImageViewTouch;
import dallavan.com.eraserapp.ads.MediaFileUtils;
import dallavan.com.eraserapp.ads.AppConfig;
import dallavan.com.eraserapp.ads.ImageStore;
import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.ads.BitmapSaver;
import dallavan.com.eraserapp.ads.ImageSaver.SaveImageTask;
import dallavan.com.eraserapp.image.BitmapLoader;
import dallavan.com.eraserapp.modle.BaseItem;
import dallavan.com.eraserapp.modle.TextItem;
import dallavan.com.eraserapp.modle.StickerItem;
import dallavan.com.eraserapp.modle.ItemList;
import dallavan.com.eraserapp.modle.StickerLayer;
import dallavan.com.eraserapp.modle.TextLayer;
import dallavan.com.eraserapp.modle.CollageView;
import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_scrapbook.bitmap.ImageResources;
import dallavan.com.lib_scrapbook.StickerRegistry;
import dallavan.com.lib_scrapbook.customview.dialog.ConfirmDialog;
import com.editor.mediautil.helper.storage.StoragePathHelper;

import go.android.eraserbaygron.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackgroundActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, StickerAdapter.StickerListener, IconAdapter.IconClickListener, FontAdapter.FontListener, OpacityFragment.OpacityListener, TextSettingFragment.TextSettingListener, BaseItem.ItemListener, FilterFragment.FilterListener, ConfirmDialog.ConfirmListener {
    /**
     * Request codes that onActivityResult matches to tell a camera capture from a gallery pick;
     * the two values must stay distinct.
     */
    private static final int REQUEST_CAMERA = 1888;
    private static final int REQUEST_PICK_IMAGE = 2;
    private FrameLayout bgMenu;
    private RelativeLayout bgContainer;
    /**
     * touchImage shows baseBitmap and bgImage shows pickedBitmap; renderComposite reads each
     * view's image matrix, so the saved image keeps the pan and zoom the user set on screen.
     */
    private ImageViewTouch touchImage, bgImage;
    private Uri cameraUri;
    /**
     * Null until a gallery or camera result decodes; while it is null, renderComposite draws no
     * background layer and the output is transparent behind the photo.
     */
    private Bitmap pickedBitmap;
    private Bitmap baseBitmap;
    private FrameLayout menuLayout;
    private DisplayMetrics displayMetrics;
    /**
     * Height of the bg_menu view, read in a post after layout, so it is 0 until that runnable
     * runs; the text button stores it in preferences as "txt_height".
     */
    private int toolbarHeight;
    private CollageView collageView;
    private float fitRatio;
    private ViewGroup containerLayout;
    private StickerItem currentSticker;
    /**
     * Static, so every instance of this activity shares one value. addStickerFromAsset and
     * onItemChanged copy the sticker's own opacity into it, and onOpacityChanged writes the slider
     * value plus 25.
     */
    public static int opacity = 255;
    private boolean isTransforming = false;
    /**
     * Written by the camera result with the temp capture path and by saveBitmap with the output
     * path, so it holds whichever ran last.
     */
    private String savedPath = null;
    /**
     * The last composite from renderComposite; saveTask is the task that writes it, and the two
     * together decide whether the old bitmap may be recycled.
     */
    private Bitmap compositeBitmap = null;
    private SaveImageTask saveTask = null;
    /**
     * adjustContainerHeight subtracts this many menu heights from the container; a 1600 px
     * container with a 200 px menu gives 1600 - 360 = 1240 px.
     */
    private final float heightRatio = 1.8f;

    private List<String> stickerPaths = new ArrayList<>();
    /**
     * Snapshots of the collage items, cleared and rebuilt by collectItems on every render, so they
     * never carry layers from an earlier save.
     */
    private ArrayList<StickerLayer> stickerItems = new ArrayList<>();
    private ArrayList<TextLayer> textItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The photo is decoded synchronously here, but it is set on touchImage only inside the
        // post, after adjustContainerHeight has read real view heights; before the first layout
        // pass both heights are 0.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_background);
        // Full screen hides the status bar, so the container and menu heights measured after
        // layout cover the whole display height.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        baseBitmap = loadInputBitmap();
        // post runs the runnable after the view is attached and laid out, which is the earliest
        // point where getHeight returns non-zero values.
        containerLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustContainerHeight();
                touchImage.setImageBitmap(baseBitmap);
            }
        });
    }

    private Bitmap loadInputBitmap() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen width in pixels is passed to BitmapLoader together with the path, so the
        // photo is decoded against the display width and not against the file's own size.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The eraser's Done and Background buttons both hand the saved photo's path as "img_path_er".
        String imgPath = getIntent().getExtras().getString("img_path_er", null);
        return new BitmapLoader(this).loadBitmap(imgPath, displayMetrics.widthPixels);
    }

    /**
     * bgMenu and menuLayout are both bound to R.id.bg_menu and so refer to the same view; the
     * fragment lookups below also use that id as the bottom menu slot.
     */
    private void initViews() {
        collageView = findViewById(R.id.container_photo);
        touchImage = findViewById(R.id.bg_touchImage);
        bgImage = findViewById(R.id.bg_image);
        bgContainer = findViewById(R.id.container_bg);
        bgMenu = findViewById(R.id.bg_menu);
        containerLayout = findViewById(R.id.container_layout);
        menuLayout = findViewById(R.id.bg_menu);
        findViewById(R.id.eraser_btn_library).setOnClickListener(this);
        findViewById(R.id.eraser_btn_sticker).setOnClickListener(this);
        findViewById(R.id.eraser_btn_txt).setOnClickListener(this);
        findViewById(R.id.eraser_btn_filter).setOnClickListener(this);
        findViewById(R.id.btn_bg_exit).setOnClickListener(this);
        findViewById(R.id.btn_bg_camera).setOnClickListener(this);
        findViewById(R.id.btn_bg_save).setOnClickListener(this);
        // Height is read in a post because the menu has not been measured yet when initViews runs
        // from onCreate.
        menuLayout.post(new Runnable() {
            @Override
            public void run() {
                toolbarHeight = menuLayout.getHeight();
            }
        });

        // Both image views share onTouch, which locks or unlocks touchImage's gestures based on
        // which menu fragment is open.
        touchImage.setOnTouchListener(this);
        bgImage.setOnTouchListener(this);
    }

    private void showTextMenu() {
        // Any current selection is cleared before the new text item is added, so only the new item
        // is being edited.
        deselectAll();
        // A new, empty text item is created and started in editing mode, and the text editor menu
        // receives its size and padding as arguments. EXPAND_KEY is always true on this path,
        // whereas onItemChanged passes the inverse of its flag.
        TextItem textItem = new TextItem(collageView);
        textItem.setListener(this);
        textItem.setColor(getResources().getColor(R.color.color_toolbar));
        collageView.addItem(textItem);
        collageView.clearSelection();
        collageView.invalidate();
        collageView.startEditing();
        TextEditFragment fragment = TextEditFragment.newInstance(R.id.container_photo, this, this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXPAND_KEY", true);
        bundle.putFloat("TEXT_SIZE", textItem.getTextSize());
        bundle.putFloat("PADDING_TEXT", textItem.getPadding());
        fragment.setArguments(bundle);
        // The back stack entry is tagged with the fragment's simple class name; onItemSelected,
        // onItemClicked and Back pop it with a single popBackStack.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_pop_exit, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bg_menu, fragment)
                .addToBackStack(TextEditFragment.class.getSimpleName()).commit();
    }

    private void openImagePicker() {
        // ACTION_GET_CONTENT with an image MIME type, wrapped in a chooser, lets any gallery or
        // file app answer; the result comes back to onActivityResult with REQUEST_PICK_IMAGE.
        Intent imageIntent = new Intent();
        imageIntent.setType("image/*");
        imageIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(imageIntent, getString(R.string.select_picture)), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            deselectAll();
            String imgInputPath = "";
            try {
                // The returned content Uri is resolved to a file path because BitmapLoader takes a
                // path; an IllegalArgumentException here or in decoding is shown as an unsupported
                // image toast.
                imgInputPath = StoragePathHelper.getPath(this, data.getData());
                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                pickedBitmap = new BitmapLoader(getApplicationContext()).loadBitmap(imgInputPath, displayMetrics.widthPixels);
                bgImage.setImageBitmap(pickedBitmap);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.img_not_suppot), Toast.LENGTH_SHORT).show();
                return;
            }
            // If loading throws before assignment, pickedBitmap keeps the previous background and
            // the toast above tells of the failure; this one covers a load that returns null.
            if (pickedBitmap == null) {
                Toast.makeText(this, getResources().getString(R.string.img_not_suppot), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            deselectAll();
            try {
                // The camera branch reads the same temp2.jpg that the camera button passed as
                // EXTRA_OUTPUT, so both paths must name the same file. Any failure is only logged
                // and no toast is shown.
                savedPath = new File(Environment.getExternalStorageDirectory(), "temp2.jpg").getAbsolutePath();
                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                pickedBitmap = new BitmapLoader(this).loadBitmap(savedPath, displayMetrics.widthPixels);
                bgImage.setImageBitmap(pickedBitmap);
                DebugLog.log("imgInputPath", "imgInputPath  " + savedPath);
            } catch (Exception e) {
                DebugLog.log("imgInputPath", "imgInputPath  " + savedPath);
                e.printStackTrace();
            }
        }
    }

    private void adjustContainerHeight() {
        // The container gets the full layout height minus 1.8 menu heights. This must run after
        // layout, which is why onCreate calls it from a post.
        int newHeight = (int) (containerLayout.getHeight() - bgMenu.getHeight() * heightRatio);
        bgContainer.getLayoutParams().height = newHeight;
    }

    /**
     * Decodes the asset into a new sticker, adds it to the collage and copies the sticker's
     * opacity into the static field, so the shared value matches the newest sticker.
     */
    private void addStickerFromAsset(String path) {
        StickerItem stickerItem = new StickerItem(collageView);
        DebugLog.log("nnnnnnn " + path + "__" + collageView);
        stickerItem.setListener(this);
        stickerItem.setBitmap(loadAssetBitmap(this, path));
        DebugLog.log("mmmmm " + collageView);
        collageView.addItem(stickerItem);
        opacity = stickerItem.getOpacity();
        collageView.invalidate();
    }


    public Bitmap loadAssetBitmap(
            final Context context,
            final String assetName) {
        // Returns null when the asset cannot be opened, since the IOException is caught silently,
        // or when BitmapFactory cannot decode the stream.
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = assets.open(assetName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (final IOException e) {
        }
        return bitmap;
    }

    @Override
    public void onItemDeselected(BaseItem item) {
        if (item instanceof TextItem) {
            Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.bg_menu);
            DebugLog.log("dismissKeyboard " + curFragment);
            collageView.stopEditing();
            if (curFragment != null && curFragment instanceof TextEditFragment) {
                if (((TextEditFragment) curFragment).getMode() != 0) {
                    ((TextEditFragment) curFragment).setMode(0);
                    DebugLog.log("dismissKeyboard 1");
                }
            }
        }
    }

    /**
     * Clears the collage selection; it is called before adding text, before a new background is
     * loaded, and by the handlers below.
     */
    public void deselectAll() {
        collageView.clearSelection();
    }

    @Override
    public void onItemMoved(BaseItem item) {

    }

    @Override
    public void onItemSelected(BaseItem item) {
        // Touching an item closes the open menu: the text editor is popped once, and sticker or
        // opacity menus are popped by the count the top entry id chooses. For a back stack with
        // ids 0 and 1, topEntryId ends at 1 and two pops are queued.
        int topEntryId = 0;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.bg_menu);
        DebugLog.log("fragment1 " + fragment);
        if (fragment != null && fragment instanceof TextEditFragment) {
            DebugLog.log("btn_text 2222");
            collageView.stopEditing();
            getSupportFragmentManager().popBackStack();
        }
        if (fragment != null && (
                fragment instanceof StickerMenuFragment ||
                        fragment instanceof StickerFragment
                        || fragment instanceof OpacityFragment
        )) {

            DebugLog.log("btn_text 33333");
            FragmentManager fm = getSupportFragmentManager();
            // The id of the last back stack entry decides how many menus are popped
            for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                // After this loop, topEntryId holds the id of the topmost back stack entry; ids 0, 1 and
                // 2 pop one, two and three entries, any other id pops nothing, and an empty back
                // stack leaves topEntryId at 0.
                topEntryId = fm.getBackStackEntryAt(entry).getId();
            }
            // popBackStack is queued and not run at once, so each call adds one pop and three
            // calls remove three entries once the queue runs.
            switch (topEntryId) {
                case 0:
                    getSupportFragmentManager().popBackStack();
                    break;
                case 1:
                    getSupportFragmentManager().popBackStack();
                    getSupportFragmentManager().popBackStack();
                    break;
                case 2:
                    getSupportFragmentManager().popBackStack();
                    getSupportFragmentManager().popBackStack();
                    getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    }

    @Override
    public void onItemChanged(BaseItem item, boolean isExpand) {
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.bg_menu);
        DebugLog.log("curFragment ", " " + curFragment);
        if (item instanceof StickerItem) {
            DebugLog.log("curFragment ", " 000");
            if (curFragment instanceof StickerFragment) {
                DebugLog.log("curFragment ", " 111");
            } else {
                DebugLog.log("curFragment ", " 222");
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.bg_menu, StickerFragment.newInstance(this))
                        .addToBackStack(StickerFragment.class.getSimpleName()).commit();
            }
            // If the collage has no current item, the NullPointerException is caught and opacity
            // keeps its previous value.
            try {

                if (collageView.getCurrentItem().getType() == BaseItem.ItemType.STICKER) {
                    opacity = ((StickerItem) collageView.getCurrentItem()).getOpacity();
                }
            } catch (NullPointerException e) {

            }
        } else if (item instanceof TextItem) {
            DebugLog.log("curFragment " + curFragment);
            if (curFragment instanceof TextEditFragment) {
                Log.d("curFragment", "22222");
            } else {
                Log.d("curFragment", "333333");
                TextItem textItem = (TextItem) item;
                Fragment fragment = TextEditFragment.newInstance(R.id.container_photo, this, this);
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXPAND_KEY", !isExpand);
                bundle.putFloat("TEXT_SIZE", textItem.getTextSize());
                bundle.putFloat("PADDING_TEXT", textItem.getPadding());
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.bg_menu, fragment)
                        .addToBackStack(TextEditFragment.class.getSimpleName()).commit();
            }
        }
    }

    @Override
    public void onItemClicked(BaseItem item) {
        int topEntryId = 0;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.bg_menu);
        DebugLog.log("FragmentManager", "Found fragment: " + fragment);
        if (fragment != null && fragment instanceof TextEditFragment) {
            collageView.stopEditing();
            getSupportFragmentManager().popBackStack();
        }
        if (fragment != null && (
                fragment instanceof StickerMenuFragment ||
                        fragment instanceof StickerFragment
                        || fragment instanceof OpacityFragment
        )) {
            FragmentManager fm = getSupportFragmentManager();
            for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                topEntryId = fm.getBackStackEntryAt(entry).getId();
            }
            switch (topEntryId) {
                case 0:
                    getSupportFragmentManager().popBackStack();
                    break;
                case 1:
                    getSupportFragmentManager().popBackStack();
                    getSupportFragmentManager().popBackStack();
                    break;
                case 2:
                    getSupportFragmentManager().popBackStack();
                    getSupportFragmentManager().popBackStack();
                    getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // The cast expects the current item to be a sticker. The slider value is offset by 25, so
        // progress 0 gives 25 and progress 100 gives 125. The parameter hides the static field, so
        // this.opacity is needed to write the field.
        StickerItem sticker = (StickerItem) collageView.getCurrentItem();
        this.opacity = opacity + 25;
        DebugLog.log("OPACITY", "OPACITY1  " + this.opacity);
        sticker.setOpacity(this.opacity);
        collageView.invalidate();
    }

    @Override
    public void onOpacity() {
        // Stacks the opacity menu on top of the sticker menu in bg_menu, adding a back stack entry
        // that the pop logic elsewhere later unwinds.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_pop_exit, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bg_menu, OpacityFragment.newInstance(this))
                .addToBackStack(OpacityFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onRotate() {
        // Every step handler casts the current item to StickerItem. Rotation moves in steps of 2.0
        // through rotate, and onRotateInverse uses the opposite sign.
        StickerItem sticker = (StickerItem) collageView.getCurrentItem();
        sticker.rotate(2.0f);
        collageView.invalidate();
    }

    @Override
    public void onRotateInverse() {
        StickerItem sticker = (StickerItem) collageView.getCurrentItem();
        sticker.rotate(-2.0f);
        collageView.invalidate();
    }

    @Override
    public void onUp() {
        StickerItem sticker = (StickerItem) collageView.getCurrentItem();
        // Moves are 5 units per tap. View y grows downward on Android, so -5 moves the sticker up;
        // the first argument is different for each of the four directions.
        sticker.move(1, 0, -5);
        collageView.invalidate();
    }

    @Override
    public void onDown() {
        StickerItem sticker = (StickerItem) collageView.getCurrentItem();
        sticker.move(2, 0, 5);
        collageView.invalidate();
    }

    @Override
    public void onLeft() {
        StickerItem sticker = (StickerItem) collageView.getCurrentItem();
        sticker.move(3, -5, 0);
        collageView.invalidate();
    }

    @Override
    public void onRight() {
        StickerItem sticker = (StickerItem) collageView.getCurrentItem();
        sticker.move(4, 5, 0);
        collageView.invalidate();
    }

    @Override
    public void onZoomIn() {
        // Scales by 5 percent per tap. Zoom in and zoom out are not exact inverses: 1.05 × 0.95 =
        // 0.9975, so one tap of each leaves the sticker 0.25 percent smaller.
        StickerItem sticker = (StickerItem) collageView.getCurrentItem();
        sticker.scale(1.05f);
        collageView.invalidate();
    }

    @Override
    public void onZoomOut() {
        StickerItem sticker = (StickerItem) collageView.getCurrentItem();
        sticker.scale(0.95f);
        collageView.invalidate();
    }

    @Override
    public void onTypefaceSelected(Typeface typeface) {
        DebugLog.log("font", "=>>>" + typeface);
        // The typeface is applied only when the current item is text; with no current item at all,
        // getType is called on null.
        if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
            ((TextItem) collageView.getCurrentItem()).setTypeface(typeface);
            collageView.invalidate();
        }
    }

    @Override
    public void onPatternSelected(String path) {
        // The pattern resource is tiled in both directions as the text's shader; onColorSelected
        // later removes the shader so a plain color shows again.
        Bitmap patternBitmap = ImageResources.loadBitmap(getResources(), path);
        BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        ((TextItem) collageView.getCurrentItem()).setShader(shader);
        collageView.invalidate();
    }

    @Override
    public void onColorSelected(@ColorInt int color) {
        DebugLog.log("color " + color);
        try {
            if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
                TextItem textItem = (TextItem) collageView.getCurrentItem();
                // A Paint with a shader draws from the shader and not from its color, so the
                // shader is cleared before the new color can take effect.
                textItem.setShader(null);
                textItem.setColor(color);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onSizeChanged(int progress) {
        DebugLog.log("setTextSize: ", "=>>>" + progress);
        try {
            if (collageView.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
                ((TextItem) collageView.getCurrentItem()).setTextSize(progress);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onPaddingChanged(int padding) {
        try {
            ((TextItem) collageView.getCurrentItem()).setPadding(padding);
            collageView.invalidate();
        } catch (NullPointerException e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Text editing is stopped whenever the activity leaves the foreground, so editing mode is
        // not left active while the activity is paused.
        collageView.stopEditing();
        DebugLog.log("kkkkkkkkk ", "22222222");
    }

    private boolean saveBitmap(Bitmap bmp) {
        // The name is "eraser_" plus a timestamp with .png, written to
        // MainActivity.PHOTO_DIRECTORY. The media scan runs only when BitmapSaver reports success,
        // so the gallery lists only files that were written.
        File outFile = new File(MainActivity.PHOTO_DIRECTORY, "eraser_" + DateFormat.format("yyyy-MM-dd_hh-mm-ss", new Date()) + ".png");
        DebugLog.log("output file: " + outFile);
        savedPath = outFile.getAbsolutePath();
        boolean result = BitmapSaver.save(bmp, outFile.getAbsolutePath());
        if (result) {
            MediaFileUtils.scanFile(this, savedPath);
        }
        return result;
    }

    public Bitmap renderComposite() {
        // Draws, in this order, the picked background, the photo, all stickers and then all text
        // into a bitmap the size of collageView, using each source's on-screen matrix.
        // createBitmap rejects a zero width or height, so the collage must already be laid out.
        collectItems();
        Paint paint = new Paint();
        TextPaint textPaint = new TextPaint();
        paint.setAntiAlias(true);
        // Only one composite is kept per activity; the previous one is recycled before the next
        // full-size allocation, unless its save task is still writing it.
        if (compositeBitmap != null && !compositeBitmap.isRecycled() && (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED)) {
            compositeBitmap.recycle();
            compositeBitmap = null;
            System.gc();
        }
        // ARGB_8888 keeps an alpha channel, so parts with no background stay transparent in the
        // saved PNG.
        compositeBitmap = Bitmap.createBitmap(collageView.getWidth(), collageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(compositeBitmap);
        if (pickedBitmap != null)
            canvas.drawBitmap(pickedBitmap, bgImage.getImageViewMatrix(), paint);
        DebugLog.log("bitmapMaster " + touchImage.getWidth() + "___" + touchImage.getHeight());
        DebugLog.log("bitmapMaster ", "1111111 " + collageView.getWidth() + "___" + collageView.getHeight());
        // The photo is drawn over the background through touchImage's matrix, so the photo and the
        // background each keep their own separate pan and zoom.
        canvas.drawBitmap(baseBitmap, touchImage.getImageViewMatrix(), paint);
        for (int i = 0; i < stickerItems.size(); i++) {
            // Each sticker's stored opacity becomes the paint alpha for its draw; the shared paint
            // is reset on every iteration, so one sticker's alpha does not carry over to the next.
            paint.setAlpha(stickerItems.get(i).getAlpha());
            canvas.drawBitmap(stickerItems.get(i).getBitmap(), stickerItems.get(i).getMatrix(), paint);
        }
        for (int i = 0; i < textItems.size(); i++) {
            // textPaint is reused, so color, typeface and shader are set again for each item; the
            // text comes from each item's prerendered bitmap placed by its matrix.
            textPaint.setColor(textItems.get(i).getPaint().getColor());
            textPaint.setTypeface(textItems.get(i).getPaint().getTypeface());
            textPaint.setShader(textItems.get(i).getPaint().getShader());
            canvas.drawBitmap(textItems.get(i).getBitmap(), textItems.get(i).getMatrix(), textPaint);
        }

        return compositeBitmap;
    }

    private void collectItems() {
        // The snapshot keeps the collage list order within each kind. Because renderComposite
        // draws every sticker before any text, text always lands above every sticker in the
        // output.
        final ItemList stack = collageView.getListItem();
        currentSticker = new StickerItem(collageView);

        textItems.clear();
        stickerItems.clear();
        for (int i = 0; i < stack.size(); i++) {
            final BaseItem item = stack.get(i);
            if (item instanceof StickerItem) {
                // Each sticker layer keeps the item's own opacity, which renderComposite uses as
                // the paint alpha.
                stickerItems.add(new StickerLayer(item.getBitmap(), scaleMatrix(item.getMatrix(), 1), ((StickerItem) item).getOpacity()));
            } else if (item instanceof TextItem) {
                final TextItem textItem = (TextItem) item;
                textItems.add(new TextLayer(item.getBitmap(), scaleMatrix(item.getMatrix(), 1), textItem.getPaint()));
            }
        }
    }

    private Matrix scaleMatrix(Matrix matrix, float scale) {
        // Copies the matrix, scales it about the origin, then adds translate × (scale − 1). The
        // final translation is t × (2·scale − 1). Both callers pass 1, which returns a copy equal
        // to the input; with scale 2 and tx = 10, tx becomes 20 and then 30.
        Matrix scaledMatrix = new Matrix(matrix);
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float translateX = matrixValues[Matrix.MTRANS_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];
        DebugLog.log("fitRatioMatrix " + fitRatio);
        scaledMatrix.postScale(scale, scale);
        Matrix offsetMatrix = new Matrix();
        offsetMatrix.postTranslate(translateX * scale - translateX, translateY * scale - translateY);
        scaledMatrix.postConcat(offsetMatrix);
        return scaledMatrix;
    }

    @Override
    public void onBackPressed() {
        int topEntryId = 0;

        Fragment layoutFragment = getSupportFragmentManager().findFragmentById(R.id.container_layout);
        if (layoutFragment != null && layoutFragment instanceof IconFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (layoutFragment != null && layoutFragment instanceof FilterFragment) {
            getSupportFragmentManager().popBackStack();
        } else {

            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.bg_menu);
            if (fragment != null) {
                DebugLog.log("fragment1 " + fragment);
                if (fragment != null && fragment instanceof TextEditFragment) {
                    DebugLog.log("btn_text 2222");
                    collageView.stopEditing();
                    collageView.clearSelection();
                    getSupportFragmentManager().popBackStack();
                }
                if (fragment != null && (
                        fragment instanceof StickerMenuFragment ||
                                fragment instanceof StickerFragment
                                || fragment instanceof OpacityFragment
                )) {

                    DebugLog.log("btn_text 33333");
                    FragmentManager fm = getSupportFragmentManager();
                    for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                        topEntryId = fm.getBackStackEntryAt(entry).getId();
                    }
                    switch (topEntryId) {
                        case 0:
                            getSupportFragmentManager().popBackStack();
                            break;
                        case 1:
                            getSupportFragmentManager().popBackStack();
                            getSupportFragmentManager().popBackStack();
                            break;
                        case 2:
                            getSupportFragmentManager().popBackStack();
                            getSupportFragmentManager().popBackStack();
                            getSupportFragmentManager().popBackStack();
                            break;
                    }
                    collageView.clearSelection();
                }
            } else {
                // Shown only when no bottom menu is open. It is not cancelable, so the user must
                // answer, and only onConfirm finishes the activity.
                ConfirmDialog dialog = new ConfirmDialog(this, this);
                dialog.setCancelable(false);
                dialog.show();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The container background drawable is set again on every resume, including the first one,
        // which comes right after onCreate.
        bgContainer.setBackground(getResources().getDrawable(R.drawable.backgroud));
    }

    @Override
    public void onClick(View view) {
        // Both fragment lookups happen once before the switch, so they reflect the menus that were
        // open before this click's own transactions.
        int topEntryId = 0;
        Fragment layoutFragment = getSupportFragmentManager().findFragmentById(R.id.container_layout);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.bg_menu);
        switch (view.getId()) {
            case R.id.eraser_btn_library:
                openImagePicker();
                break;
            case R.id.eraser_btn_sticker:
                // Collects the first path of each of the groups "sticker1" to "sticker12" as that
                // group's icon for the menu; stickerPaths is left holding group 12's list.
                ArrayList<String> groupIcons = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    stickerPaths = StickerRegistry.stickerGroups.get("sticker" + i);
                    groupIcons.add(stickerPaths.get(0));
                    Log.d("groupIcons ", " " + groupIcons.get(i - 1));
                }
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_pop_exit, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.bg_menu, StickerMenuFragment.newInstance(groupIcons, this, R.id.container_layout))
                        .addToBackStack(StickerMenuFragment.class.getSimpleName()).commit();
                break;
            case R.id.eraser_btn_txt:
                // The measured menu height is stored as a string under "txt_height" before the
                // text menu opens; it is 0 if the layout post has not run yet.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("txt_height", String.valueOf(toolbarHeight)).apply();
                showTextMenu();
                break;
            case R.id.eraser_btn_filter: {
                // The filter screen gets the current photo and returns its result through
                // setBackgroundBitmap, which replaces baseBitmap for display and for later
                // renders.
                Fragment filterFragment = FilterFragment.newInstance(baseBitmap, this);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.container_layout, filterFragment)
                        .addToBackStack("SquareFragment").commit();
            }
            break;
            case R.id.btn_bg_camera:
                collageView.clearSelection();
                // Menus are closed before the camera starts. Here ids 1, 2 and 3 pop one, two and
                // three entries and id 0 pops none, unlike the 0 to 2 mapping in the other
                // handlers.
                if (fragment != null) {
                    DebugLog.log("fragment1 " + fragment);
                    if (fragment != null && fragment instanceof TextEditFragment) {
                        DebugLog.log("btn_text 2222");
                        collageView.stopEditing();
                        getSupportFragmentManager().popBackStack();
                    }
                    if (fragment != null && (
                            fragment instanceof StickerMenuFragment ||
                                    fragment instanceof StickerFragment
                                    || fragment instanceof OpacityFragment
                    )) {

                        DebugLog.log("btn_text 33333");
                        FragmentManager fm = getSupportFragmentManager();
                        for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                            topEntryId = fm.getBackStackEntryAt(entry).getId();

                        }
                        switch (topEntryId) {
                            case 1:
                                getSupportFragmentManager().popBackStack();
                                break;
                            case 2:
                                getSupportFragmentManager().popBackStack();
                                getSupportFragmentManager().popBackStack();
                                break;
                            case 3:
                                getSupportFragmentManager().popBackStack();
                                getSupportFragmentManager().popBackStack();
                                getSupportFragmentManager().popBackStack();
                                break;

                        }
                    }
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to a fixed temp file whose path onActivityResult rebuilds, and
                // ImageStore turns it into a Uri that can be shared with the camera app.
                File cameraFile = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
                DebugLog.log("fffffffff " + cameraFile.getAbsolutePath());
                cameraUri = ImageStore.getUriForFile(cameraFile, getApplicationContext());
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                // The clip data carries the grant to the camera below API 21 too, where EXTRA_OUTPUT
                // is not moved into it.
                cameraIntent.setClipData(ClipData.newRawUri(null, cameraUri));
                // Read and write grants let the camera app write the photo through the shared Uri.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
                break;
            case R.id.btn_bg_exit:
                // Exit first closes the icon grid if it is showing, then any open bottom menu;
                // only when no bottom menu is open does it show the non-cancelable exit
                // confirmation.
                if (layoutFragment != null && layoutFragment instanceof IconFragment) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    if (fragment != null) {
                        DebugLog.log("fragment1 " + fragment);

                        if (fragment != null && fragment instanceof TextEditFragment) {
                            DebugLog.log("btn_text 2222");
                            collageView.stopEditing();
                            collageView.clearSelection();
                            getSupportFragmentManager().popBackStack();
                        }

                        if (fragment != null && (
                                fragment instanceof StickerMenuFragment ||
                                        fragment instanceof StickerFragment
                                        || fragment instanceof OpacityFragment
                        )) {

                            DebugLog.log("btn_text 33333");
                            FragmentManager fm = getSupportFragmentManager();
                            for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                                topEntryId = fm.getBackStackEntryAt(entry).getId();
                            }
                            switch (topEntryId) {
                                case 0:
                                    getSupportFragmentManager().popBackStack();
                                    break;
                                case 1:
                                    getSupportFragmentManager().popBackStack();
                                    getSupportFragmentManager().popBackStack();
                                    break;
                                case 2:
                                    getSupportFragmentManager().popBackStack();
                                    getSupportFragmentManager().popBackStack();
                                    getSupportFragmentManager().popBackStack();
                                    break;
                            }
                        }
                        collageView.clearSelection();
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(BackgroundActivity.this, this);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                break;
            case R.id.btn_bg_save:
                collageView.clearSelection();
                // Menus are closed with the same 1 to 3 id mapping as the camera button. Their
                // pops are queued, but rendering reads only the item snapshots and the view
                // matrices, not the menus.
                if (fragment != null) {
                    DebugLog.log("fragment1 " + fragment);
                    if (fragment != null && fragment instanceof TextEditFragment) {
                        DebugLog.log("btn_text 2222");
                        collageView.stopEditing();
                        getSupportFragmentManager().popBackStack();
                    }
                    if (fragment != null && (
                            fragment instanceof StickerMenuFragment ||
                                    fragment instanceof StickerFragment
                                    || fragment instanceof OpacityFragment
                    )) {

                        DebugLog.log("btn_text 33333");
                        FragmentManager fm = getSupportFragmentManager();
                        for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                            topEntryId = fm.getBackStackEntryAt(entry).getId();
                        }
                        switch (topEntryId) {
                            case 1:
                                getSupportFragmentManager().popBackStack();
                                break;
                            case 2:
                                getSupportFragmentManager().popBackStack();
                                getSupportFragmentManager().popBackStack();
                                break;
                            case 3:
                                getSupportFragmentManager().popBackStack();
                                getSupportFragmentManager().popBackStack();
                                getSupportFragmentManager().popBackStack();
                                break;
                        }
                    }
                }
                (saveTask = new SaveImageTask(this, renderComposite())).execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onIconClick(String path) {
        // Closes the icon grid if it is showing and then adds the chosen asset as a sticker, so
        // the grid is not left over the collage.
        Fragment layoutFragment = getSupportFragmentManager().findFragmentById(R.id.container_layout);
        if (layoutFragment != null && layoutFragment instanceof IconFragment) {
            getSupportFragmentManager().popBackStack();
        }
        addStickerFromAsset(path);
    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    public void setBackgroundBitmap(Bitmap bitmap) {
        // Receives the filtered photo; both the view and later calls to renderComposite use the
        // new bitmap from then on.
        baseBitmap = bitmap;
        touchImage.setImageBitmap(baseBitmap);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Locks touchImage's own gestures while a sticker, opacity or text menu is open and
        // unlocks them when no menu is open; any other fragment leaves the lock as it was.
        // Returning false lets each view go on handling the event itself.
        Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.bg_menu);
        if (menuFragment == null) {
            DebugLog.log("setOnTouchListener 11111 ");
            touchImage.setLockTouch(false);
        } else if (menuFragment instanceof StickerMenuFragment || menuFragment instanceof StickerFragment || menuFragment instanceof OpacityFragment || menuFragment instanceof TextEditFragment) {
            DebugLog.log("setOnTouchListener 2222 ");
            touchImage.setLockTouch(true);
        }
        return false;
    }
}
