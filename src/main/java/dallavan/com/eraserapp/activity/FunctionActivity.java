/*
 * Hosts the photo tools. On first creation it reads a mode number from the launching intent and
 * either opens the gallery picker for the number of photos that mode needs, or puts a studio or
 * settings fragment into the content container. Before that, onCreate builds a table of asset-path
 * lists and registers it with StickerRegistry. Picked photos come back through onActivityResult,
 * where pickMode sends them to the crop library or straight into a collage, square or blur
 * fragment. A finished crop goes to the shown edit fragment, or else opens an eraser fragment.
 * onBackPressed picks a per-screen action, and onConfirm ends the activity.
 */
package dallavan.com.eraserapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.Toast;

import dallavan.com.eraserapp.MainActivity;
import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.ads.ImageSaver;
import dallavan.com.eraserapp.ads.ImageStore;
import dallavan.com.eraserapp.ads.IntentKeys;
import dallavan.com.eraserapp.editor.EditFragment;
import dallavan.com.eraserapp.editor.EraserFragment;
import dallavan.com.eraserapp.editor.PhotoEditFragment;
import dallavan.com.eraserapp.editor.PhotoPreviewFragment;
import dallavan.com.eraserapp.editor.SettingFragment;
import dallavan.com.eraserapp.editor.SquareFragment;
import dallavan.com.eraserapp.editor.StudioFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.StickerRegistry;
import dallavan.com.lib_scrapbook.customview.dialog.ConfirmDialog;
import dallavan.com.lib_scrapbook.fragment.CollageFragment;
import dallavan.com.lib_scrapbook.fragment.ScrapbookFragment;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;

import go.android.eraserbaygron.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing both listeners lets the activity pass itself to CollageFragment.newInstance for
 * saving and to ConfirmDialog for exit confirmation.
 */
public class FunctionActivity extends BaseActivity implements CollageFragment.OnSaveListener, ConfirmDialog.ConfirmListener {
    /**
     * Intent extra holding one of the MODE_ values; 0 or any unknown value leaves the activity
     * with no fragment and no picker.
     */
    public static final String FRAGMENT_EXTRA = "fragment_function";
    /**
     * Crop, square and blur ask the gallery for one photo and collage for nine; studio and
     * settings open a fragment without picking.
     */
    public static final int MODE_CROP = 1;
    public static final int MODE_SQUARE = 2;
    public static final int MODE_COLLAGE = 3;
    public static final int MODE_BLUR = 4;
    public static final int MODE_STUDIO = 5;
    public static final int MODE_SETTINGS = 6;

    public static final String IMG_FILE_PATH_EXTRA = "img_file_path";
    /**
     * These counts set how many numbered groups buildAssetMap registers for layouts, borders and
     * backgrounds.
     */
    private static final int LAYOUT_TYPE_COUNT = 9;
    private static final int BORDER_TYPE_COUNT = 9;
    private static final int BACKGROUND_TYPE_COUNT = 9;
    private static final int PATTERN_COUNT = 12;

    /**
     * Gives square frame paths numbered border_0 through border_55.
     */
    private static final int FRAME_COUNT = 56;
    /**
     * Matched in onActivityResult to tell gallery results apart from crop results.
     */
    private static final int REQUEST_PICK_PHOTO = 23;

    /**
     * The crop output always goes to the same cache file name, so each crop replaces the file from
     * the previous one.
     */
    private static final String CROP_FILE_BASE_NAME = "SampleCropImage";
    /**
     * Every border group yields one path per name here, nine paths per group.
     */
    public static final String[] BORDER_FILE_NAMES = new String[]{"b.png", "icon.png", "l.png", "l-b.png", "l-t.png", "r.png", "r-b.png", "r-t.png", "t.png"};
    /**
     * Every background group yields one path per name here, five paths per group.
     */
    public static final String[] BACKGROUND_FILE_NAMES = new String[]{"b11.png", "b54.png",
            "f11.png", "f54.png", "icon.png"};


    /**
     * Slot list sent to the gallery. When empty it is padded with one null per requested photo, so
     * a collage pick sends nine nulls.
     */
    private ArrayList<PhotoModel> photoModels = new ArrayList<>();
    /**
     * Read by handleGalleryResult to choose what to do with the picked photos; set by
     * routeIntentFragment or taken back from the intent after recreation.
     */
    private int pickMode;

    /**
     * Replaced with a new list on every gallery result; only the collage branch fills it.
     */
    private ArrayList<String> pickedPaths;
    private String pick_path;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        // Hides the status bar for this activity's window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs on every creation, recreated ones included, so the registry is filled before any
        // new fragment is added.
        buildAssetMap();
        // A recreated activity keeps its restored screens and only takes back the pick mode.
        if (savedInstanceState == null)
            routeIntentFragment();
        else
            pickMode = getIntent().getIntExtra(FRAGMENT_EXTRA, 0);

    }

    private void routeIntentFragment() {
        // Example: an extra of 3 sets pickMode to MODE_COLLAGE and asks the gallery for up to nine
        // photos from slot 0. Studio and settings leave pickMode at 0 and replace the content
        // directly.
        switch (getIntent().getIntExtra(FRAGMENT_EXTRA, 0)) {
            case MODE_CROP:
                pickMode = MODE_CROP;
                openGallery(0, 1);
                break;
            case MODE_SQUARE:
                pickMode = MODE_SQUARE;
                openGallery(0, 1);
                break;
            case MODE_COLLAGE:
                pickMode = MODE_COLLAGE;
                openGallery(0, 9);
                break;
            case MODE_BLUR:
                pickMode = MODE_BLUR;
                openGallery(0, 1);
                break;
            case MODE_STUDIO:
                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new StudioFragment()).commit();
                break;
            case MODE_SETTINGS:
                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, SettingFragment.newInstance()).commit();
                break;

            default:
                break;
        }
    }

    private void openGallery(int index, int number) {
        // The permission check only applies from API 16 on. Without the permission, a request is
        // started (with the explanation dialog when the platform asks for one) and this activity
        // then closes. The gallery opens only when the permission is already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), permissionRequestCode);
            finish();
        } else {
            Intent i = new Intent(this, GalleryActivity.class);
            i.putExtra("EXTRA_CURRENT_INDEX_SELECTED", index);
            i.putExtra("EXTRA_NUM_OF_PHOTOS", number);
            // Only an index of 0 passes this test. For any other index the intent is built but
            // never started.
            if (index < 1 && index >= 0) {
                // Padding happens only while the list is empty, so a later call keeps the earlier
                // length even if number differs.
                if (photoModels.isEmpty()) {
                    for (int j = 0; j < number; j++) {
                        photoModels.add(null);
                    }
                }
                i.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photoModels);
                // The gallery's answer returns to onActivityResult under REQUEST_PICK_PHOTO.
                startActivityForResult(i, REQUEST_PICK_PHOTO);
            }
        }
    }

    private void buildAssetMap() {
        // Keys differ in form: "layout_1".."layout_9", "border_1".."border_9" and "bg_1".."bg_9"
        // use an underscore, while "sticker1".."sticker12" and "pattern1".."pattern12" do not,
        // plus one "square_frame" key.
        Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        for (int i = 0; i < LAYOUT_TYPE_COUNT; i++) {
            map.put("layout_" + (i+1), layoutAssets(i+1));
        }
        for (int i = 0; i < BORDER_TYPE_COUNT; i++) {
            map.put("border_" + (i+1), borderAssets(i+1));
        }
        for (int i = 0; i < BACKGROUND_TYPE_COUNT; i++) {
            map.put("bg_" + (i+1), backgroundAssets(i+1));
        }
        // The fixed bound of 12 matches the twelve cases in stickerAssets; a larger bound would
        // register empty lists.
        for (int i = 1; i <= 12; i++) {
            map.put("sticker" + i, stickerAssets(i));
        }
        for (int i = 1; i <= PATTERN_COUNT; i++) {
            map.put("pattern" + i, patternAssets(i));
        }
        map.put("square_frame", squareFrameAssets());
        StickerRegistry.registerAssets(map);
    }

    //square_frame
    private ArrayList<String> squareFrameAssets() {
        // Produces 56 paths, from square_frame/frame/border_0.png to border_55.png.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < FRAME_COUNT; i++) {
            list.add("square_frame/frame/border_" + i + ".png");
        }
        return list;
    }

    //pattern
    private ArrayList<String> patternAssets(int i) {
        // Groups 6 and 7 hold eleven images, all others twelve. Groups 8, 11 and 12 use .png and
        // the rest .jpg. Example: 8 gives square_bg/pattern/8/pattern_1.png through
        // pattern_12.png. Any value outside 1 to 12 returns an empty list.
        ArrayList<String> list = new ArrayList<>();
        switch (i) {
            case 1:
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/1/pattern_" + j + ".jpg");
                }
                break;
            case 2:
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/2/pattern_" + j + ".jpg");
                }
                break;
            case 3:
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/3/pattern_" + j + ".jpg");
                }
                break;
            case 4:
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/4/pattern_" + j + ".jpg");
                }
                break;
            case 5:
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/5/pattern_" + j + ".jpg");
                }
                break;
            case 6:
                for (int j = 1; j <= 11; j++) {
                    list.add("square_bg/pattern/6/pattern_" + j + ".jpg");
                }
                break;
            case 7:
                DebugLog.log("loadStickerFromAsset ", "   7777");
                for (int j = 1; j <= 11; j++) {
                    list.add("square_bg/pattern/7/pattern_" + j + ".jpg");
                }
                break;
            case 8:
                DebugLog.log("loadStickerFromAsset ", "   888");
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/8/pattern_" + j + ".png");
                }
                break;
            case 9:
                DebugLog.log("loadStickerFromAsset ", "   999");
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/9/pattern_" + j + ".jpg");
                }
                break;
            case 10:
                DebugLog.log("loadStickerFromAsset ", "   100");
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/10/pattern_" + j + ".jpg");
                }
                break;
            case 11:
                DebugLog.log("loadStickerFromAsset ", "   111");
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/11/pattern_" + j + ".png");
                }
                break;
            case 12:
                DebugLog.log("loadStickerFromAsset ", "   1222");
                for (int j = 1; j <= 12; j++) {
                    list.add("square_bg/pattern/12/pattern_" + j + ".png");
                }
                break;
        }
        return list;
    }


    private ArrayList<String> backgroundAssets(int i) {
        // Example: 3 gives background/3/b11.png, b54.png, f11.png, f54.png and icon.png, in that
        // order.
        ArrayList<String> list = new ArrayList<>();
        for (int j = 0; j < BACKGROUND_FILE_NAMES.length; j++) {
            list.add("background/" + i + "/" + BACKGROUND_FILE_NAMES[j]);
        }
        return list;
    }

    private ArrayList<String> borderAssets(int i) {
        // The folder name joins "border" and the number with no separator, e.g. 2 gives
        // frame/border2/b.png through frame/border2/t.png.
        ArrayList<String> list = new ArrayList<>();
        for (int j = 0; j < BORDER_FILE_NAMES.length; j++) {
            list.add("frame/border" + i + "/" + BORDER_FILE_NAMES[j]);
        }
        return list;
    }

    private ArrayList<String> layoutAssets(int i) {
        // Group 1 has three one_square images and groups 2 to 9 have six each, named by the
        // spelled-out number. Any other value returns an empty list.
        ArrayList<String> list = new ArrayList<>();
        switch (i) {
            case 1:
                for (int j = 1; j <= 3; j++) {
                    list.add("layout/one_square_" + j + ".png");
                }
                break;
            case 2:
                for (int j = 1; j <= 6; j++) {
                    list.add("layout/two_square_" + j + ".png");
                }
                break;
            case 3:
                for (int j = 1; j <= 6; j++) {
                    list.add("layout/three_square_" + j + ".png");
                }
                break;
            case 4:
                for (int j = 1; j <= 6; j++) {
                    list.add("layout/four_square_" + j + ".png");
                }
                break;
            case 5:
                for (int j = 1; j <= 6; j++) {
                    list.add("layout/five_square_" + j + ".png");
                }
                break;
            case 6:
                for (int j = 1; j <= 6; j++) {
                    list.add("layout/six_square_" + j + ".png");
                }
                break;
            case 7:
                for (int j = 1; j <= 6; j++) {
                    list.add("layout/seven_square_" + j + ".png");
                }
                break;
            case 8:
                for (int j = 1; j <= 6; j++) {
                    list.add("layout/eight_square_" + j + ".png");
                }
                break;
            case 9:
                for (int j = 1; j <= 6; j++) {
                    list.add("layout/nine_square_" + j + ".png");
                }
                break;
        }
        return list;
    }

    private ArrayList<String> stickerAssets(int i) {
        // Image counts differ per group and are fixed here, e.g. group 1 gives sticker/1/1.png to
        // 39.png. Any value outside 1 to 12 returns an empty list.
        ArrayList<String> list = new ArrayList<>();
        switch (i) {
            case 1:
                for (int j = 1; j <= 39; j++) {
                    list.add("sticker/1/" + j + ".png");
                }
                break;
            case 2:
                for (int j = 1; j <= 57; j++) {
                    list.add("sticker/2/" + j + ".png");
                }
                break;
            case 3:
                for (int j = 1; j <= 62; j++) {
                    list.add("sticker/3/" + j + ".png");
                }
                break;
            case 4:
                // This group starts at 0, giving 63 paths, 0.png through 62.png.
                for (int j = 0; j <= 62; j++) {
                    list.add("sticker/4/" + j + ".png");
                }
                break;
            case 5:
                for (int j = 1; j <= 56; j++) {
                    list.add("sticker/5/" + j + ".png");
                }
                break;
            case 6:
                for (int j = 1; j <= 42; j++) {
                    list.add("sticker/6/" + j + ".png");
                }
                break;
            case 7:
                for (int j = 1; j <= 41; j++) {
                    list.add("sticker/7/" + j + ".png");
                }
                break;
            case 8:
                DebugLog.log("loadStickerFromAsset ", "   888");
                for (int j = 1; j <= 42; j++) {
                    list.add("sticker/8/" + j + ".png");
                }
                break;
            case 9:
                DebugLog.log("loadStickerFromAsset ", "   999");
                for (int j = 1; j <= 34; j++) {
                    list.add("sticker/9/" + j + ".png");
                }
                break;
            case 10:
                DebugLog.log("loadStickerFromAsset ", "   100");
                for (int j = 1; j <= 50; j++) {
                    list.add("sticker/10/" + j + ".png");
                }
                break;
            case 11:
                DebugLog.log("loadStickerFromAsset ", "   111");
                for (int j = 1; j <= 44; j++) {
                    list.add("sticker/11/" + j + ".png");
                }
                break;
            case 12:
                DebugLog.log("loadStickerFromAsset ", "   1222");
                for (int j = 1; j <= 36; j++) {
                    list.add("sticker/12/" + j + ".png");
                }
                break;
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This if has no braces, so it covers the whole gallery/crop chain below. An OK result
        // with any other request code does nothing.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == REQUEST_PICK_PHOTO) {
                DebugLog.log("aaaaaaaaa " + data);
                handleGalleryResult(data);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                DebugLog.log("PHOTO_TYPE ", "xxxxxx");
                // Reads the output file URI that the crop library put into the result intent.
                final Uri resultUri = UCrop.getOutput(data);
                DebugLog.log("onActivityResult " + resultUri);

                // If an EditFragment is showing, the crop came from an edit screen and it reloads
                // from the cropped file. Otherwise this is a fresh crop pick that opens the
                // eraser.
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);

                if (fragment != null && (fragment instanceof EditFragment)) {
                    EditFragment editFragment = (EditFragment) fragment;
                    editFragment.loadImage(FileUtils.getPath(this, resultUri));
                } else {
                    handleCropResult(data);
                }
            }
        // Checked on its own, whatever the request code, after the OK branch.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        // A cancel from either the gallery or the crop screen lands here. With no fragment shown
        // (a cancelled first pick), the activity closes. An EditFragment reloads from its
        // arguments, and other fragments stay as they are.
        if (resultCode == RESULT_CANCELED) {
            DebugLog.log("REQUEST_CROP 11111");
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
            if (fragment != null) {
                if (fragment != null && fragment instanceof EditFragment) {
                    EditFragment editFragment = (EditFragment) fragment;
                    editFragment.loadImageFromArguments();
                }
                DebugLog.log("EditFragment 333");
            } else {
                DebugLog.log("EditFragment 222");
                finish();
            }
        }
    }

    private void handleGalleryResult(Intent data) {
        // Each result starts a fresh list, so paths from an earlier pick never carry over.
        pickedPaths = new ArrayList<>();
        ArrayList<PhotoModel> result;
        PhotoModel photoModel;
        if (pickMode == MODE_CROP) {
            // Crop mode uses only the first slot; a null first slot means nothing happens and the
            // screen stays empty.
            result = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
            photoModel = result.get(0);
            if (photoModel != null) {
                DebugLog.log("getCollageCropSize " + result.size());
                // The crop library takes a URI, so the picked file path is wrapped as a file URI.
                Uri sourceUri = Uri.fromFile(new File(photoModel.path));
                startCrop(sourceUri);
            }
        } else if (pickMode == MODE_COLLAGE) {
            result = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
            // Null slots are skipped, so pickedPaths holds only photos that were actually picked.
            for (int i = 0; i < result.size(); i++) {
                photoModel = result.get(i);
                if (photoModel != null) {
                    DebugLog.log("getCollageCropSize " + result.size());
                    pickedPaths.add(photoModel.path);
                }
            }
            // The collage is added on top with a back-stack entry named by its class.
            // commitAllowingStateLoss lets the transaction run even if state was already saved
            // when the result arrived, at the cost of it possibly being lost on recreation.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_main, CollageFragment.newInstance(null, pickedPaths, this)).addToBackStack(CollageFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else if (pickMode == MODE_SQUARE) {
            // Square mode passes the first picked path under IntentKeys.SQUARE_PIC_IMAGE. It is
            // added without a back-stack entry, so back presses go through the SquareFragment
            // branch of onBackPressed.
            Bundle bundle = new Bundle();
            result = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
            photoModel = result.get(0);
            if (photoModel != null) {
                bundle.putString(IntentKeys.SQUARE_PIC_IMAGE, photoModel.path);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_main, SquareFragment.newInstance(bundle))
                        .commitAllowingStateLoss();
            }
        } else if (pickMode == MODE_BLUR) {
            DebugLog.log("PHOTO_TYPE ", "blur");
            // Blur mode passes the first picked path under "blur_pick_img" to PhotoEditFragment.
            Bundle bundle = new Bundle();
            result = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
            photoModel = result.get(0);
            if (photoModel != null) {
                bundle.putString("blur_pick_img", photoModel.path);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_main, PhotoEditFragment.newInstance(bundle))
                        .commitAllowingStateLoss();

            }
        }

    }

    private void handleCropResult(@NonNull Intent result) {
        // With no output URI only a toast is shown. Otherwise the URI is turned into a file path
        // and handed to EraserFragment in its arguments.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            DebugLog.log("handleCropResult", "start");
            Bundle bundle = new Bundle();
            bundle.putString("com.dallavan.keys.PICK_IMAGE_PATH", FileUtils.getPath(FunctionActivity.this, resultUri));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_main, EraserFragment.newInstance(bundle))
                    .commitAllowingStateLoss();
        } else {
            Toast.makeText(FunctionActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(@NonNull Intent result) {
        // With an error object, its message is shown and the activity closes. Without one, a
        // generic toast appears and the activity stays.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(FunctionActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            DebugLog.log("xxxxxxxxxxxxxxxxxxxx ", "xxx");
        } else {
            Toast.makeText(FunctionActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = CROP_FILE_BASE_NAME;

        destinationFileName += ".jpg";
        // The output goes into the app cache directory under the fixed name from
        // CROP_FILE_BASE_NAME.
        File fullPath = new File(getCacheDir(), destinationFileName);
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(fullPath));

        uCrop = applyCropOptions(uCrop);

        // Launches the crop screen from this activity; its result returns with UCrop.REQUEST_CROP.
        uCrop.start(this);
    }

    private UCrop applyCropOptions(@NonNull UCrop uCrop) {
        // PNG output, visible bottom controls and free-style cropping, which lets the user resize
        // the crop frame without a fixed ratio.
        final UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);

        return uCrop.withOptions(options);
    }

    private UCrop applySourceAspectRatio(@NonNull UCrop uCrop) {
        return uCrop.useSourceImageAspectRatio();
    }


    @Override
    public void onBackPressed() {
        // The action depends on which fragment currently fills content_main.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
        // From a preview, back shows a new StudioFragment instead of leaving.
        if (fragment != null && (fragment instanceof PhotoPreviewFragment)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new StudioFragment()).commit();
        } else if (fragment != null && (fragment instanceof StudioFragment)) {
            // Checks ImageStore.images for any enabled entry. If one exists, a new StudioFragment
            // replaces the current one; if none does, the main activity is opened.
            boolean anyChecked = false;
            for (int i = 0; i < ImageStore.images.size(); i++) {
                if (ImageStore.images.get(i).isEnabled()) {
                    anyChecked = true;
                }
            }
            if (anyChecked) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new StudioFragment()).commit();
            } else {
                Intent intent = new Intent(FunctionActivity.this, MainActivity.class);
                // CLEAR_TASK with NEW_TASK removes the task's existing activities, this one
                // included, so the main activity starts as the new root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        } else if (fragment != null && (fragment instanceof EraserFragment)) {
            // The dialog cannot be dismissed by back or an outside tap; confirming reaches
            // onConfirm, which finishes the activity.
            ConfirmDialog confirmDialog = new ConfirmDialog(this, this);
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        } else if (fragment != null && fragment instanceof PhotoEditFragment) {
            (((PhotoEditFragment) fragment)).popMenuFragment();
            // The check runs after popMenuFragment, so the exit dialog appears only once
            // container_menu_bottom holds no fragment.
            if (getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom) == null) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, this);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            }
        } else if (fragment != null && fragment instanceof CollageFragment) {
            ((ScrapbookFragment) fragment).handleBackPressed();

        } else if (fragment != null && fragment instanceof SquareFragment) {
            (((SquareFragment) fragment)).popMenuFragment();
            // Same order as the photo edit case: the exit dialog appears only once
            // square_bottombar holds no fragment after popMenuFragment.
            if (getSupportFragmentManager().findFragmentById(R.id.square_bottombar) == null) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, this);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            }
        } else {
            // Other fragments, or none, get the default back behaviour.
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSave(Bitmap bitmap) {
        // Called by the collage screen with its result bitmap, which is handed to
        // ImageSaver.SaveImageTask and started with execute().
        new ImageSaver.SaveImageTask(this, bitmap).execute();
    }

    @Override
    public void onConfirm() {
        // Reached when the user confirms the exit dialog from the eraser, photo edit or square
        // screens.
        finish();
    }

}
