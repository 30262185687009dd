package dallavan.com.eraserapp.listener;

/**
 * The editor's tool bar (MenuFragment) tells its host which tool was picked.
 */
public interface EditorListener {
    void setEraseMode();

    void setFillMode();

    void setLassoMode();

    void setRestoreMode();

    void setPanMode();

    void resetEdits();
}
