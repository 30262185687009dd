/*
 * Shows each asset path in the given list as a tappable icon in an AdapterView, loading the image
 * through Universal Image Loader and reporting the tapped path to an IconClickListener. The list
 * is held by reference, so the count and items follow whatever the caller puts in it.
 */
package dallavan.com.eraserapp.adapter.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import go.android.eraserbaygron.R;

import java.util.ArrayList;

public class IconAdapter extends BaseAdapter {

    private Context context;
    private ImageView iconView;
    private ArrayList<String> paths = new ArrayList<>();
    private IconClickListener listener;

    public IconAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public IconAdapter setListener(IconClickListener listener) {
        this.listener = listener;
        return this;
    }

    public int getCount() {
        return paths.size();
    }

    public Object getItem(int position) {
        return paths.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.icon_item, null);
        iconView = view.findViewById(R.id.img_icon);
        // Captured as final so the click handler reports the string this row was built with, e.g.
        // the row at position 2 sends the value paths.get(2) held when the row was made.
        final String path = paths.get(position);
        ImageLoader.getInstance().displayImage("assets://" + paths.get(position), iconView);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onIconClick(path);
            }
        });
        return view;
    }

    public interface IconClickListener {
        void onIconClick(String path);
    }


}
