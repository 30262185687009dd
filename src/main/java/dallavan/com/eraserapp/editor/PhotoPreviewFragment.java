/*
 * Shows the images listed in ImageStore.images as swipeable, zoomable full-screen pages, opening
 * at the index passed to newInstance. currentIndex and currentPath follow the page on screen and
 * are what the delete, share and gallery buttons act on. Deleting asks for confirmation, removes
 * the image from the media store and from disk, reports back to the target fragment and switches
 * the main content to a new StudioFragment, as the exit button also does.
 */
package dallavan.com.eraserapp.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import dallavan.com.eraserapp.ads.DebugLog;
import dallavan.com.eraserapp.ads.MediaFileUtils;
import dallavan.com.eraserapp.ads.ImageStore;
import dallavan.com.eraserapp.custom.mobile.HackyViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import go.android.eraserbaygron.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PhotoPreviewFragment extends BaseFragment implements View.OnClickListener{


    /**
     * position is the starting page only; currentIndex and currentPath track the page the user has
     * swiped to.
     */
    private int position, currentIndex = 0;
    private HackyViewPager viewPager;
    private String currentPath;

    public static PhotoPreviewFragment newInstance(int position)
    {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onSetup() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        bindViews();

        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        // Current page values are set directly below because the page change listener is added
        // only afterwards; position must be a valid index into ImageStore.images.
        viewPager.setCurrentItem(position);

        currentPath = ImageStore.images.get(position).getPath();
        currentIndex = position;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps path and index in step with the visible page so the buttons act on what
                // the user sees.
                currentPath = ImageStore.images.get(position).getPath();
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindViews(){
        viewPager = getView().findViewById(R.id.view_pager);
        getView().findViewById(R.id.btn_preview_delete).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_gallery).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_share).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_exit).setOnClickListener(this);
    }

    /**
     * Reads ImageStore.images live for both count and paths; each page is a new PhotoView whose
     * image is loaded by the shared ImageLoader, and the view itself serves as the page key.
     */
    class PhotoPagerAdapter extends PagerAdapter{
        private Context context;

        public PhotoPagerAdapter(Context ctx){
            context = ctx;
        }
        @Override
        public int getCount() {
            return ImageStore.images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the added view itself as the page object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiatePhoto(container, position);
        }

        public View instantiatePhoto(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container
                    .getContext());
            ImageLoader.getInstance().displayImage("file:///" + ImageStore.images.get(position).getPath(), photoView);

            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops a page that has scrolled out of range, so
            // old PhotoViews do not pile up in the container.
            container.removeView((View) object);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_preview_delete:
                showConfirmDialog(getString(R.string.confirm), getString(R.string.delete_image), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses currentIndex, so the page on screen when Yes is tapped is deleted
                        // from the media store and then from storage.
                        ImageStore.deleteFromMediaStore(getActivity().getContentResolver(), ImageStore.images.get(currentIndex).getPath());
                        MediaFileUtils.deleteFile(getActivity(), ImageStore.images.get(currentIndex).getPath());
                        Intent intent = new Intent();
                        // Requires whoever opened this screen to have set a target fragment; it
                        // receives request code 96 with RESULT_OK and an empty intent.
                        getTargetFragment().onActivityResult(96, Activity.RESULT_OK, intent);
                        Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,StudioFragment.newInstance()).commit();
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.no));
                break;
            case R.id.btn_preview_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // Shares a content URI from ImageStore.getUriForFile, and the read-permission flag
                // lets the receiving app open it.
                intent.putExtra(Intent.EXTRA_STREAM, ImageStore.getUriForFile(new File(currentPath), getContext()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startActivity(Intent.createChooser(intent, "Share Image!"));
                break;
            case R.id.btn_preview_gallery:
                ImageStore.openInGallery(getActivity(), new File(currentPath));
                break;
            case R.id.btn_preview_exit:
                DebugLog.log("btn_preview_exit");
                // Exit replaces the main content with a new StudioFragment instead of popping the
                // back stack.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,StudioFragment.newInstance()).commit();
            default:
                break;
        }
    }
}
