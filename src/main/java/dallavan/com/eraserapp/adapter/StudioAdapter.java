/*
 * Binds each FileEntry of the given list to a row with the file's name, a thumbnail read from its
 * path and a check box that mirrors the entry's enabled flag. A tap on the box or a long press on
 * the row first calls the selection listener, then toggle flips the flag, sets the box from it and
 * calls onListChanged. A plain tap passes the row's adapter position to the click listener. The
 * adapter holds the caller's list itself, not a copy, so changes made elsewhere show once the
 * adapter is notified.
 */
package dallavan.com.eraserapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dallavan.com.eraserapp.ads.FileEntry;

import go.android.eraserbaygron.R;

import java.io.File;
import java.util.List;

/**
 * The Studio list: one row per saved image with its check box. The listener hears of a check (box
 * tapped) or a selection (row long-pressed) before the entry's enabled flag flips.
 */
public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.ViewHolder> {

    public interface SelectionListener {
        /**
         * Called after every toggle, once the entry's flag and its box agree again.
         */
        void onListChanged();

        void onItemChecked(FileEntry fileEntry);

        void onItemSelected(FileEntry fileEntry);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<FileEntry> entries;
    private SelectionListener selectionListener;
    private ItemClickListener itemClickListener;

    /**
     * Both setters return this so they can be chained; the listeners are read when a row is
     * tapped, not when it is bound.
     */
    public StudioAdapter(Context context, List<FileEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    public StudioAdapter setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
        return this;
    }

    public StudioAdapter setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_studio, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Listeners are set again on every bind, so a recycled row acts on the entry bound here
        // and not on the one it showed before.
        final FileEntry entry = entries.get(position);
        holder.name.setText(new File(entry.getPath()).getName());
        holder.check.setChecked(entry.isEnabled());
        ImageLoader.getInstance().displayImage("file://" + entry.getPath(), holder.image);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionListener.onItemChecked(entry);
                // The box has already flipped itself on the tap; toggle sets it again from the
                // entry's new flag, so box and flag stay equal.
                toggle(entry, holder);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectionListener.onItemSelected(entry);
                toggle(entry, holder);
                // Returning true consumes the long press, so the plain click below does not fire
                // as well.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it stays right when rows above were added
                // or removed without a rebind; it is NO_POSITION (-1) while a layout change is
                // pending.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    private void toggle(FileEntry entry, ViewHolder holder) {
        entry.setEnabled(!entry.isEnabled());
        holder.check.setChecked(entry.isEnabled());
        selectionListener.onListChanged();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_studio);
            name = itemView.findViewById(R.id.tv_studio_name);
            check = itemView.findViewById(R.id.cb_studio);
        }
    }
}
