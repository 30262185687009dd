package dallavan.com.eraserapp.ads;

import java.util.ArrayList;

/**
 * Build configuration values such as application id, build type and version.
 */
public final class AppConfig {

    /**
     * Debug mode flag
     */
    public static final boolean DEBUG = false;

    /**
     * These compile-time constants are inlined into the classes that use them, so changing one
     * means recompiling those classes.
     */
    public static final String APPLICATION_ID = "go.android.eraser";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 50;
    public static final String VERSION_NAME = "3.8.9";

    /** Largest per-channel RGB gap ColorEraser still counts as the same colour. */
    public static int colorTolerance = 25;

    /** Opacity every sticker of the square editor is saved with: the last one chosen or selected. */
    public static int stickerAlpha = 255;

    /** Icons of the square editor's background groups, the first pattern of "pattern1" to "pattern12". */
    public static ArrayList<String> defaultBackgrounds = new ArrayList<>();

    static {
        for (int i = 1; i <= 12; i++) {
            defaultBackgrounds.add("square_bg/pattern/" + i + "/pattern_1." + (i == 8 || i >= 11 ? "png" : "jpg"));
        }
    }
}
