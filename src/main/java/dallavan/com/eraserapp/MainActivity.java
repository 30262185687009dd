/*
 * Home screen of the app. On creation it asks for storage, network-state and camera permissions
 * through Dexter, creating the photo folder only when all four are granted and otherwise showing a
 * dialog that closes the activity. It then prepares the exit dialog and exit ad, binds the menu
 * buttons, and loads a full-screen and a native ad. Each button click first shows the full-screen
 * ad, then opens FunctionActivity with a mode stored under "fragment_function", or rates, promotes
 * or opens a store page. Back presses go through showExitAd, which leaves directly only for
 * premium users.
 */
package dallavan.com.eraserapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.ads.AppPromo;
import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.ads.ImageStore;

import com.ads.core.AdUtils;
import com.ads.core.DialogUtils;
import com.ads.core.ExitAd;
import com.ads.core.ExitCallback;
import com.ads.core.FullScreenAd;
import com.ads.core.NativeAdLoader;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import go.android.eraserbaygron.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled once by the static block below, before any instance exists, so it is ready by the
     * time any permission callback runs.
     */
    public static String PHOTO_DIRECTORY = "";
    private static final String FRAGMENT_EXTRA = "fragment_function";
    private static final int IMAGE_REQUEST_CODE = 1888;
    /**
     * Passed to the permission dialog; onActivityResult re-runs the whole permission check when a
     * result comes back with this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
    private ExitAd nativeAd;
    /**
     * Stays null until loadFullScreenAd runs, which is why onClick checks it before showing.
     */
    private FullScreenAd fullScreenAd = null;
    static {
        // Resolves to the external storage root followed by Pictures/Eraser, for example
        // "<storage>/Pictures/Eraser".
        PHOTO_DIRECTORY = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_PICTURES
                + File.separator + "Eraser";
    }
    private Toolbar toolbar;
    private Intent intent;
    private String imagePath;
    private Uri imageUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("xxxxxxxxxxx","onCreate");
        setContentView(R.layout.content_main);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Order matters: initAds must build nativeAd before any back press can reach showExitAd,
        // and the full-screen ad is requested after the listeners are bound.
        requestPermissions();
        initAds();
        bindClickListeners();
        loadFullScreenAd();
        loadNativeAd();

    }
    /**
     * mkdirs also creates missing parent folders; its false result for an existing folder is
     * ignored, so repeated grants do no harm.
     */
    private void createPhotoDirectory() {
        new File(PHOTO_DIRECTORY).mkdirs();
    }

    /**
     * Request app permissions
     */
    private void requestPermissions() {
        // onSameThread makes Dexter deliver these callbacks on the calling (main) thread, so
        // finish() and Toast can run directly inside them.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Reached only when every one of the four permissions is granted; a
                            // single denial takes the dialog branch instead.
                            createPhotoDirectory();
                        } else {
                            // otherwise show the permission dialog and close the app when it is answered
                            DialogUtils.showPermissionDialog(MainActivity.this, PERMISSION_REQUEST_CODE, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Any button of the dialog ends the activity, whichever answer
                                    // is given.
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // No custom rationale is shown; the request continues straight to the
                        // system prompt.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // After an error only this toast appears; the photo folder is not created.
                        Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }


    /**
     * Load native ad
     */
    private void loadNativeAd() {
        // The native ad fills the native_adView frame and uses the same ad unit id as the exit ad
        // built in initAds.
        FrameLayout adLayout = findViewById(R.id.native_adView);
        NativeAdLoader.NativeAdBuilder builder = new NativeAdLoader.NativeAdBuilder(this)
                .setContainer(adLayout)
                .setAdUnitId(getString(R.string.admob_native_ad_id));
        NativeAdLoader nativeAdLoader = builder.build();
        nativeAdLoader.load();
    }

    private void loadFullScreenAd(){
       // FullScreenAd is taken from getInstance with the application context, with test mode off,
       // and then loaded once here.
       fullScreenAd= FullScreenAd.getInstance(getApplicationContext()).setTestMode(false).setAdUnitId(getString(R.string.ads_full));
        fullScreenAd.load();
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_studio).setOnClickListener(this);
        findViewById(R.id.btn_eraser).setOnClickListener(this);
        findViewById(R.id.btn_square).setOnClickListener(this);
        findViewById(R.id.btn_scrapbook).setOnClickListener(this);
        findViewById(R.id.btn_home_blur).setOnClickListener(this);
        // def_ads is handled by the last case of onClick, which opens a store page rather than
        // FunctionActivity.
        findViewById(R.id.def_ads).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only the permission dialog's request code triggers a new check; any other result is
        // passed to super and otherwise ignored.
        if(requestCode == PERMISSION_REQUEST_CODE)
            requestPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Uses the same mode extra as the btn_settings case in onClick.
        if (id == R.id.action_settings) {
            intent = new Intent(this, FunctionActivity.class);
            // The same screen the settings button opens.
            intent.putExtra(FRAGMENT_EXTRA, FunctionActivity.MODE_SETTINGS);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The full-screen ad is shown before every click, including rate, more and the store link,
        // and before the new screen is started.
        if (fullScreenAd != null){
           fullScreenAd.show();
        }
        // Each FunctionActivity case differs only in the mode value put under FRAGMENT_EXTRA. For
        // example, btn_eraser sends MODE_CROP and btn_scrapbook sends MODE_COLLAGE.
        switch (v.getId()) {
            case R.id.btn_studio:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FRAGMENT_EXTRA, FunctionActivity.MODE_STUDIO);
                startActivity(intent);
                break;
            case R.id.btn_eraser:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FRAGMENT_EXTRA, FunctionActivity.MODE_CROP);
                startActivity(intent);
                break;
            case R.id.btn_square:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FRAGMENT_EXTRA, FunctionActivity.MODE_SQUARE);
                startActivity(intent);
                break;
            case R.id.btn_scrapbook:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FRAGMENT_EXTRA, FunctionActivity.MODE_COLLAGE);
                startActivity(intent);
                break;
            case R.id.btn_home_blur:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FRAGMENT_EXTRA, FunctionActivity.MODE_BLUR);
                startActivity(intent);
                break;
            case R.id.btn_rate:
                ImageStore.rateApp(this);
                break;
            case R.id.btn_more:
                AppPromo.showPromoDialog(this);
                break;
            case R.id.btn_settings:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FRAGMENT_EXTRA, FunctionActivity.MODE_SETTINGS);
                startActivity(intent);
                break;
            case R.id.def_ads:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.editor.photocollage")));
                break;

        }
    }

    /**
     * The checks run in order: null, then a GIF extension, then an unreadable header. Each failure
     * posts the same toast through runOnUiThread, so the method may be called off the main thread.
     * A path that passes all three checks produces no output.
     */
    private void validateImage(String path) {
        if (path == null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (isGif(path)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (!isDecodable(path)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * inJustDecodeBounds reads only the image header without allocating pixels. When the file is
     * missing, the exception is caught and the bounds keep their initial 0, so the method returns
     * false.
     */
    private boolean isDecodable(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(new FileInputStream(path), null, bounds);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if ((bounds.outWidth == 0) || (bounds.outHeight == 0)) {
            return false;
        }
        return true;
    }

    /**
     * The match is case-sensitive on the two spellings shown, so "a.gif" and "a.GIF" return true
     * but "a.Gif" returns false. A null name would throw here, which is why validateImage tests
     * for null first.
     */
    public boolean isGif(String name) {
        if (name.endsWith(".GIF") || name.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    /**
     * For a non-premium user super is not called here: leaving the screen happens in the exit
     * callbacks set up in initAds.
     */
    @Override
    public void onBackPressed() {
        showExitAd();
    }

    public void initAds() {
        // onExit calls super.onBackPressed rather than this class's override, so leaving does not
        // loop back into showExitAd.
        DialogUtils.showExitDialog(MainActivity.this, new ExitCallback() {
            @Override
            public void onExit() {
                MainActivity.super.onBackPressed();
            }
        });
        // The ad is told to show only for non-premium users. Closing it leaves the screen through
        // the superclass back handling, for the same reason as onExit.
        nativeAd = new ExitAd.ExitAdBuilder(MainActivity.this).setAdUnitId(getString(R.string.admob_native_ad_id)).setShowAd(!AdUtils.isPremium()).setListener(new ExitAd.ExitAdListener() {
            @Override
            public void onAdClosed() {
                MainActivity.super.onBackPressed();
            }
        }).build();
    }
    private void showExitAd(){
        // This premium check decides between the exit ad and leaving at once. Every non-premium
        // back press waits for the ad's close callback.
        if (!AdUtils.isPremium(MainActivity.this))
            nativeAd.show();
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ImageStore is initialised and refreshed again on every return to this screen, in
        // addition to the same calls in MyApplication.onCreate.
        ImageStore.init(this);
        ImageStore.refresh(this);
    }
}
