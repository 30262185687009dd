package dallavan.com.eraserapp.custom.mobile.flares;

/**
 * Listener a FlareSource may be given; the base source reports nothing to it.
 */
public interface FlareCallback {
}
