/*
 * Callback with one no-argument method signalling that something changed.
 */
package dallavan.com.eraserapp.custom.mobile.zoom.util;

public interface ZoomListener {

    void onChanged();

}
