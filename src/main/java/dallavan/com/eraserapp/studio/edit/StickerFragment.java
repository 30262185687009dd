/*
 * Shows stickers in a horizontal RecyclerView through StickerAdapter, which gets the
 * StickerListener given to newInstance. The listener lives only in a field and not in the
 * arguments, so a fragment rebuilt by the system hands the adapter a null listener.
 */
package dallavan.com.eraserapp.studio.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallavan.com.eraserapp.adapter.sticker.StickerAdapter;

import go.android.eraserbaygron.R;

public class StickerFragment extends Fragment {

    private RecyclerView recyclerView;
    private StickerAdapter.StickerListener listener = null;

    public static StickerFragment newInstance(StickerAdapter.StickerListener listener) {
        StickerFragment fragment = new StickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.fEdit_sticker);
        setupList();
    }

    private void setupList() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        // A new adapter is built each time the view is created, so the list starts fresh whenever
        // this fragment's view is rebuilt.
        StickerAdapter adapter = new StickerAdapter(getActivity()).setListener(listener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
