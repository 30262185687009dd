/*
 * Lists colour filters horizontally, each with a preview and a name from R.array.filter_names.
 * Previews run on one small copy of the source made when the view is created. A tap runs the
 * chosen filter over the full source and passes the new bitmap to the listener. colorMatrix picks
 * a ColorMatrix by list position. applyFilter draws a bitmap through that matrix into a new
 * ARGB_8888 bitmap.
 */
package dallavan.com.lib_filter.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import go.android.eraserbaygron.R;

/**
 * The filter list over the bitmap it is given. Picking a filter computes it over that bitmap and
 * hands the result to the listener; the close button leaves.
 */
public class FilterFragment extends Fragment {
    /**
     * The bitmap every filter works on; it is set once in newInstance and not changed by this
     * fragment.
     */
    private Bitmap source;
    private FilterListener listener;

    public interface FilterListener {
        void setBackgroundBitmap(Bitmap bitmap);
    }

    public static FilterFragment newInstance(Bitmap bitmap, FilterListener listener) {
        FilterFragment fragment = new FilterFragment();
        fragment.source = bitmap;
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_filter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves by popping the top entry of the fragment manager's back stack.
                getFragmentManager().popBackStack();
            }
        });
        // Sets the item count. Position n applies colorMatrix(n), so the array order must match
        // the switch cases.
        final String[] names = getResources().getStringArray(R.array.filter_names);
        // The thumbnail is 96 px wide and keeps the aspect ratio by integer division: a 1000x750
        // source gives 96x72. The height stays at least 1, so a very wide source still gives a
        // valid bitmap.
        final Bitmap thumb = Bitmap.createScaledBitmap(source, 96, Math.max(1, 96 * source.getHeight() / source.getWidth()), true);
        RecyclerView list = view.findViewById(R.id.filter_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false)) {
                };
            }

            // Each bind recomputes the preview from the shared thumbnail; previews are not cached.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ((ImageView) holder.itemView.findViewById(R.id.filter_thumb)).setImageBitmap(applyFilter(thumb, position));
                ((TextView) holder.itemView.findViewById(R.id.filter_name)).setText(names[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap runs the filter over the full-size source on the UI thread and
                        // hands over a new bitmap.
                        listener.setBackgroundBitmap(applyFilter(source, position));
                    }
                });
            }

            @Override
            public int getItemCount() {
                // One item per name; any index above 8 falls into the default case and shows the
                // original colours.
                return names.length;
            }
        });
    }

    /** The bitmap through filter number index of R.array.filter_names; alpha is kept. */
    public static Bitmap applyFilter(Bitmap bitmap, int index) {
        // The result has the same size as the input, and drawing at 0,0 with no matrix maps pixels
        // one to one.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Each output channel is one row of the 4x5 matrix applied to R, G, B, A and 1, then
        // clamped to 0..255.
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix(index)));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    static ColorMatrix colorMatrix(int index) {
        // A new ColorMatrix is the identity, so the default case returns the colours unchanged.
        ColorMatrix matrix = new ColorMatrix();
        switch (index) {
            case 1: // gray
                matrix.setSaturation(0);
                break;
            case 2: // sepia
                matrix.setSaturation(0);
                // The tint runs after the gray conversion because of postConcat, so gray 200
                // becomes 200, 170, 130.
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1f, 0.85f, 0.65f, 1f);
                matrix.postConcat(tint);
                break;
            case 3: // invert
                // Each colour channel becomes 255 minus itself; the alpha row stays identity.
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 4: // warm
                // Raises red by 15% and lowers blue by 15%; alpha keeps scale 1.
                matrix.setScale(1.15f, 1f, 0.85f, 1f);
                break;
            case 5: // cool
                matrix.setScale(0.85f, 1f, 1.15f, 1f);
                break;
            case 6: // bright
                // Adds 40 to each colour channel, so 230 clamps to 255.
                matrix.set(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0});
                break;
            case 7: // contrast
                // Scales around mid-gray 128 with t = 128 × (1 − 1.4) = −51.2. So 128 stays 128,
                // 200 becomes 228.8 and 60 becomes 32.8.
                float c = 1.4f, t = 128 * (1 - c);
                matrix.set(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
                break;
            case 8: // vivid
                // A saturation above 1 pushes each colour further from its gray value.
                matrix.setSaturation(1.8f);
                break;
            default: // original
                break;
        }
        return matrix;
    }
}
