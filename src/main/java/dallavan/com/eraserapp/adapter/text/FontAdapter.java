/*
 * Lists font entries in a RecyclerView, previewing each entry's name in its own typeface and
 * passing a built Typeface to a FontListener when a row is tapped. Where the typeface comes from
 * depends on the row's position and fontMargin, and the same three-way choice runs both when
 * binding and when tapping.
 */
package dallavan.com.eraserapp.adapter.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.modle.font.FontItem;

import go.android.eraserbaygron.R;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter {
    private static final String TAG = FontAdapter.class.getSimpleName();
    private Context context = null;
    private List<FontItem> fonts;

    private FontListener listener = null;

    /**
     * Count of entries at the end of the list loaded from assets; e.g. with 10 fonts and
     * fontMargin 3, rows 1 to 6 load from file paths and rows 7 to 9 from assets.
     */
    private int fontMargin = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    public FontAdapter setListener(FontListener listener) {
        this.listener = listener;
        return this;
    }

    public FontAdapter(Context context, List<FontItem> fonts, int fontMargin) {
        this.context = context;
        this.fonts = fonts;
        this.fontMargin = fontMargin;
    }

    /**
     * Shared across all rows and overwritten on each bind, so it only holds the typeface of the
     * row bound last.
     */
    private Typeface typeface;

    public FontViewHolder createFontViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_font_item, null, false);
        return new FontViewHolder(view);
    }


    public void bindFont(FontViewHolder holder, final int position) {
        final FontItem font = fonts.get(position);
        holder.label.setText(font.name);
        // First entry is the default font; the last fontMargin entries are bundled assets, the rest are files
        if (position == 0) {
            // Row 0 is checked first, so it stays the system default even if fontMargin reaches
            // back to it.
            typeface = Typeface.DEFAULT;
        } else if (position < fonts.size() - fontMargin) {
            // A fontMargin of 0 makes every row after the first load from a file path.
            typeface = Typeface.createFromFile(font.path);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), font.path);
        }
        DebugLog.log("path", "=>>" + font.path);
        holder.label.setTypeface(typeface);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Typeface tmpTypeFace;
                    // The typeface is rebuilt here instead of read from the typeface field, since
                    // that field holds whichever row was bound last, not this one.
                    if (position == 0) {
                        tmpTypeFace = Typeface.DEFAULT;
                    } else if (position < fonts.size() - fontMargin) {
                        tmpTypeFace = Typeface.createFromFile(font.path);
                    } else {
                        tmpTypeFace = Typeface.createFromAsset(context.getAssets(), font.path);
                    }

                    DebugLog.log("tmpTypeFace", "=>>" + tmpTypeFace);
                    listener.onTypefaceSelected(tmpTypeFace);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        LinearLayoutCompat button;
        TextView label;

        public FontViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_font);
            label = itemView.findViewById(R.id.preview_font);
        }
    }

    public interface FontListener {
        void onTypefaceSelected(Typeface typeface);
    }
}
