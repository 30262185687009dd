package dallavan.com.eraserapp.modle.font;

/**
 * A font of the font list: its shown name and its path (in the assets or on the device).
 */
public class FontItem {
    public String name;
    public String path;

    public FontItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
