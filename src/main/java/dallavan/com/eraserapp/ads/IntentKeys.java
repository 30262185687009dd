package dallavan.com.eraserapp.ads;

/**
 * Keys of the extras and arguments passed between screens.
 */
public class IntentKeys {
    public static final String SQUARE_PIC_IMAGE = "square_pic_image";
}
