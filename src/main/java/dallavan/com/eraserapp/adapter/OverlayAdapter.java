/*
 * Picker of overlay filters whose thumbnails are bitmaps taken straight from each FilterRes rather
 * than loaded from assets. selectedPosition starts at 0 and is drawn with a border like in
 * FlareAdapter. A click stores the new selection, reports the old and new positions, and then
 * redraws those two rows. The redraw happens only when a listener is set.
 */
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
import dallavan.com.lib_filter.filter.gpu.FilterRes;

import go.android.eraserbaygron.R;

import java.util.ArrayList;

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {
    private Context context;
    private ArrayList<FilterRes> filters = new ArrayList<FilterRes>();
    private int selectedPosition = 0;
    private OnOverlaySelectedListener listener = null;
    private int selectedColor = Color.rgb(0, 235, 232);

    /**
     * Delegates to the base adapter, which gives no stable ids unless they are enabled, so rows
     * are identified by position.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public OverlayAdapter(Context context, ArrayList<FilterRes>filters){
        this.context = context;
        this.filters = filters;
    }
    public OverlayAdapter setOnOverlaySelectedListener(OnOverlaySelectedListener listener){
        this.listener = listener;
        return this;
    }
    @Override
    public OverlayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OverlayViewHolder(LayoutInflater.from(context).inflate(R.layout.overlay_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(OverlayViewHolder viewHolder, final int position) {
        // The FilterRes supplies a ready bitmap, which is set synchronously during the bind.
        Bitmap filterBitmap = filters.get(position).getBitmap();
        viewHolder.image.setImageBitmap(filterBitmap);
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int lastPosition = selectedPosition;
                selectedPosition=position;
                // Without a listener, selectedPosition still changes but neither row is redrawn,
                // so the border stays where it was.
                if(listener!=null){
                    listener.onOverlaySelected(lastPosition,position);
                    // Rebinding the old and new rows moves the border. For example, a click on row
                    // 3 while row 0 is selected redraws rows 0 and 3.
                    notifyItemChanged(lastPosition);
                    notifyItemChanged(position);
                }
            }
        });
        // Only the selected row shows the border. The else branch resets rows recycled from the
        // selected one.
        if (position == selectedPosition) {
            viewHolder.image.setBorderColor(selectedColor);
            viewHolder.image.setShowBorder(true);
            viewHolder.image.setBorderWidth(1);
            viewHolder.image.setBorderBitmap(true, bitmap);
        } else {
            viewHolder.image.setShowBorder(false);
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class OverlayViewHolder extends RecyclerView.ViewHolder{
        private BorderImageView image;
        private LinearLayout container;
        public OverlayViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_overlay);
            container = itemView.findViewById(R.id.btn_item_overlay);
        }
    }

    public interface OnOverlaySelectedListener{
        void onOverlaySelected(int previousPosition, int nextPosition);
    }

}
