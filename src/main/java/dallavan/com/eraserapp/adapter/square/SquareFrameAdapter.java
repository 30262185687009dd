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
 * Thumbnails of the square frames in the assets; a tap reports the frame's position in the list.
 */
public class SquareFrameAdapter extends RecyclerView.Adapter<SquareFrameAdapter.ViewHolder> {
    private List<String> paths;
    private FrameListener listener;

    public SquareFrameAdapter(List<String> paths, FrameListener listener) {
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" + paths.get(position), holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFrameClick(position);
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

    public interface FrameListener {
        void onFrameClick(int position);
    }
}
