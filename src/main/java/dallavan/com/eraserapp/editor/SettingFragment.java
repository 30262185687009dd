/*
 * Settings screen that shows and edits the save folder and the display language, and offers
 * feedback, social and back-to-editor buttons. Both settings live in default shared preferences,
 * under "save_image" and "com.dallavan.keys.LANG". The language summary is filled in onViewCreated
 * and the save path on every onResume. Choosing a language, pressing edit, or pressing back all
 * start MainActivity with the task cleared, which throws away the current activity stack.
 */
package dallavan.com.eraserapp.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dallavan.com.eraserapp.MainActivity;
import dallavan.com.eraserapp.MyApplication;
import dallavan.com.eraserapp.ads.ImageStore;

import go.android.eraserbaygron.R;

import java.util.Locale;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_CODE = 273;

    private TextView pathView;
    private TextView languageSummary;

    private SharedPreferences preferences;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before showLanguage and before any click, since both read it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        bindViews(view);
        showLanguage();
    }

    private void bindViews(View view) {
        pathView = view.findViewById(R.id.path);
        languageSummary = view.findViewById(R.id.language_summary);
        view.findViewById(R.id.language).setOnClickListener(this);
        view.findViewById(R.id.btn_path).setOnClickListener(this);
        view.findViewById(R.id.btn_feedback).setOnClickListener(this);
        view.findViewById(R.id.btn_facebook).setOnClickListener(this);
        view.findViewById(R.id.btn_tw).setOnClickListener(this);
        view.findViewById(R.id.btn_setting_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facebook:
                ImageStore.openFacebook(getActivity());
                break;
            case R.id.btn_feedback:
                ImageStore.sendFeedback(getActivity(), getResources().getString(R.string.app_name)
                        , getResources().getString(R.string.dallavan_email));
                break;
            case R.id.btn_path:
                chooseSavePath(preferences);
                break;
            case R.id.btn_setting_edit:
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(i);
                break;
            case R.id.btn_tw:
                ImageStore.openTwitter(getActivity());
                break;
            case R.id.language:
                showLanguageDialog();
                break;
        }
    }

    /**
     * Reads the stored folder and falls back to the current static PHOTO_DIRECTORY. A stored value
     * is copied back into that static, so other code that reads MainActivity.PHOTO_DIRECTORY sees
     * it.
     */
    private void showSavePath() {
        String path = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("save_image", MainActivity.PHOTO_DIRECTORY);
        if (path != null) {
            MainActivity.PHOTO_DIRECTORY = path;
        }
        pathView.setText(MainActivity.PHOTO_DIRECTORY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a folder picked on the chooser is copied into the static here at
        // the latest.
        showSavePath();
        // The root view must be focusable and focused, or it receives no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // back key restarts the main screen
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP restarts once per press. Returning true consumes the
                // key, so the default back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    Intent i = new Intent(getActivity(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(i);

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The chooser suggests a new folder called "Eraser" that the user may rename. A picked path is
     * saved and shown at once, but MainActivity.PHOTO_DIRECTORY is only updated by showSavePath on
     * the next resume.
     */
    private void chooseSavePath(final SharedPreferences preferences) {
        DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("Eraser")
                .allowNewDirectoryNameModification(true)
                .build();
        final DirectoryChooserFragment chooser = DirectoryChooserFragment.newInstance(config);
        chooser.setDirectoryChooserListener(new DirectoryChooserFragment.OnFragmentInteractionListener() {
            @Override
            public void onSelectDirectory(@NonNull String path) {
                preferences.edit().putString("save_image", path).apply();
                pathView.setText(path);
                chooser.dismiss();
            }

            @Override
            public void onCancelChooser() {
                chooser.dismiss();
            }
        });
        // DirectoryChooserFragment is shown with the activity's framework fragment manager,
        // without a tag.
        chooser.show(getActivity().getFragmentManager(), null);
    }

    /**
     * Shows the stored language code, or else the device language, as a name in the current
     * default locale; for example "fr" shows as "French" under an English locale. On any exception
     * the summary is left as it was.
     */
    private void showLanguage() {
        try{
            String lang = preferences.getString("com.dallavan.keys.LANG", null);
            if (lang == null) {
                lang = Locale.getDefault().getLanguage();
            }
            Locale locale = new Locale(lang);
            languageSummary.setText(locale.getDisplayLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLanguageDialog() {
        try {
            String lang = preferences.getString("com.dallavan.keys.LANG", null);
            if (lang == null) {
                lang = Locale.getDefault().getLanguage();
            }
            // The array holds language codes; entries holds their display names at the same
            // indices.
            final String[] languages = getResources().getStringArray(R.array.entries_list_language);
            // Stays 0, the first entry, when no code matches the current language; the match
            // ignores case.
            int selected = 0;
            String[] entries = new String[languages.length];
            for (int i = 0; i < languages.length; i++) {
                entries[i] = (new Locale(languages[i])).getDisplayLanguage();
                if (lang.equalsIgnoreCase(languages[i])) {
                    selected = i;
                }
            }
            new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setSingleChoiceItems(entries, selected, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the chosen code, applies it to the resources, then restarts
                            // MainActivity with a cleared task.
                            preferences.edit().putString("com.dallavan.keys.LANG", languages[which]).apply();
                            MyApplication.applyLanguage(getActivity().getResources(), languages[which]);
                            dialog.dismiss();

                            Intent i = new Intent(getActivity(), MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(i);
                        }
                    })
                    .setNegativeButton(R.string.dialog_btn_cancel, null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
