/*
 * Reads its labels once, when constructed, from the square_popular_items string array, and shows
 * one text row per label. A tap passes the row's index in that array to the listener, so the
 * listener must number its looks in the same order as the array. With a null listener taps are
 * ignored.
 */
package dallavan.com.eraserapp.adapter.square;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import go.android.eraserbaygron.R;

/**
 * The popular looks of the square editor, one label each; a tap reports its position.
 */
public class PopularMenuAdapter extends RecyclerView.Adapter<PopularMenuAdapter.ViewHolder> {
    private String[] labels;
    private PopularMenuListener listener;

    public PopularMenuAdapter(Context context, PopularMenuListener listener) {
        this.labels = context.getResources().getStringArray(R.array.square_popular_items);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.label.setText(labels[position]);
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPopularClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is fixed by the resource array.
        return labels.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.square_item_text);
        }
    }

    public interface PopularMenuListener {
        void onPopularClick(int position);
    }
}
