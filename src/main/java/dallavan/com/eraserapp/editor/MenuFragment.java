/*
 * Drives the editor's bottom tool bar. Each tool button repaints the icons and labels so only that
 * tool looks pressed, tells the EditorListener which mode to enter, and swaps a matching options
 * panel into the sub_menu child container. The eraser, lasso and restore tools share the eraser
 * options panel with the listener passed to newInstance, auto gets the auto options panel, and
 * zoom gets an eraser panel built without a listener. Callers create the fragment with newInstance
 * and should chain setListener before the view exists, because onViewCreated selects the eraser
 * tool and reaches the editor only if a listener is already set.
 */
package dallavan.com.eraserapp.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.editor.options.AutoOptionsFragment;
import dallavan.com.eraserapp.editor.options.EraserOptionsFragment;
import dallavan.com.eraserapp.listener.EditorListener;

import go.android.eraserbaygron.R;

public class MenuFragment extends BaseFragment implements View.OnClickListener{
    /**
     * One icon and one label per button; the highlight methods below rewrite all twelve on every
     * tool change.
     */
    private ImageView eraserImage,autoImage,lassoImage,restoreImage,zoomImage,resetImage;
    private TextView eraserText,autoText,lassoText,restoreText,zoomText,resetText;
    /**
     * Handed unchanged to the options panels this menu creates; set only through newInstance, so
     * they stay null otherwise.
     */
    private EraserOptionsFragment.EraserOptionsListener eraserListener = null;
    private AutoOptionsFragment.AutoOptionsListener autoListener = null;

    /**
     * When null, tool buttons still repaint their highlight but neither change the editor mode nor
     * swap the options panel, and reset's Yes does nothing.
     */
    private EditorListener menuListener = null;
    /**
     * Stores both options listeners directly on the new instance rather than in an arguments
     * Bundle, so they are ready when onViewCreated builds the first options panel.
     */
    public static MenuFragment newInstance(EraserOptionsFragment.EraserOptionsListener eraserListener, AutoOptionsFragment.AutoOptionsListener autoListener)
    {
        MenuFragment fragment = new MenuFragment();
        fragment.eraserListener = eraserListener;
        fragment.autoListener = autoListener;
        return fragment;
    }

    /**
     * Returns this so it can be chained, e.g. MenuFragment.newInstance(eraser,
     * auto).setListener(editor).
     */
    public MenuFragment setListener(EditorListener listener){
        this.menuListener = listener;
        return this;
    }

    @Override
    public void onSetup() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first: highlightEraser dereferences the image and text fields that bindViews
        // fills in.
        bindViews();

        highlightEraser();

        // With a listener the editor is put into erase mode and the panel gets eraserListener;
        // without one the panel is built with its no-argument constructor and receives no
        // listener.
        if(menuListener != null) {
            DebugLog.log("menueraser","menueraser " + menuListener + "_" + eraserListener);
            menuListener.setEraseMode();
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserOptionsFragment.newInstance(eraserListener)).commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, new EraserOptionsFragment()).commit();
        }
    }

    /**
     * Relies on getView(), which is non-null only after onCreateView has returned, so this may be
     * called from onViewCreated or later.
     */
    private void bindViews() {
        getView().findViewById(R.id.btn_eraser).setOnClickListener(this);
        getView().findViewById(R.id.btn_auto).setOnClickListener(this);
        getView().findViewById(R.id.btn_lasso).setOnClickListener(this);
        getView().findViewById(R.id.btn_restore).setOnClickListener(this);
        getView().findViewById(R.id.btn_zoom).setOnClickListener(this);
        getView().findViewById(R.id.btn_reset).setOnClickListener(this);

        eraserImage = getView().findViewById(R.id.img_eraser);
        autoImage = getView().findViewById(R.id.img_auto);
        lassoImage = getView().findViewById(R.id.img_lasso);
        restoreImage = getView().findViewById(R.id.img_restore);
        zoomImage = getView().findViewById(R.id.img_zoom);
        resetImage = getView().findViewById(R.id.img_reset);

        eraserText = getView().findViewById(R.id.tv_eraser);
        autoText = getView().findViewById(R.id.tv_auto);
        lassoText = getView().findViewById(R.id.tv_lasso);
        restoreText = getView().findViewById(R.id.tv_restore);
        zoomText = getView().findViewById(R.id.tv_zoom);
        resetText = getView().findViewById(R.id.tv_reset);
    }
    @Override
    public void onClick(View v){
        // Each tool case repaints the highlight first, even with no listener, and only then, if a
        // listener exists, switches the mode and replaces the fragment in sub_menu, so the
        // previous options panel is removed rather than stacked.
        switch (v.getId()){
            case R.id.btn_eraser:
                highlightEraser();
                if(menuListener != null) {
                    menuListener.setEraseMode();
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserOptionsFragment.newInstance(eraserListener)).commit();
                }
                break;
            case R.id.btn_auto:

                highlightAuto();
                if(menuListener != null) {
                    // Auto is the one tool that maps to fill mode and shows the auto options panel
                    // wired to autoListener.
                    menuListener.setFillMode();
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, AutoOptionsFragment.newInstance(autoListener)).commit();
                }
                break;
            case R.id.btn_lasso:
                highlightLasso();
                if(menuListener != null) {
                    menuListener.setLassoMode();
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserOptionsFragment.newInstance(eraserListener)).commit();
                }
                break;
            case R.id.btn_restore:
                highlightRestore();
                if(menuListener!=null){
                    menuListener.setRestoreMode();
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserOptionsFragment.newInstance(eraserListener)).commit();
                }
                break;
            case R.id.btn_zoom:
                highlightZoom();
                if(menuListener != null) {
                    menuListener.setPanMode();
                    // Zoom maps to pan mode; like onViewCreated's no-listener branch, this panel
                    // is created with the no-argument constructor and so receives no listener.
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, new EraserOptionsFragment()).commit();
                }
                break;
            case R.id.btn_reset:
                // Reset calls no highlight method: it paints only its own button pressed, leaving
                // the current tool's highlight and the editor mode unchanged.
                resetText.setTextColor(getResources().getColor(R.color.txt_press));
                resetImage.setImageResource(R.drawable.ic_reset_all_press);
                // Yes calls resetEdits on the editor when a listener is set; No only dismisses the
                // dialog.
                showConfirmDialog(getString(R.string.confirm), getString(R.string.reset_dialog), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(menuListener != null) {
                            menuListener.resetEdits();
                        }
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.no));
                // briefly show the pressed state, then restore the normal look
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 150 ms later on the thread that created the Handler, the UI thread
                        // here, whether or not the dialog has been answered yet.
                        resetImage.setImageResource(R.drawable.ic_reset_all);
                        resetText.setTextColor(getResources().getColor(R.color.txtColor));
                    }
                }, 150L);
                break;
            default:
                break;
        }
    }

    /**
     * Each highlight method sets all six icons and all six label colors, giving the pressed
     * drawable and txt_press only to its own tool and the normal drawable and txtColor to every
     * other button, reset included; adding a tool means updating every one of these methods.
     */
    private void highlightEraser(){
        eraserImage.setImageResource(R.drawable.ic_eraser_press);
        autoImage.setImageResource(R.drawable.ic_auto);
        lassoImage.setImageResource(R.drawable.ic_lasso);
        restoreImage.setImageResource(R.drawable.ic_repair1);
        zoomImage.setImageResource(R.drawable.ic_zoom);
        resetImage.setImageResource(R.drawable.ic_reset_all);

        eraserText.setTextColor(getResources().getColor(R.color.txt_press));
        autoText.setTextColor(getResources().getColor(R.color.txtColor));
        lassoText.setTextColor(getResources().getColor(R.color.txtColor));
        restoreText.setTextColor(getResources().getColor(R.color.txtColor));
        zoomText.setTextColor(getResources().getColor(R.color.txtColor));
        resetText.setTextColor(getResources().getColor(R.color.txtColor));

    }
    private void highlightAuto(){
        eraserImage.setImageResource(R.drawable.ic_eraser);
        autoImage.setImageResource(R.drawable.ic_auto_press);
        lassoImage.setImageResource(R.drawable.ic_lasso);
        restoreImage.setImageResource(R.drawable.ic_repair1);
        zoomImage.setImageResource(R.drawable.ic_zoom);
        resetImage.setImageResource(R.drawable.ic_reset_all);

        eraserText.setTextColor(getResources().getColor(R.color.txtColor));
        autoText.setTextColor(getResources().getColor(R.color.txt_press));
        lassoText.setTextColor(getResources().getColor(R.color.txtColor));
        restoreText.setTextColor(getResources().getColor(R.color.txtColor));
        zoomText.setTextColor(getResources().getColor(R.color.txtColor));
        resetText.setTextColor(getResources().getColor(R.color.txtColor));
    }
    private void highlightLasso(){
        eraserImage.setImageResource(R.drawable.ic_eraser);
        autoImage.setImageResource(R.drawable.ic_auto);
        lassoImage.setImageResource(R.drawable.ic_lasso_press);
        restoreImage.setImageResource(R.drawable.ic_repair1);
        zoomImage.setImageResource(R.drawable.ic_zoom);
        resetImage.setImageResource(R.drawable.ic_reset_all);

        eraserText.setTextColor(getResources().getColor(R.color.txtColor));
        autoText.setTextColor(getResources().getColor(R.color.txtColor));
        lassoText.setTextColor(getResources().getColor(R.color.txt_press));
        restoreText.setTextColor(getResources().getColor(R.color.txtColor));
        zoomText.setTextColor(getResources().getColor(R.color.txtColor));
        resetText.setTextColor(getResources().getColor(R.color.txtColor));

    }

    /**
     * The restore tool's normal drawable is ic_repair1 while its pressed one is ic_repair_press.
     */
    private void highlightRestore(){
        eraserImage.setImageResource(R.drawable.ic_eraser);
        autoImage.setImageResource(R.drawable.ic_auto);
        lassoImage.setImageResource(R.drawable.ic_lasso);
        restoreImage.setImageResource(R.drawable.ic_repair_press);
        zoomImage.setImageResource(R.drawable.ic_zoom);
        resetImage.setImageResource(R.drawable.ic_reset_all);

        eraserText.setTextColor(getResources().getColor(R.color.txtColor));
        autoText.setTextColor(getResources().getColor(R.color.txtColor));
        lassoText.setTextColor(getResources().getColor(R.color.txtColor));
        restoreText.setTextColor(getResources().getColor(R.color.txt_press));
        zoomText.setTextColor(getResources().getColor(R.color.txtColor));
        resetText.setTextColor(getResources().getColor(R.color.txtColor));
    }
    private void highlightZoom(){
        eraserImage.setImageResource(R.drawable.ic_eraser);
        autoImage.setImageResource(R.drawable.ic_auto);
        lassoImage.setImageResource(R.drawable.ic_lasso);
        restoreImage.setImageResource(R.drawable.ic_repair1);
        zoomImage.setImageResource(R.drawable.ic_zoom_press);
        resetImage.setImageResource(R.drawable.ic_reset_all);

        eraserText.setTextColor(getResources().getColor(R.color.txtColor));
        autoText.setTextColor(getResources().getColor(R.color.txtColor));
        lassoText.setTextColor(getResources().getColor(R.color.txtColor));
        restoreText.setTextColor(getResources().getColor(R.color.txtColor));
        zoomText.setTextColor(getResources().getColor(R.color.txt_press));
        resetText.setTextColor(getResources().getColor(R.color.txtColor));
    }
}
