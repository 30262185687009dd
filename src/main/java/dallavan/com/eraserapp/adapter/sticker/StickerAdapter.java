/*
 * Builds a fixed RecyclerView menu of nine sticker controls and turns a tap on any row into the
 * matching StickerListener call. Icons, labels and the switch in bindSticker are all keyed by the
 * same row index, so reordering one array without the other and the switch changes what a button
 * shows or does. The listener is read when a tap happens, so it may be set after rows are bound.
 */
package dallavan.com.eraserapp.adapter.sticker;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dallavan.com.eraserapp.ads.DebugLog;

import go.android.eraserbaygron.R;

public class StickerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Row icons for indexes 0 to 8; its length sets getItemCount, so stickerLabels needs at least
     * as many entries or binding a row throws.
     */
    private final int[] stickerIcons = {
            R.drawable.ic_opacity_black_24dp,
            R.drawable.ic_forward_5_black_24dp,
            R.drawable.ic_replay_5_black_24dp,
            R.drawable.ic_arrow_upward_black_24dp,
            R.drawable.ic_arrow_downward_black_24dp,
            R.drawable.ic_arrow_back_black_24dp,
            R.drawable.ic_arrow_forward_black_24dp,
            R.drawable.ic_zoom_in_black_24dp,
            R.drawable.ic_zoom_out_black_24dp
    };

    private final int[] stickerLabels = {
            R.string.Opacity,
            R.string.Rotate,
            R.string.iRotate,
            R.string.Up,
            R.string.Down,
            R.string.Left,
            R.string.Right,
            R.string.ZoomIn,
            R.string.ZoomOut
    };
    /**
     * Set to the tapped row before dispatch; its starting value of 10 lies outside the row range 0
     * to 8, so it matches no row until the first tap.
     */
    private int selectedIndex = 10;
    private StickerListener listener = null;

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public StickerAdapter setListener(StickerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSticker((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerViewHolder(parent, viewType);
    }

    public StickerViewHolder createStickerViewHolder(final ViewGroup parent, final int pos) {
        // Inflating against the parent with attach set to false gives the row the RecyclerView's
        // layout params while leaving it to the RecyclerView to add the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_sticker_item, parent, false);
        return new StickerViewHolder(view);
    }

    public void bindSticker(final StickerViewHolder holder, final int position) {

        DebugLog.log("mImg_sticker",""+stickerIcons[position]);

        // A failure to set the icon is logged and swallowed, so the label and click handler are
        // still set for that row.
        try {
            holder.image.setImageResource(stickerIcons[position]);
        }
        catch (Exception e)
        {
            DebugLog.log("Exception",e.toString());
        }
        holder.label.setText(stickerLabels[position]);
        // The handler keeps the position it was bound with; because RecyclerView rebinds reused
        // holders, the handler is replaced on each bind.
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedIndex = position;
                // Row index to action: e.g. tapping row 3 calls onUp and row 8 calls onZoomOut;
                // any index outside 0 to 8 does nothing.
                switch (selectedIndex) {
                    case 0:
                        if (listener != null)
                            listener.onOpacity();
                        break;
                    case 1:
                        if (listener != null)
                            listener.onRotate();
                        break;
                    case 2:
                        if (listener != null)
                            listener.onRotateInverse();
                        break;
                    case 3:
                        if (listener != null)
                            listener.onUp();
                        break;
                    case 4:
                        if (listener != null)
                            listener.onDown();
                        break;
                    case 5:
                        if (listener != null)
                            listener.onLeft();
                        break;
                    case 6:
                        if (listener != null)
                            listener.onRight();
                        break;

                    case 7:
                        if (listener != null)
                            listener.onZoomIn();
                        break;

                    case 8:
                        if (listener != null)
                            listener.onZoomOut();
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerIcons.length;
    }

    /**
     * Holds the row's clickable container, icon and label, looked up once when the row is
     * inflated.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayoutCompat button;
        private ImageView image;
        private TextView label;

        public StickerViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.eBtn_sticker);
            image = itemView.findViewById(R.id.bImg_sticker);
            label = itemView.findViewById(R.id.tv_sticker);
        }
    }

    /**
     * One callback per row, matching indexes 0 to 8 in the switch; none take arguments, so a tap
     * tells the receiver only which action was chosen.
     */
    public interface StickerListener {
        void onOpacity();

        void onRotate();

        void onRotateInverse();

        void onUp();

        void onDown();

        void onLeft();

        void onRight();

        void onZoomIn();

        void onZoomOut();
    }
}
