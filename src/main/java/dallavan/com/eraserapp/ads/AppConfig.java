package dallavan.com.eraserapp.ads;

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
}
