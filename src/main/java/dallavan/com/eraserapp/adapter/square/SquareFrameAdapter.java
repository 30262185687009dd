package dallavan.com.eraserapp.adapter.square;

import java.util.List;

/**
 * Thumbnails of the square frames in the assets, shown as SizeAdapter shows assets; a tap reports
 * the frame's position in the list.
 */
public class SquareFrameAdapter extends SizeAdapter {

    public SquareFrameAdapter(final List<String> paths, final FrameListener listener) {
        super(paths, new SizeListener() {
            @Override
            public void onAssetSelected(String path) {
                listener.onFrameClick(paths.indexOf(path));
            }
        });
    }

    public interface FrameListener {
        void onFrameClick(int position);
    }
}
