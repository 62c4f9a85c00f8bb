/*
 * Pages full-size photos in a ViewPager, one inflated page per PhotoInfo, loading each page's
 * bigPhotoUrl into a PhotoView. Pages are built in instantiateItem and removed in destroyItem with
 * no reuse, and the page view itself serves as the key object. A tap on any page flips the static
 * CloudAlbumOperationCallback.allowSelect flag and reports to the callback the value it held
 * before the flip.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.PhotoView;
import cn.garmevio.storage2.entity.PhotoInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import cn.garmevio.widget.ImageViewX.Callback;

import java.util.List;
import java.util.Map;

public class CloudAlbumPagerAdapter extends PagerAdapter {

    public interface PagerAdpterCallback {
        void onViewToggle(boolean show);
    }

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Map<String, Integer> resIds;
    private DisplayImageOptions displayOptions;
    private List<PhotoInfo> photos;
    private CloudAlbumConfig1 config;
    private int imageWidth;

    public CloudAlbumPagerAdapter(Map<String, Integer> resIds, LayoutInflater inflater, ImageLoader imageLoader, CloudAlbumConfig1 config) {
        this.resIds = resIds;
        this.inflater = inflater;
        this.imageLoader = imageLoader;
        this.config = config;
    }

    /**
     * imageWidth is the width asked of the loader for every page; the height comes from each
     * PhotoView's layout params.
     */
    public void setData(List<PhotoInfo> photos, DisplayImageOptions displayImageOptions, int imageWidth) {
        this.photos = photos;
        this.displayOptions = displayImageOptions;
        this.imageWidth = imageWidth;
    }

    private PagerAdpterCallback callback;

    public void setCallback(PagerAdpterCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so identity is the whole match.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = inflater.inflate(resIds.get(config.photo), null);

        final PhotoView photoView = (PhotoView) view.findViewById(resIds.get(config.pagerItem));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageLoader.displayImage(photos.get(position).bigPhotoUrl, new ImageViewAware(photoView), displayOptions, new ImageSize(imageWidth, photoView.getLayoutParams().height), null, null);
        photoView.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                // Reads the list at recycle time, so if setData has since swapped in a new list,
                // the photo at this index of the new list is loaded.
                imageLoader.displayImage(photos.get(position).bigPhotoUrl, new ImageViewAware(photoView), displayOptions, new ImageSize(imageWidth, photoView.getLayoutParams().height), null, null);

            }
        });

        ((ViewPager) container).addView(view, 0);

        photoView.update();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCallback must have run before the first tap. The listener passes the current
                // flag and then inverts it: true reports true and leaves false, while false
                // reports false and leaves true.
                if (CloudAlbumOperationCallback.allowSelect) {
                    callback.onViewToggle(CloudAlbumOperationCallback.allowSelect);
                    CloudAlbumOperationCallback.allowSelect = false;

                } else {
                    callback.onViewToggle(CloudAlbumOperationCallback.allowSelect);
                    CloudAlbumOperationCallback.allowSelect = true;
                }

            }
        });

        return view;
    }

}
