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

    /** Opacity of the sticker the photo editor works on. */
    public static int currentValue = 255;

    /** Asset masks of the shape blur, in shape order (BlurShapeView counts them from 1). */
    public static ArrayList<String> blurShapes = new ArrayList<>();
    /** Asset images of the flare groups. */
    public static ArrayList<String> flareItems = new ArrayList<>();
    /** Asset images of the overlays: textures (overlay-blended) and noises (screened). */
    public static ArrayList<String> textures = new ArrayList<>();
    public static ArrayList<String> noises = new ArrayList<>();

    public static void prepare() {
        fill(blurShapes, "blur/shape", 6);
    }

    public static void prepareFlareItems() {
        fill(flareItems, "flares/flare", 8);
    }

    public static void initOverlayState() {
        fill(textures, "overlay/texture/texture", 6);
    }

    public static void initFilterState() {
        fill(noises, "overlay/noise/noise", 4);
    }

    private static void fill(ArrayList<String> list, String prefix, int count) {
        list.clear();
        for (int i = 1; i <= count; i++) {
            list.add(prefix + i + ".png");
        }
    }

    /** Opacity of the sticker the square editor works on: the last one chosen or selected. */
    public static int stickerAlpha = 255;

    /** Icons of the square editor's background groups, the first pattern of "pattern1" to "pattern12". */
    public static ArrayList<String> defaultBackgrounds = new ArrayList<>();

    static {
        for (int i = 1; i <= 12; i++) {
            defaultBackgrounds.add(pattern(i, 1));
        }
    }

    /** Opacity of a new sticker (full). */
    public static final int DEFAULT_OPACITY = 255;

    /** Text patterns, two a row: the first and the second image of "pattern1" to "pattern12". */
    public static ArrayList<String> patternNames = new ArrayList<>();
    public static ArrayList<String> patternFonts = new ArrayList<>();

    public static void init() {
        patternNames.clear();
        patternFonts.clear();
        for (int i = 1; i <= 12; i++) {
            patternNames.add(pattern(i, 1));
            patternFonts.add(pattern(i, 2));
        }
    }

    /** The n-th image of pattern group "patternN", as FunctionActivity registers it. */
    private static String pattern(int group, int n) {
        return "square_bg/pattern/" + group + "/pattern_" + n + "." + (group == 8 || group >= 11 ? "png" : "jpg");
    }
}
