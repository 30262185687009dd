/*
 * Sticker picker that loads asset images through the global ImageLoader and tints the selected
 * row's container. selectedPosition starts at -1, so no row is highlighted until the first click.
 * A click stores the new position and reports it to the listener before the previous one, which is
 * the reverse order of the flare and overlay pickers. The adapter never notifies itself, so the
 * highlight changes only when rows are rebound.
 */
package dallavan.com.eraserapp.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dallavan.com.eraserapp.ads.DebugLog;

import com.nostra13.universalimageloader.core.ImageLoader;

import go.android.eraserbaygron.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private Context context = null;
    private ArrayList<String> items = new ArrayList<String>();
    private OnStickerSelectedListener listener = null;
    /**
     * -1 matches no position, so nothing is highlighted at first.
     */
    private int selectedPosition = -1;

    public StickerAdapter(Context context, ArrayList<String>items){
        this.items = items;
        this.context = context;
    }
    public StickerAdapter setOnStickerSelectedListener(OnStickerSelectedListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return  new StickerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_sticker,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder stickerViewHolder, final int position) {
        // The click target is the button layout, while the highlight is painted on a separate
        // container view.
        stickerViewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int lastPosition = selectedPosition;
                selectedPosition = position;
                // The arguments are passed as (new, previous). For example, the first click on row
                // 2 reports (2, -1).
                if(listener!=null)
                    listener.onStickerSelected(position,lastPosition);
            }
        });
        // Logs the current selection on every bind.
        DebugLog.log("xxxx "+ selectedPosition);
        if(position == selectedPosition){
            // Both branches set a colour, so a recycled holder from a highlighted row is reset to
            // transparent.
            stickerViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.highlighted_sticker));
        }else{
            stickerViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        }

        ImageLoader.getInstance().displayImage("assets://" +this.items.get(position), stickerViewHolder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder{
        private LinearLayoutCompat button;
        ImageView image;
        private LinearLayout container;

        public StickerViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_menu_sticker);
            image = itemView.findViewById(R.id.sticker_img);
           container = itemView.findViewById(R.id.container_sticker);
        }
    }
    public interface OnStickerSelectedListener{
        void onStickerSelected(int newPosition,int previousPosition);
    }
}
