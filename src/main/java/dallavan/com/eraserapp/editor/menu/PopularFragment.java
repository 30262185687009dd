/*
 * Shows the popular looks in a horizontal list. Taps on a look go to the adapter's listener and
 * the close button to this fragment's listener, kept apart as with the frames panel.
 */
package dallavan.com.eraserapp.editor.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallavan.com.eraserapp.adapter.square.PopularMenuAdapter;

import go.android.eraserbaygron.R;

/**
 * Bottom panel of the square editor listing the popular looks.
 */
public class PopularFragment extends Fragment {
    private PopularListener listener;
    /**
     * Passed into the adapter; the fragment never calls it.
     */
    private PopularMenuAdapter.PopularMenuListener menuListener;

    public static PopularFragment newInstance(PopularListener listener, PopularMenuAdapter.PopularMenuListener menuListener) {
        PopularFragment fragment = new PopularFragment();
        fragment.listener = listener;
        fragment.menuListener = menuListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.square_panel_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.square_panel_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the activity as its context, so the view must be attached to one.
        list.setAdapter(new PopularMenuAdapter(getActivity(), menuListener));
        view.findViewById(R.id.square_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closing is reported here; choosing a look is the menu listener's part.
                listener.onMenuClose();
            }
        });
    }

    public interface PopularListener {
        void onMenuClose();
    }
}
