package dallavan.com.eraserapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import go.android.eraserbaygron.R;

import java.util.ArrayList;

public class ShapeBlurAdapter extends RecyclerView.Adapter<ShapeBlurAdapter.ShapeBlurViewHolder> {
    private Context context;
    private ArrayList<String> items = new ArrayList<>();
    private OnShapeBlurSelectedListener listener = null;

    public ShapeBlurAdapter(Context context,ArrayList<String>items){
        this.context = context;
        this.items = items;

    }
    /**
     * Returns this so the listener can be chained onto construction. With no listener set, taps do
     * nothing.
     */
    public ShapeBlurAdapter setOnShapeBlurSelectedListener(OnShapeBlurSelectedListener listener){
        this.listener = listener;
        return this;
    }
    @Override
    public ShapeBlurViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ShapeBlurViewHolder(LayoutInflater.from(context).inflate(R.layout.shape_blur_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(ShapeBlurViewHolder viewHolder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" +items.get(position), viewHolder.image);

        // The tap target is the image view itself, not a wrapping container as in the other
        // pickers.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onShapeBlurSelected(position);
            }
        });

    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ShapeBlurViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        public ShapeBlurViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_shape_blur);

        }
    }
    public interface OnShapeBlurSelectedListener{
        void onShapeBlurSelected(int position);
    }
}
