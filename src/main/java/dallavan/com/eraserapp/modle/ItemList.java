package dallavan.com.eraserapp.modle;

import java.util.ArrayList;

/**
 * The items of a CollageView, bottom first.
 */
public class ItemList extends ArrayList<BaseItem> {
}
