package dallavan.com.eraserapp.listener;

/**
 * A text style picked in the text settings: a plain colour or a pattern image (asset path).
 */
public interface StyleChangeListener {
    void onColorSelected(int color);

    void onPatternSelected(String path);
}
