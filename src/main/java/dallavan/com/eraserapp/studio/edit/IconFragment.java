/*
 * Shows a grid of icon strings through IconAdapter and passes taps to an IconClickListener; its
 * exit button closes it by popping the back stack. newInstance puts the items and listener
 * straight into fields. It also stores the items in the arguments and a fragment listener as the
 * target fragment, so onCreate can rebuild both when the system recreates the fragment. The grid
 * is built in onViewCreated, once the views exist.
 */
package dallavan.com.eraserapp.studio.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import dallavan.com.eraserapp.adapter.sticker.IconAdapter;

import go.android.eraserbaygron.R;

import java.util.ArrayList;

public class IconFragment extends Fragment implements View.OnClickListener {

    private GridView gridView;
    private ArrayList<String> items;
    private int index = 0;
    private IconAdapter.IconClickListener listener = null;

    /**
     * When the listener is not a fragment, nothing records it. After recreation, the hosting
     * activity must then implement IconClickListener for the cast in onCreate to succeed.
     */
    public static IconFragment newInstance(ArrayList<String> items, IconAdapter.IconClickListener listener) {
        IconFragment fragment = new IconFragment();
        fragment.items = items;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putStringArrayList("items", items);
        fragment.setArguments(args);
        if (listener instanceof Fragment)
            fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system takes its items back from the arguments, and its
        // listener from the target fragment or else the activity.
        if (items == null) {
            items = getArguments().getStringArrayList("items");
            listener = (IconAdapter.IconClickListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_icon, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupGrid();
    }

    private void setupGrid() {
        IconAdapter adapter = new IconAdapter(getActivity(), items).setListener(listener);
        gridView.setAdapter(adapter);
    }

    /**
     * Reads through getView(), so it must run from onViewCreated or later; setupGrid needs
     * gridView, so this runs first.
     */
    private void initViews() {
        gridView = getView().findViewById(R.id.sticker_gridview);
        getView().findViewById(R.id.btn_icon_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the exit button is registered with this listener, so any click here leaves the
        // grid.
        getFragmentManager().popBackStack();
    }
}
