package dallavan.com.eraserapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dallavan.com.lib_filter.filter.border.BorderImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import go.android.eraserbaygron.R;

import java.util.ArrayList;

public class FlareAdapter extends RecyclerView.Adapter<FlareAdapter.FlareViewHolder> {
    private ArrayList<String> items = new ArrayList<>();
    private Context context;
    private int selectedPosition = 0;
    /**
     * The highlight colour drawn around the selected thumbnail.
     */
    private int selectedColor = Color.rgb(0, 235, 232);
    private OnFlareSelectedListener listener;

    public FlareAdapter(Context context, ArrayList<String>items){
        this.context = context;
        this.items = items;
    }
        /**
         * Returns this so the listener can be chained onto construction.
         */
        public FlareAdapter setOnFlareSelectedListener(OnFlareSelectedListener listener){
            this.listener = listener;
            return this;

        }

    @Override
    public FlareViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FlareViewHolder(
                LayoutInflater.from(context).inflate(R.layout.flares_item, viewGroup, false)
        );

    }

    @Override
    public void onBindViewHolder(FlareViewHolder viewHolder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" + items.get(position), viewHolder.image);
        // The border bitmap is decoded from resources on every bind, for every row, even though
        // only the selected row uses it.
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time. The previous selection is saved before
                // being overwritten so the listener gets both values.
                int lastPosition = selectedPosition;
                selectedPosition = position;
                if(listener != null)
                    listener.onFlareSelected(lastPosition,position);
            }
        });
        // The else branch clears the border on recycled holders that were bound to the selected
        // row before.
        if(position == selectedPosition){
            viewHolder.image.setBorderColor(selectedColor);
            viewHolder.image.setShowBorder(true);
            viewHolder.image.setBorderWidth(1);
            viewHolder.image.setBorderBitmap(true, bitmap);


        }else{
            // Only the show flag is turned off; the colour, width and bitmap set earlier are left
            // on the view.
            viewHolder.image.setShowBorder(false);

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FlareViewHolder extends RecyclerView.ViewHolder{
        private BorderImageView image;
        private LinearLayout container;
        public FlareViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_flares);
            container = itemView.findViewById(R.id.btn_item_flare);

        }
    }
    public interface OnFlareSelectedListener{
        void onFlareSelected(int previousPosition, int currentPosition);
    }

}
