/*
 * Shows sticker groups in a horizontal list. Picking a group copies that group's assets from
 * StickerRegistry and replaces the given container with an IconFragment that shows them, with
 * slide animations and a back stack entry. newInstance hands over the names, container id and icon
 * listener. The names and id are also stored as arguments, and the listener is linked as the
 * target fragment when it is a Fragment, so onCreate can rebuild all three after the system
 * recreates this fragment.
 */
package dallavan.com.eraserapp.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallavan.com.eraserapp.adapter.StickerAdapter;
import dallavan.com.eraserapp.adapter.sticker.IconAdapter;
import dallavan.com.eraserapp.studio.edit.IconFragment;
import dallavan.com.lib_scrapbook.StickerRegistry;

import go.android.eraserbaygron.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Create an instance of this fragment.
 * use for add Sticker into editor
 */
public class StickerMenuFragment extends Fragment implements StickerAdapter.OnStickerSelectedListener {
    private ArrayList<String> stickerNames;
    /**
     * Id of the layout the IconFragment is placed in; it is passed in, not looked up.
     */
    private int containerId;

    private StickerAdapter adapter;
    private RecyclerView stickerList;
    // define callback
    private IconAdapter.IconClickListener listener = null;

    /**
     * Fields are set directly for immediate use and also saved to the arguments; the listener can
     * only be restored when it is a Fragment (via setTargetFragment) or the activity.
     */
    public static StickerMenuFragment newInstance
            (ArrayList<String> stickerNames, IconAdapter.IconClickListener listener, int containerId) {
        StickerMenuFragment fragment = new StickerMenuFragment();
        fragment.stickerNames = stickerNames;
        fragment.listener = listener;
        fragment.containerId = containerId;
        Bundle args = new Bundle();
        args.putStringArrayList("sticker_names", stickerNames);
        args.putInt("container_id", containerId);
        fragment.setArguments(args);
        if (listener instanceof Fragment)
            fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system takes its names and container back from the
        // arguments, and its listener from the target fragment or else the activity.
        if (stickerNames == null) {
            stickerNames = getArguments().getStringArrayList("sticker_names");
            containerId = getArguments().getInt("container_id");
            // Throws ClassCastException if the target fragment, or the activity when there is
            // none, does not implement IconClickListener.
            listener = (IconAdapter.IconClickListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stickerList = getView().findViewById(R.id.menu_sticker);
        initList();
    }

    /**
     * Needs stickerList, so it must run after onViewCreated has looked it up.
     */
    public void initList() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerList.setLayoutManager(layoutManager);
        adapter = new StickerAdapter(getActivity(), stickerNames).setOnStickerSelectedListener(this);
        stickerList.setAdapter(adapter);
    }

    // user selects sticker group
    // display the list to user using slide screen animation
    @Override
    public void onStickerSelected(int position, int previousPosition) {
        List groupAssets;
        // A new list is filled, so IconFragment gets its own list rather than the registry's,
        // though both hold the same element objects.
        ArrayList items = new ArrayList<>();
        switch (position + 1) {
            case 1:
                groupAssets = StickerRegistry.stickerGroups.get("sticker1");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 2:
                groupAssets = StickerRegistry.stickerGroups.get("sticker2");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 3:
                groupAssets = StickerRegistry.stickerGroups.get("sticker3");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 4:
                groupAssets = StickerRegistry.stickerGroups.get("sticker4");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 5:
                groupAssets = StickerRegistry.stickerGroups.get("sticker5");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 6:
                groupAssets = StickerRegistry.stickerGroups.get("sticker6");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 7:
                groupAssets = StickerRegistry.stickerGroups.get("sticker7");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 8:
                groupAssets = StickerRegistry.stickerGroups.get("sticker8");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 9:
                groupAssets = StickerRegistry.stickerGroups.get("sticker9");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }
                break;
            case 10:
                groupAssets = StickerRegistry.stickerGroups.get("sticker10");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 11:
                groupAssets = StickerRegistry.stickerGroups.get("sticker11");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
            case 12:
                groupAssets = StickerRegistry.stickerGroups.get("sticker12");
                for (int i = 0; i < groupAssets.size(); i++) {
                    items.add(groupAssets.get(i));
                }

                break;
        }
        // Uses the fragment manager this menu belongs to, so containerId is looked up in that
        // manager's host.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The four animations are, in order: enter and exit for this change, then enter and exit
        // for when it is popped.
        fragmentTransaction.setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down,
                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit);
        fragmentTransaction
                .replace(containerId, IconFragment.newInstance(
                        items, listener));

        // Back pops this entry and restores what was in the container before.
        fragmentTransaction.addToBackStack(IconFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }
}
