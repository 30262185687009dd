/*
 * Shows pattern images from the app's assets two to a RecyclerView row, the first from paths and
 * the second from secondPaths at the same index, and reports the asset path of a tapped image to a
 * StyleChangeListener. The row count follows paths alone, so secondPaths needs at least as many
 * entries or binding throws.
 */
package dallavan.com.eraserapp.adapter.text;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dallavan.com.eraserapp.listener.StyleChangeListener;

import go.android.eraserbaygron.R;

import java.util.ArrayList;

public class PatternAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Second image of each row; index i pairs with paths index i, so with 4 entries in each list
     * row 2 shows paths[2] and secondPaths[2].
     */
    private ArrayList<String> secondPaths = new ArrayList<>();
    private StyleChangeListener listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPattern((PatternViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPatternViewHolder(parent, viewType);
    }

    public PatternAdapter(Context context, ArrayList<String> paths, ArrayList<String> secondPaths) {
        this.context = context;
        this.paths = paths;
        this.secondPaths = secondPaths;
    }

    public PatternAdapter setListener(StyleChangeListener listener) {
        this.listener = listener;
        return this;
    }


    public PatternViewHolder createPatternViewHolder(final ViewGroup parent, final int pos) {

        View view = LayoutInflater.from(context).inflate(R.layout.pattern_item, parent, false);

        return new PatternViewHolder(view);
    }

    public void bindPattern(final PatternViewHolder holder, final int position) {

        ImageLoader.getInstance().displayImage("assets://" + paths.get(position), holder.first);
        ImageLoader.getInstance().displayImage("assets://" + secondPaths.get(position), holder.second);
        // Paths are copied to finals so each click handler sends the strings held when the row was
        // bound.
        final String firstPath = paths.get(position);
        final String secondPath = secondPaths.get(position);
        holder.first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPatternSelected(firstPath);
            }
        });
        holder.second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPatternSelected(secondPath);
            }
        });

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class PatternViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's two tappable images, each given its own click handler in bindPattern.
         */
        private ImageView first, second;

        public PatternViewHolder(View itemView) {
            super(itemView);
            first = itemView.findViewById(R.id.img_pattern_1);
            second = itemView.findViewById(R.id.img_pattern_2);
        }

    }
}
