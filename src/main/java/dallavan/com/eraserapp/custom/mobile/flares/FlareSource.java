/*
 * Abstract state holder for one flare item: its identity (key, name, label, path, resId), its
 * display settings (opacity, intensity, animated and inverted flags), selection and ready flags,
 * and a SourceType that decides how loadBitmap produces the image. Resources come only from the
 * Context given to setContext, so RES and ASSERT loading depend on that call being made first. The
 * setters do no range or null checks, and the fields start as false, 0 or null.
 */
package dallavan.com.eraserapp.custom.mobile.flares;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import dallavan.com.lib_filter.filter.gpu.util.BitmapUtil;
import dallavan.com.lib_scrapbook.bitmap.ImageResources;

public abstract class FlareSource {

    private boolean ready = false;
    private String key;
    private String name;
    private String path;
    private boolean selected = false;
    private String label;
    private int opacity = 0;
    private int intensity = 0;
    private boolean animated = false;
    private boolean inverted = false;
    private SourceType sourceType;
    private Bitmap bitmap;
    private int resId;
    protected Context context;

    /**
     * Only RES and ASSERT get their own branch in loadBitmap; FILTERED, ONLINE, CACHE and an unset
     * null type all fall through to returning the bitmap field.
     */
    public enum SourceType {
        RES,
        ASSERT,
        FILTERED,
        ONLINE,
        CACHE,
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public int getOpacity() {
        return this.opacity;
    }

    /**
     * The one-argument form always marks the change as animated; call the two-argument form with
     * false to set intensity without animation.
     */
    public void setIntensity(int newIntensity) {
        setIntensity(newIntensity, true);
    }

    public void setIntensity(int newIntensity, boolean animated) {
        this.intensity = newIntensity;
        this.animated = animated;
    }
    public boolean getAnimated() {
        return this.animated;
    }

    public int getIntensity() {
        return this.intensity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public boolean getInverted() {
        return this.inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Protected so subclasses can switch it; it starts false and within this class only getEnabled
     * reads it.
     */
    protected Boolean enabled = false;

    /**
     * Returns null until setContext has been given a non-null Context, and loadBitmap passes that
     * result straight to the RES and ASSERT decoders.
     */
    public Resources getResources() {
        if(context != null)
            return this.context.getResources();
        return null;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int res) {
        this.resId = res;
    }

    public SourceType getSourceType(){
        return sourceType;
    }

    public void setSourceType(SourceType type) {
        sourceType = type;
    }

    public String getTypeName() {
        return "TRes";
    }

    public Boolean getEnabled() {
        return this.enabled;
    }

    public void setListener(FlareCallback flareCallback) {
    }

    /**
     * path is tested before the type for every source, so a RES source returns null unless path is
     * set, even though it decodes from resId alone.
     */
    public Bitmap loadBitmap() {
        if(path == null) return null;
        if(sourceType == SourceType.RES) return BitmapUtil.loadResourceBitmap(getResources(), resId);
        else if(sourceType == SourceType.ASSERT) return ImageResources.loadBitmap(getResources(), path);
        else return bitmap;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
