/*
 * Shows a RecyclerView row for each color in the given array, tinting the row's image with that
 * color, and reports a tapped color to a StyleChangeListener.
 */
package dallavan.com.eraserapp.adapter.text;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dallavan.com.eraserapp.listener.StyleChangeListener;

import go.android.eraserbaygron.R;

public class ColorAdapter extends RecyclerView.Adapter {
    private Context context = null;
    /**
     * Color ints, one per row; the array is kept as passed, not copied.
     */
    private int[] colors = null;
    private StyleChangeListener listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public ColorAdapter setListener(StyleChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorViewHolder createColorViewHolder(final ViewGroup parent, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_item_color_bg,null,false);
        return new ColorViewHolder(view);
    }

    public void bindColor(ColorViewHolder holder, final int position) {
        // setColorFilter tints the image with the row's color, so the item drawable acts as a
        // swatch; e.g. a value of 0xFFFF0000 draws it red.
        holder.image.setColorFilter(colors[position]);
        // The listener receives the raw color int at the bound position, read from the array when
        // tapped rather than at bind time.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onColorSelected(colors[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * Holds the single image view that both shows and selects the color.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ColorViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.btn_color);
        }
    }
}
