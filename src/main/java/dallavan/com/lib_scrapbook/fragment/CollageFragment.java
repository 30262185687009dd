package dallavan.com.lib_scrapbook.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.eraserapp.image.BitmapLoader;
import go.android.eraserbaygron.R;

/**
 * The collage of the picked photos: each photo fills one cell of a square, cropped to the cell
 * around its centre. Save draws the collage at OUTPUT_SIZE and hands it to the OnSaveListener.
 */
public class CollageFragment extends ScrapbookFragment {
    public static final int OUTPUT_SIZE = 1080;
    private static final String PHOTO_PATHS = "collage_photo_paths";
    /** The white margin around each cell, as a fraction of the collage's side. */
    private static final float GAP = 0.01f;

    public interface OnSaveListener {
        void onSave(Bitmap bitmap);
    }

    private OnSaveListener listener;
    private final List<Bitmap> photos = new ArrayList<>();

    /** bundle carries further arguments, or is null; the paths are the photos, in cell order. */
    public static CollageFragment newInstance(Bundle bundle, ArrayList<String> paths, OnSaveListener listener) {
        Bundle args = bundle != null ? bundle : new Bundle();
        args.putStringArrayList(PHOTO_PATHS, paths);
        CollageFragment fragment = new CollageFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photos.clear();
        BitmapLoader loader = new BitmapLoader(getContext());
        for (String path : getArguments().getStringArrayList(PHOTO_PATHS)) {
            photos.add(loader.loadBitmap(path, OUTPUT_SIZE));
        }
        FrameLayout cellsContainer = view.findViewById(R.id.collage_container);
        cellsContainer.addView(new CellsView(getContext(), photos), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        view.findViewById(R.id.btn_collage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = Bitmap.createBitmap(OUTPUT_SIZE, OUTPUT_SIZE, Bitmap.Config.ARGB_8888);
                drawCollage(new Canvas(bitmap), photos, OUTPUT_SIZE);
                listener.onSave(bitmap);
            }
        });
    }

    /**
     * The cells of count photos in the unit square, in reading order: as many columns as the
     * square root of count rounded up, full rows of them, and the photos left over sharing the
     * last row's width. 3 photos give two on top and one as wide as both below.
     */
    public static RectF[] cells(int count) {
        int columns = Math.max(1, (int) Math.ceil(Math.sqrt(count)));
        int rows = (count + columns - 1) / columns;
        RectF[] cells = new RectF[count];
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int column = i % columns;
            float inRow = row == rows - 1 ? count - row * columns : columns;
            cells[i] = new RectF(column / inRow, row / (float) rows, (column + 1) / inRow, (row + 1) / (float) rows);
        }
        return cells;
    }

    /** Draws the collage on a white size x size square; a photo that could not be read leaves its cell white. */
    static void drawCollage(Canvas canvas, List<Bitmap> photos, int size) {
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        RectF[] cells = cells(photos.size());
        float gap = GAP * size;
        for (int i = 0; i < cells.length; i++) {
            Bitmap photo = photos.get(i);
            if (photo == null) {
                continue;
            }
            RectF cell = new RectF(cells[i].left * size + gap, cells[i].top * size + gap,
                    cells[i].right * size - gap, cells[i].bottom * size - gap);
            float scale = Math.max(cell.width() / photo.getWidth(), cell.height() / photo.getHeight());
            int width = Math.round(cell.width() / scale);
            int height = Math.round(cell.height() / scale);
            int left = (photo.getWidth() - width) / 2;
            int top = (photo.getHeight() - height) / 2;
            canvas.drawBitmap(photo, new Rect(left, top, left + width, top + height), cell, paint);
        }
    }

    /** Shows the collage as the largest square that fits. */
    static class CellsView extends View {
        private final List<Bitmap> photos;

        CellsView(Context context, List<Bitmap> photos) {
            super(context);
            this.photos = photos;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(size, size);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawCollage(canvas, photos, getWidth());
        }
    }
}
