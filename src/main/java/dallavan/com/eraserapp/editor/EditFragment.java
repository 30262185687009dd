/*
 * Lets the user rotate, mirror and crop one bitmap before handing it back to the caller. The
 * bitmap comes from the path in the "crop_image" argument, loaded through BitmapLoader with the
 * screen width, or from SharedBitmaps.primary when the fragment has no arguments. Each rotate or
 * flip builds a one-off matrix, bakes it into a new editBitmap and shows it at once, so editBitmap
 * always holds the current result. Crop writes that bitmap to a JPEG and opens uCrop on it from
 * the host activity; save publishes it as SharedBitmaps.secondary, calls the listener and pops the
 * back stack.
 */
package dallavan.com.eraserapp.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.yalantis.ucrop.UCrop;

import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.image.SharedBitmaps;
import dallavan.com.eraserapp.image.BitmapLoader;

import go.android.eraserbaygron.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class EditFragment extends BaseFragment implements View.OnClickListener {


    private String imagePath;

    /**
     * The listener is stored only here, not in the arguments, so a fragment created any other way
     * has a null listener and its save step stops after publishing the bitmap.
     */
    public static EditFragment newInstance(Bundle bundle, OnEditListener listener) {
        EditFragment fragment = new EditFragment();
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fixed name for uCrop's output in the cache directory, so each crop overwrites the previous
     * result file.
     */
    private static final String CROP_FILE_BASE_NAME = "SampleCropImage";
    private ImageView editView, cropButton, rotateLeftButton, rotateRightButton
            , flipHorizontalButton, flipVerticalButton;

    /**
     * Working image that every tool reads and replaces; the view is updated right after each
     * change.
     */
    private Bitmap editBitmap;
    /**
     * Starts as identity. Crop and save bake this matrix into the bitmap; a rotate or flip bakes
     * its own turn into the bitmap and leaves it identity again.
     */
    private Matrix matrix = new Matrix();
    private int pendingRequest;
    private OnEditListener listener;

    private DisplayMetrics displayMetrics;
    private Handler handler = new Handler();

    private AdView adView;
    private String pathTemp, pathBackup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before loading, because loadImageFromArguments sets the bitmap on
        // editView, which initViews looks up.
        initViews();
        initAdView();
        loadImageFromArguments();
    }

    private void initAdView() {
        adView = getView().findViewById(R.id.edit_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * The ImageView fields are the tool icons that animateButtonPress swaps; taps are caught on
     * the separate btn_ views.
     */
    private void initViews() {
        editView = getView().findViewById(R.id.img_edit);
        cropButton = getView().findViewById(R.id.img_edit_crop);
        rotateLeftButton = getView().findViewById(R.id.img_edit_rotateL);
        rotateRightButton = getView().findViewById(R.id.img_edit_rotateR);
        flipHorizontalButton = getView().findViewById(R.id.img_edit_flipR);
        flipVerticalButton = getView().findViewById(R.id.img_edit_flipT);


        getView().findViewById(R.id.btn_crop).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_top).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Crop bakes matrix into editBitmap, then saves it to a file because uCrop works on a
            // Uri; if writing fails the uri is null and no crop screen opens.
            case R.id.btn_crop:
                animateButtonPress(1);
                editBitmap = Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight(), matrix, true);
                Uri uri = saveBitmapToFile(getActivity(), editBitmap);
                if (uri != null)
                    startCrop(uri);
                break;

            case R.id.btn_flip_left:
                animateButtonPress(4);
                flipHorizontal();
                break;

            case R.id.btn_flip_top:
                animateButtonPress(5);
                flipVertical();
                break;

            case R.id.btn_rotate_left:
                animateButtonPress(2);
                rotateLeft();
                break;

            case R.id.btn_rotate_right:
                animateButtonPress(3);
                rotateRight();
                break;
            case R.id.btn_edit_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            // Save publishes the working bitmap through SharedBitmaps.secondary; with no listener
            // the bitmap is still published but the fragment stays open.
            case R.id.btn_edit_save:
                editBitmap = Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight(), matrix, true);
                SharedBitmaps.secondary = editBitmap;
                if (listener != null) {
                    listener.onEditComplete();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
        }
    }


    /**
     * Rotates a quarter turn clockwise about the centre. createBitmap sizes the result to the
     * rotated bounds, so a 400×300 image comes back 300×400. The matrix is reset afterwards so
     * crop and save, which also apply matrix, do not rotate again.
     */
    private void rotateRight() {
        matrix = new Matrix();
        matrix.postRotate(90, editBitmap.getWidth() / 2, editBitmap.getHeight() / 2);
        editBitmap = Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight(), matrix, true);
        editView.setImageBitmap(editBitmap);
        matrix.reset();

    }

    /**
     * Same steps as rotateRight with -90, a counter-clockwise quarter turn.
     */
    private void rotateLeft() {
        matrix = new Matrix();
        matrix.postRotate(-90, editBitmap.getWidth() / 2, editBitmap.getHeight() / 2);
        editBitmap = Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight(), matrix, true);
        editView.setImageBitmap(editBitmap);
        matrix.reset();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Shows the pressed icon of the tapped tool for a short moment.
    private void animateButtonPress(int id) {
        // Codes: 1 crop, 2 rotate left, 3 rotate right, 4 flip horizontal, 5 flip vertical; any
        // other value changes nothing. Each case restores its normal icon 100 ms later through
        // handler.
        switch (id) {
            case 1:
                cropButton.setImageResource(R.drawable.ic_edit_crop_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropButton.setImageResource(R.drawable.ic_edit_crop);
                    }
                }, 100);
                break;

            case 2:
                rotateLeftButton.setImageResource(R.drawable.ic_edit_rotate1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateLeftButton.setImageResource(R.drawable.ic_edit_rotate1);
                    }
                }, 100);
                break;

            case 3:
                rotateRightButton.setImageResource(R.drawable.ic_edit_rotate2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateRightButton.setImageResource(R.drawable.ic_edit_rotate2);
                    }
                }, 100);
                break;
            case 4:
                flipHorizontalButton.setImageResource(R.drawable.ic_edit_flip1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipHorizontalButton.setImageResource(R.drawable.ic_edit_flip1);
                    }
                }, 100);
                break;

            case 5:
                flipVerticalButton.setImageResource(R.drawable.ic_edit_flip2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipVerticalButton.setImageResource(R.drawable.ic_edit_flip2);
                    }
                }, 100);
                break;
        }
    }

    /**
     * With arguments, decodes the "crop_image" path, passing the display width in pixels (for
     * example 1080) to BitmapLoader. Without arguments it takes the SharedBitmaps.primary object
     * itself, which the tools never modify in place because each one creates a new bitmap.
     */
    public void loadImageFromArguments() {
        DebugLog.log("setImageView ", " " + getArguments());
        if (getArguments() != null) {
            imagePath = getArguments().getString("crop_image", null);
            DebugLog.log("setImageView ", " " + imagePath);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            editBitmap = new BitmapLoader(getActivity()).loadBitmap(imagePath, displayMetrics.widthPixels);
            DebugLog.log("mBitmapEdit " + editBitmap);
        } else {
            DebugLog.log("mBitmapEdit ", "11111   " + editBitmap);
            editBitmap = SharedBitmaps.primary;
        }
        editView.setImageBitmap(editBitmap);
    }


    /**
     * Same loading step as the argument path, for a path the caller supplies; it replaces
     * editBitmap and leaves matrix as it is.
     */
    public void loadImage(String path) {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        editBitmap = new BitmapLoader(getActivity()).loadBitmap(path, displayMetrics.widthPixels);
        editView.setImageBitmap(editBitmap);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onReset() {

    }


    /**
     * The crop is started from the activity, so uCrop's result, with request code
     * UCrop.REQUEST_CROP, arrives in the activity's onActivityResult rather than in this fragment.
     */
    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = CROP_FILE_BASE_NAME;
        destinationFileName += ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getActivity().getCacheDir(), destinationFileName)));
        uCrop = configureCrop(uCrop);
        uCrop.start(getActivity(), UCrop.REQUEST_CROP);
    }

    /**
     * Writes a quality-100 JPEG named Image plus a random int, which can be negative, as in
     * Image-42.jpeg. openFileOutput writes into the same files directory that the File points at,
     * so the returned Uri matches the written file. Any exception is printed and yields null.
     */
    public Uri saveBitmapToFile(Context context, Bitmap bitmap) {
        Uri uri = null;
        try {
            File file = new File(getActivity().getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            FileOutputStream out = context.openFileOutput(file.getName(), Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Keeps uCrop's bottom controls visible, allows any crop aspect ratio and asks for JPEG
     * output.
     */
    private UCrop configureCrop(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        return uCrop.withOptions(options);
    }


    /**
     * Mirrors left to right. Scaling y by -1 about the centre and then turning 180° sends (x, y)
     * to (x, -y) and then to (-x, y), so a pixel 50 px left of centre ends up 50 px right of it at
     * the same height.
     */
    private void flipHorizontal() {
        matrix = new Matrix();
        Bitmap b = editBitmap;
        matrix.postScale(1, -1, b.getWidth() / 2, b.getHeight() / 2);
        matrix.postRotate(180, b.getWidth() / 2, b.getHeight() / 2);
        editBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        editView.setImageBitmap(editBitmap);
        matrix.reset();
    }

    /**
     * Mirrors top to bottom by the same two steps: x scaled by -1, then a 180° turn, which gives
     * (x, -y) about the centre.
     */
    private void flipVertical() {
        matrix = new Matrix();
        Bitmap b = editBitmap;
        matrix.postScale(-1, 1, b.getWidth() / 2, b.getHeight() / 2);
        matrix.postRotate(180, b.getWidth() / 2, b.getHeight() / 2);
        editBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        editView.setImageBitmap(editBitmap);
        matrix.reset();
    }

    /**
     * Called on save once SharedBitmaps.secondary holds the edited bitmap.
     */
    public interface OnEditListener {
        void onEditComplete();
    }
}
