package dallavan.com.lib_scrapbook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The asset paths of the art, by group key ("sticker1", "pattern3", "square_frame", ...), as
 * FunctionActivity registers them. stickers, stickerGroups and assetLists are one map.
 */
public class StickerRegistry {
    public static final Map<String, ArrayList<String>> assetLists = new HashMap<>();
    public static final Map<String, ArrayList<String>> stickers = assetLists;
    public static final Map<String, ArrayList<String>> stickerGroups = assetLists;

    public static void registerAssets(Map<String, ArrayList<String>> map) {
        assetLists.clear();
        assetLists.putAll(map);
    }
}
