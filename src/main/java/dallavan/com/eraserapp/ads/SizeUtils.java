package dallavan.com.eraserapp.ads;

/**
 * Output sizes that fit the memory of the device.
 */
public class SizeUtils {

    /**
     * Halves max until a max x max ARGB_8888 bitmap takes at most a quarter of the heap.
     */
    public static int limit(int max) {
        long budget = Runtime.getRuntime().maxMemory() / 4;
        while (max > 512 && (long) max * max * 4 > budget) {
            max /= 2;
        }
        return max;
    }
}
