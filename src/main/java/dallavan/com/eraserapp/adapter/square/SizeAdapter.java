package dallavan.com.eraserapp.adapter.square;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import go.android.eraserbaygron.R;

import java.util.List;

/**
 * Thumbnails of background assets (pattern groups or one group's patterns); a tap reports the
 * asset's path. setPaths swaps the shown list.
 */
public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.ViewHolder> {
    private List<String> paths;
    private SizeListener listener;

    public SizeAdapter(List<String> paths, SizeListener listener) {
        this.paths = paths;
        this.listener = listener;
    }

    /**
     * Only the reference is swapped, nothing is copied, and every row is rebound; later changes to
     * the given list need another notify.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String path = paths.get(position);
        ImageLoader.getInstance().displayImage("assets://" + path, holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path captured at bind time is reported; SquareFrameAdapter turns it back
                // into an index with indexOf.
                if (listener != null)
                    listener.onAssetSelected(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.square_item_image);
        }
    }

    public interface SizeListener {
        void onAssetSelected(String path);
    }
}
