package dallavan.com.eraserapp.ads;

/**
 * One saved image in ImageStore.images. enabled is the checked state in the Studio list.
 */
public class FileEntry {
    private final String path;
    private boolean enabled;
    public boolean selected;

    public FileEntry(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
