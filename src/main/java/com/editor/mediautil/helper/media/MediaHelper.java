package com.editor.mediautil.helper.media;

/**
 * Media helper of the maker's mediautil package; the editor screens implement its Callback.
 */
public class MediaHelper {

    public interface Callback {
    }
}
