/*
 * Robolectric tests of the home screen, MainActivity. Each test starts it through startHome, which
 * either grants or refuses four permissions and runs the Dexter activity that the home screen
 * launches. The tests then press buttons, Back or the options menu, and check the shown dialogs,
 * the started intents, the photo folder and whether the activity is finishing. The PaidUser shadow
 * swaps the ads library's premium checks only for the one test whose @Config names it. All tests
 * share the photo folder on emulated storage, so two of them remove it first to make its creation
 * observable.
 */
package dallavan.com.eraserapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.ads.core.AdUtils;
import com.karumi.dexter.DexterActivity;

import dallavan.com.eraserapp.activity.FunctionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import go.android.eraserbaygron.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Granted or refused together; the refused result built in startHome is sized from this array,
     * so it always holds one entry per permission.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts the home screen as a user opens it, answering Dexter's request with the given grant. */
    public static MainActivity startHome(boolean grant) {
        // Permissions are granted on the application's shadow before the activity exists, so
        // Dexter already finds them held when it checks.
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // setup() drives create, start and resume; the permission request the home screen makes is
        // then recorded as its next started activity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent dexter = shadowOf(home).getNextStartedActivity();
        // Building Dexter's own activity from that intent lets the library run its check inside
        // the test instead of waiting for a device.
        ActivityController<DexterActivity> controller = Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        if (!grant) {
            // For a refusal, Dexter's activity is handed a result with PERMISSION_DENIED in each
            // of the four slots, as a user pressing Deny would give.
            int[] denied = new int[PERMISSIONS.length];
            java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            controller.get().onRequestPermissionsResult(42, PERMISSIONS, denied);
        }
        // Idling the main looper runs whatever Dexter's answer posted, such as creating the folder
        // or showing the dialog, before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void homeShowsButtonsAndGrantedPermissionsMakeThePhotoFolder() {
        // File.delete removes only an empty directory; deleting first lets the isDirectory check
        // below show that granted permissions create the folder.
        new File(MainActivity.PHOTO_DIRECTORY).delete();
        MainActivity home = startHome(true);
        // Each of the eight home buttons must be visible once startup finishes.
        for (int id : new int[]{R.id.btn_eraser, R.id.btn_square, R.id.btn_scrapbook, R.id.btn_home_blur,
                R.id.btn_studio, R.id.btn_settings, R.id.btn_rate, R.id.btn_more}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertTrue(new File(MainActivity.PHOTO_DIRECTORY).isDirectory());
        // the options menu opens the same Settings screen as the button
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_settings));
        // getIntExtra returns 0 when the extra is missing, so the started intent must carry the
        // Settings mode under FRAGMENT_EXTRA.
        assertEquals(FunctionActivity.MODE_SETTINGS, shadowOf(home).getNextStartedActivity().getIntExtra(FunctionActivity.FRAGMENT_EXTRA, 0));
    }

    @Test
    public void deniedPermissionShowsDialogWhoseButtonClosesTheApp() {
        File folder = new File(MainActivity.PHOTO_DIRECTORY);
        // listFiles returns null when the folder is absent, so the ternary turns that case into an
        // empty loop; the files go first because delete fails on a non-empty directory.
        for (File file : folder.listFiles() == null ? new File[0] : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        MainActivity home = startHome(false);
        // With every permission refused, the folder must not have been created.
        assertFalse(new File(MainActivity.PHOTO_DIRECTORY).exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The click only queues the dialog's handler; idling the looper runs it, after which the
        // activity should be finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backShowsTheExitAdAndClosingItLeaves() {
        MainActivity home = startHome(true);
        // Back for a non-premium user shows the exit ad dialog instead of leaving, so the activity
        // is not finishing until its positive button is pressed.
        home.onBackPressed();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertFalse(home.isFinishing());
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    /** The ads library's answer for a paid user, set here among the tests alone. */
    @Implements(AdUtils.class)
    public static class PaidUser {
        /**
         * Both isPremium overloads answer true, so the activity sees a paid user whichever one it
         * calls.
         */
        @Implementation
        protected static boolean isPremium() {
            return true;
        }

        @Implementation
        protected static boolean isPremium(Context context) {
            return true;
        }
    }

    @Test
    @Config(shadows = PaidUser.class, instrumentedPackages = "com.ads.core")
    public void backLeavesAtOnceForAPaidUser() {
        MainActivity home = startHome(true);
        // For a paid user Back finishes the activity at once, with no ad dialog in between.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageAndMoreShowsThePromo() {
        MainActivity home = startHome(true);
        home.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());

        home.findViewById(R.id.btn_more).performClick();
        // The promo is a support-library AlertDialog, not android.app.AlertDialog, so it is
        // fetched through ShadowDialog and cast rather than through ShadowAlertDialog.
        android.support.v7.app.AlertDialog promo = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the promo's positive button opens the more_apps_url string resource.
        assertEquals(home.getString(R.string.more_apps_url), shadowOf(home).getNextStartedActivity().getDataString());
    }
}
