/*
 * Drives the settings screen of FunctionActivity through real clicks under Robolectric and checks
 * what each control shows, stores in the default shared preferences and starts as an intent. Each
 * test opens the screen with the start helper from StudioFragmentTest. The language test changes
 * the default locale, so restore puts back the two statics captured when the test instance was
 * built.
 */
package dallavan.com.eraserapp.editor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

import dallavan.com.eraserapp.MainActivity;
import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.ads.ImageSaver;
import dallavan.com.eraserapp.ads.ImageStore;
import go.android.eraserbaygron.R;

import static dallavan.com.eraserapp.editor.StudioFragmentTest.idle;
import static dallavan.com.eraserapp.editor.StudioFragmentTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Captured when JUnit builds the instance for a test, before its body runs, so restore can
     * undo the Locale.setDefault calls the language test makes.
     */
    private final Locale locale = Locale.getDefault();
    private final String photoDirectory = MainActivity.PHOTO_DIRECTORY;
    private FunctionActivity activity;

    @After
    public void restore() {
        Locale.setDefault(locale);
        MainActivity.PHOTO_DIRECTORY = photoDirectory;
    }

    /**
     * Clicks, lets the main looper run, then takes the next intent the activity started, or null
     * if none; callers chain on the result, so a click that starts nothing fails with a
     * NullPointerException.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The flag check is exact equality: the intent must carry NEW_TASK and CLEAR_TASK and no other
     * flag, so home comes back as a fresh task.
     */
    private static void assertRestartsHome(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void chosenFolderIsShownStoredAndTakesTheNextSave() throws Exception {
        activity = start(R.id.btn_settings);
        assertEquals(MainActivity.PHOTO_DIRECTORY, ((TextView) activity.findViewById(R.id.path)).getText().toString());

        click(R.id.btn_path);
        DirectoryChooserFragment chooser = null;
        // The chooser sits in the framework fragment manager, not the support one; the loop keeps
        // the last match, and if there is none the click below throws.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DirectoryChooserFragment) {
                chooser = (DirectoryChooserFragment) fragment;
            }
        }
        // Confirming without browsing accepts the chooser's current folder, so the expected path
        // is read back from the save_image preference rather than fixed in advance.
        chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        idle();
        String chosen = PreferenceManager.getDefaultSharedPreferences(activity).getString("save_image", null);
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.path)).getText().toString());

        // get() blocks until the background save ends; the idle then runs whatever the task posted
        // to the main looper, after which the new image is expected at index 0.
        new ImageSaver.SaveImageTask(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).execute().get();
        idle();
        File saved = new File(ImageStore.images.get(0).getPath());
        assertEquals(new File(chosen), saved.getParentFile());
        assertTrue(saved.delete());
    }

    @Test
    public void languageListsTheEntriesByNameAndPickingOneAppliesItAndRestartsHome() {
        activity = start(R.id.btn_settings);
        activity.findViewById(R.id.language).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String[] codes = activity.getResources().getStringArray(R.array.entries_list_language);
        assertEquals(codes.length, list.getAdapter().getCount());
        assertEquals(new Locale(codes[1]).getDisplayLanguage(), list.getAdapter().getItem(1));

        // Picks row 1; its code must then be stored under the LANG key, become the default locale
        // and relaunch a home screen that already shows the translated label.
        list.performItemClick(list, 1, 1);
        idle();
        assertEquals(codes[1], PreferenceManager.getDefaultSharedPreferences(activity).getString("com.dallavan.keys.LANG", null));
        assertEquals(codes[1], Locale.getDefault().getLanguage());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertRestartsHome(home);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals("Réglages", ((TextView) restarted.findViewById(R.id.btn_settings)).getText().toString());

        // The app starts again on English resources and applies the stored code before any screen.
        Locale.setDefault(Locale.ENGLISH);
        // English resources undo what the pick applied, so the translated label can only come from
        // the application's onCreate applying the stored code again.
        Configuration english = new Configuration();
        english.locale = Locale.ENGLISH;
        activity.getApplication().getResources().updateConfiguration(english, null);
        activity.getApplication().onCreate();
        MainActivity launched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Réglages", ((TextView) launched.findViewById(R.id.btn_settings)).getText().toString());
    }

    @Test
    public void feedbackSocialPagesEditAndBack() {
        activity = start(R.id.btn_settings);
        Intent mail = click(R.id.btn_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.dallavan_email), mail.getDataString());
        assertEquals(activity.getString(com.karumi.dexter.R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.facebook_page), click(R.id.btn_facebook).getDataString());
        assertEquals(activity.getString(R.string.twitter_page), click(R.id.btn_tw).getDataString());
        assertRestartsHome(click(R.id.btn_setting_edit));

        // Back goes to the fragment's root view; true means it was consumed, and it must then
        // relaunch home just as the edit button does.
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        assertTrue(root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertRestartsHome(shadowOf(activity).getNextStartedActivity());
    }
}
