/*
 * Lists the images held in the shared static ImageStore.images list and lets the user check them,
 * then share, delete or select all of them, or open one in a preview. The adapter's selection
 * callbacks keep selectedItems in step with the entries' enabled flags. That count drives the
 * title and whether the share, delete and select-all buttons show. loadList reloads the list from
 * storage and rebuilds the adapter, both on view creation and after each confirmed delete. A
 * preview opened from an item reports back through onActivityResult, which clears all checks when
 * the result is RESULT_OK.
 */
package dallavan.com.eraserapp.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import dallavan.com.eraserapp.activity.FunctionActivity;
import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.ads.FileEntry;
import dallavan.com.eraserapp.ads.ImageStore;
import dallavan.com.eraserapp.adapter.StudioAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import go.android.eraserbaygron.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StudioFragment extends BaseFragment implements View.OnClickListener, StudioAdapter.SelectionListener {

    private RecyclerView rcStudio = null;
    private LinearLayoutCompat btnCreate, btnShare, btnDelete, btnSelectAll;
    private TextView tvStudioTitle;
    private AdView adView;
    private StudioAdapter mStudioAdapter = null;
    /**
     * Number of entries currently checked. It is reset to zero by loadList, by a confirmed delete,
     * by turning select-all off and by a successful preview result.
     */
    private int selectedItems = 0;
    /**
     * Last entry passed to a check callback; only the debug log in the delete dialog reads it.
     */
    private FileEntry prevItem;
    /**
     * Select-all toggle state; any uncheck sets it back to false, so the next select-all tap
     * checks everything again.
     */
    private boolean allSelected = false;

    public static StudioFragment newInstance() {
        return new StudioFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_studio, container, false);
        // Keeps the soft keyboard hidden while this screen shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
        initAd(rootView);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        rcStudio = rootView.findViewById(R.id.rc_studio);
        btnCreate = rootView.findViewById(R.id.btn_create_new);
        btnShare = rootView.findViewById(R.id.btn_studio_share);
        btnDelete = rootView.findViewById(R.id.btn_studio_delete);
        btnSelectAll = rootView.findViewById(R.id.btn_studio_select_all);
        tvStudioTitle = rootView.findViewById(R.id.tv_studio);
        rootView.findViewById(R.id.btn_studio_exit).setOnClickListener(this);
        btnCreate.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
    }

    private void initAd(View rootView) {
        adView = rootView.findViewById(R.id.studio_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the views found in initViews are already set; loadList needs
        // rcStudio and btnCreate.
        tvStudioTitle.setText(getString(R.string.studio));
        loadList();
    }

    // Removes every checked image from storage and from the list
    private void deleteSelected() {
        // An iterator is used because removing from the list inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<FileEntry> iterator = ImageStore.images.iterator();
        while (iterator.hasNext()) {
            FileEntry entry = iterator.next();
            // Every entry's selected flag is cleared, whether it is kept or not; the delete test
            // itself is isEnabled().
            entry.selected = false;
            if (entry.isEnabled()) {
                ImageStore.deleteImage(getActivity().getContentResolver(), entry.getPath());
                iterator.remove();
            }
        }
        DebugLog.log("size", ImageStore.images.size() + "");
    }

    private void shareSelected() {
        // Collects a File for each enabled entry's path and hands the whole batch to
        // ImageStore.shareImages; with nothing checked the list passed is empty.
        List<File> imageFiles = new ArrayList<>();
        for (int i = 0; i < ImageStore.images.size(); i++) {
            if (ImageStore.images.get(i).isEnabled()) {
                imageFiles.add(new File(ImageStore.images.get(i).getPath()));
            }
        }
        ImageStore.shareImages(imageFiles, getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 96 is the request code used when opening the photo preview
        if (requestCode == 96) {

            // On RESULT_OK every entry is unchecked, and the counter, buttons, title and list view
            // return to their unselected state.
            if (resultCode == Activity.RESULT_OK) {
                for (int i = 0; i < ImageStore.images.size(); i++) {
                    ImageStore.images.get(i).setEnabled(false);
                }
                selectedItems = 0;
                hideButtons();
                tvStudioTitle.setText(getString(R.string.studio));
                mStudioAdapter.notifyDataSetChanged();
            }
            // This check runs on any result, so the create button appears if the preview left no
            // images.
            if (ImageStore.images.isEmpty()) {
                btnCreate.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadList() {
        // Refills the shared static list through the content resolver before anything reads it;
        // the count goes back to zero to match a fresh load.
        ImageStore.loadImages(getActivity().getContentResolver());
        selectedItems = 0;


        if (ImageStore.images.isEmpty()) {
            btnCreate.setVisibility(View.VISIBLE);
            // An adapter built earlier wraps ImageStore.images, so it is told that the list emptied.
            if (mStudioAdapter != null) mStudioAdapter.notifyDataSetChanged();
        } else {
            btnCreate.setVisibility(View.GONE);
            // The adapter is built only when the list has images.
            mStudioAdapter = new StudioAdapter(getActivity(), ImageStore.images).setSelectionListener(this);
            mStudioAdapter
                    .setItemClickListener(new StudioAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The tapped position opens a PhotoPreviewFragment in place of this
                            // one and keeps it on the back stack. Making this fragment its target
                            // with code 96 lets the preview's result reach onActivityResult.
                            PhotoPreviewFragment fragment = PhotoPreviewFragment.newInstance(position);
                            fragment.setTargetFragment(StudioFragment.this, 96);
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(PhotoPreviewFragment.class.getSimpleName()).commit();
                        }
                    });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rcStudio.setLayoutManager(linearLayoutManager);
            rcStudio.setAdapter(mStudioAdapter);
            mStudioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the three selection actions; called whenever a check leaves at least one entry
     * counted.
     */
    private void showButtons() {
        btnShare.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.VISIBLE);
        btnSelectAll.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the selection actions once nothing is counted as checked.
     */
    private void hideButtons() {
        btnShare.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnSelectAll.setVisibility(View.GONE);
    }


    @Override
    public void onListChanged() {

    }

    @Override
    public void onItemChecked(FileEntry fileEntry) {
        // An entry that is not enabled counts as a new check and raises the count; an enabled one
        // lowers it. Example: with 2 checked, unchecking one gives 1 and the title shows 1.
        // Unchecking the last gives 0, hides the buttons and restores the plain title.
        prevItem = fileEntry;

        if (!fileEntry.isEnabled()) {

            selectedItems++;
            showButtons();
            tvStudioTitle.setText(getString(R.string.title_toolbar, selectedItems));


        } else {
            selectedItems--;
            allSelected = false;
            if (selectedItems == 0) {
                hideButtons();
                tvStudioTitle.setText(getString(R.string.studio));
            } else {
                showButtons();
                tvStudioTitle.setText(getString(R.string.title_toolbar, selectedItems));
            }
        }
    }

    @Override
    public void onItemSelected(FileEntry fileEntry) {
        // Uses the same counting as onItemChecked, so the title and buttons follow whichever
        // callback the adapter fires.
        prevItem = fileEntry;
        if (!fileEntry.isEnabled()) {

            selectedItems++;
            showButtons();
            tvStudioTitle.setText(getString(R.string.title_toolbar, selectedItems));


        } else {
            selectedItems--;
            allSelected = false;
            if (selectedItems == 0) {
                hideButtons();
                tvStudioTitle.setText(getString(R.string.studio));
            } else {
                showButtons();
                tvStudioTitle.setText(getString(R.string.title_toolbar, selectedItems));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_new:
                // Opens FunctionActivity in crop mode to make a new image.
                Intent intent = new Intent(getActivity(), FunctionActivity.class);
                intent.putExtra(FunctionActivity.FRAGMENT_EXTRA, FunctionActivity.MODE_CROP);
                startActivity(intent);
                break;
            case R.id.btn_studio_exit:
                // Scans for any enabled entry. If one is found, a fresh StudioFragment replaces
                // this one on the back stack; otherwise the hosting activity closes.
                boolean isChecked = false;
                for (int i = 0; i < ImageStore.images.size(); i++) {
                    if (ImageStore.images.get(i).isEnabled()) {
                        isChecked = true;
                    }
                }
                if (isChecked) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new StudioFragment()).addToBackStack("StudioFragment").commit();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.btn_studio_delete:
                showConfirmDialog(getString(R.string.Confirm), getString(R.string.delete_image), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // On yes, the count is zeroed before deleteSelected runs. loadList then
                        // reloads from storage, so the view matches what was actually deleted.
                        DebugLog.log("btn_studio_delete " + prevItem);
                        selectedItems = 0;
                        deleteSelected();
                        tvStudioTitle.setText(getString(R.string.studio));
                        hideButtons();
                        if (ImageStore.images.isEmpty()) {
                            btnCreate.setVisibility(View.VISIBLE);
                        }
                        loadList();
                        Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, getString(R.string.no));

                break;
            case R.id.btn_studio_share:
                shareSelected();
                break;
            case R.id.btn_studio_select_all:
                // Each tap flips between checking and unchecking every entry. Example: with 3
                // images, the first tap enables all three and sets the count and title to 3; the
                // next tap disables them, sets 0, hides the buttons and restores the plain title.
                // With no images the loop never runs, and the count and title stay as they were.
                allSelected = !allSelected;
                for (int i = 0; i < ImageStore.images.size(); i++) {
                    if (allSelected) {
                        ImageStore.images.get(i).setEnabled(true);
                        selectedItems = ImageStore.images.size();
                        tvStudioTitle.setText(getString(R.string.title_toolbar, ImageStore.images.size()));
                    } else {
                        selectedItems = 0;
                        ImageStore.images.get(i).setEnabled(false);
                        tvStudioTitle.setText(getString(R.string.studio));
                        hideButtons();
                    }
                }
                // Redraws every row, since the enabled flags were changed directly in the shared
                // list.
                mStudioAdapter.notifyDataSetChanged();
                break;
        }
    }
}
