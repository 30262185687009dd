/*
 * Paints one square per entry of the colour array, using the ARGB int as the square's background,
 * so the list is as long as the array. A tap hands the listener the colour value itself, not its
 * position. The array is held as given, so changing its contents shows only after
 * notifyDataSetChanged.
 */
package dallavan.com.eraserapp.adapter.square;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import go.android.eraserbaygron.R;

/**
 * Swatches of the plain background colours; a tap reports the colour.
 */
public class ParamAdapter extends RecyclerView.Adapter<ParamAdapter.ViewHolder> {
    private int[] colors;
    private ParamListener listener;

    public ParamAdapter(int[] colors, ParamListener listener) {
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Copied into a final local so each swatch's listener reports the colour it was bound
        // with.
        final int color = colors[position];
        holder.image.setBackgroundColor(color);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the swatches ignore taps.
                if (listener != null)
                    listener.onColorClick(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.square_item_image);
        }
    }

    public interface ParamListener {
        void onColorClick(int color);
    }
}
