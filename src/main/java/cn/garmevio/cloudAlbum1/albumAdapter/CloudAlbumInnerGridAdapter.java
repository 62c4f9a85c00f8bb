/*
 * Binds a flat list of PhotoInfo entries to square grid cells, each an ImageViewX with a check
 * mark. setData supplies the list and display options. getView then inflates or reuses a cell,
 * turns the photo string into a URL the image loader accepts, loads it at the cell size and wires
 * selection. Selection is held in two places: each PhotoInfo.selected flag and the static
 * CloudAlbumOperationCallback.selectedPhotoIds. While the static isSelectMode flag is on, a cell
 * tap switches both.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.UtilsIni;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import cn.garmevio.widget.ImageViewX;
import cn.garmevio.widget.ImageViewX.Callback;

import java.util.List;
import java.util.Map;

public class CloudAlbumInnerGridAdapter extends BaseAdapter {

    public static class ViewHolder2 {
        public ImageViewX image; // 云相册内层界面gridview的图片
        public ImageView checkMark; // 云相册内层界面gridview的图片的选中状态
    }

    private LayoutInflater inflater;
    private List<PhotoInfo> photos;
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader;
    /**
     * Maps the names held in config to resource ids; every layout and view lookup in getView goes
     * through it.
     */
    private Map<String, Integer> resIds;
    private CloudAlbumConfig1 config;
    private GridAdpterCallback callback;
    private int itemSize = UtilsIni.getRealPixel(236);

    public interface GridAdpterCallback {
        void onItemsChanged();
    }

    public CloudAlbumInnerGridAdapter(ImageLoader imageLoader, Map<String, Integer> resIds, LayoutInflater inflater, CloudAlbumConfig1 config) {
        this.resIds = resIds;
        this.imageLoader = imageLoader;
        this.inflater = inflater;
        this.config = config;
        // A third of the screen width less UtilsIni.getRealPixel(3): on a 1080 pixel wide screen
        // that is 360 minus that value, and it sizes both the cell and the image request.
        itemSize = ShareData.screenWidth / 3 - UtilsIni.getRealPixel(3);
    }

    /**
     * The list is kept by reference, so selection flags set by taps land on the caller's own
     * PhotoInfo objects.
     */
    public void setData(List<PhotoInfo> photos, DisplayImageOptions displayImageOptions) {
        this.photos = photos;
        this.displayOptions = displayImageOptions;
    }

    public void setCallback(GridAdpterCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int i) {
        return photos == null ? 0 : photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder2 holder;

        if (view == null) {
            holder = new ViewHolder2();
            // Inflated without a parent, so the root's XML size is dropped and the square params
            // set below are what size the cell.
            view = inflater.inflate(resIds.get(config.innerLayoutGridItem), null);
            holder.image = (ImageViewX) view.findViewById(resIds.get(config.itemGridImage));
            holder.checkMark = (ImageView) view.findViewById(resIds.get(config.selectImage));
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemSize, itemSize);// 设置每一项的宽高
            view.setLayoutParams(lp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }
        // Reset first because a reused cell may still show the mark of the photo it held before.
        holder.checkMark.setVisibility(View.GONE);

        // Any string not starting with "http:" or "https:" is remapped. One containing "/" becomes an assets
        // URI, a bare integer becomes a drawable URI, and anything else becomes null.
        String url = photos.get(i).photoUrl;
        if (!TextUtils.isEmpty(url) && !url.equals("")) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                if (url.contains("/")) {
                    url = ImageDownloader.Scheme.ASSETS.wrap(url);
                } else {
                    // 如果传过來的是图片资源id
                    try {
                        Integer.parseInt(url);
                        url = ImageDownloader.Scheme.DRAWABLE.wrap(url);
                    } catch (Exception e) {
                        // 否则url置null
                        url = null;
                    }
                }
            } else {
                // Web URLs keep their scheme and only get this fixed suffix appended.
                url = url + "_s260";
            }
        } else {
            // 否则url置null
            url = null;
        }
        imageLoader.displayImage(url, new ImageViewAware(holder.image), displayOptions, new ImageSize(itemSize, itemSize), null, null);
        final String finalUrl = url;
        // Set again on every bind so it holds this cell's URL; when the view reports its bitmap
        // recycled, that URL is loaded again at the same size.
        holder.image.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                imageLoader.displayImage(finalUrl, new ImageViewAware(holder.image), displayOptions, new ImageSize(itemSize, itemSize), null, null);
            }
        });

        if (CloudAlbumOperationCallback.isSelectMode) {
            if (photos.get(i).selected) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the photo: its id goes into or out of the shared selection, and the
                    // mark is shown or hidden directly, with no adapter notified.
                    if (!photos.get(i).selected) {
                        CloudAlbumOperationCallback.selectedPhotoIds.add(photos.get(i).photoId);
                        holder.checkMark.setVisibility(View.VISIBLE);
                        photos.get(i).selected = true;
                    } else {
                        CloudAlbumOperationCallback.selectedPhotoIds.remove(photos.get(i).photoId);
                        holder.checkMark.setVisibility(View.GONE);
                        photos.get(i).selected = false;
                    }
                }
            });
            // Fires on every cell bind while select mode is on, not only when a selection changes.
            if (callback != null) {
                callback.onItemsChanged();
            }
        } else {
            holder.checkMark.setVisibility(View.GONE);
            holder.image.setOnClickListener(null);
            // setOnClickListener makes the view clickable, which would swallow the grid's item click.
            holder.image.setClickable(false);
        }
        return view;
    }
}
