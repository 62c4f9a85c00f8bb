/*
 * Shows one row per key of a map from date strings to photo lists, each row holding a localized
 * date label and an inner grid of that key's photos. setData copies the map's keys, in its
 * iteration order, into dateKeys. getView builds a fresh CloudAlbumInnerGridAdapter for each row
 * and hands it the same PhotoInfo list, so selection flags the grid writes are seen here too.
 * Taps, long presses and grid binds are relayed to the ListAdapterCallback. The static
 * isSelectMode flag decides whether a tap opens a photo or only refreshes the rows.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.MyGridView;
import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudAlbumInnerListAdapter extends BaseAdapter {

    public static class ViewHolder {
        public TextView dateText; // 云相册内层界面ListView的time
        public MyGridView gridView; // 云相册内层界面ListView的GridView
    }

    /**
     * onGridChanged follows each inner grid cell bind in select mode, onPhotoClick follows a tap
     * outside select mode, and onPhotoLongClick follows a long press that has already marked the
     * photo.
     */
    public interface ListAdapterCallback {
        void onGridChanged();
        void onPhotoClick(String key, PhotoInfo photoSelected, Map<String, List<PhotoInfo>> folderPhotos);
        void onPhotoLongClick();
    }
    /**
     * Holds only the grid adapter built most recently in getView; each bind replaces it.
     */
    private CloudAlbumInnerGridAdapter gridAdapter;
    private Context context;
    private LayoutInflater inflater;
    private Map<String, List<PhotoInfo>> folderPhotos;
    private List<String> dateKeys = new ArrayList<>();
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader;
    private Map<String, Integer> resIds;
    private CloudAlbumConfig1 config;
    private ListAdapterCallback callback;

    private String key;

    public CloudAlbumInnerListAdapter(Context context, String key, ImageLoader imageLoader, Map<String, Integer> resIds, LayoutInflater inflater, CloudAlbumConfig1 config) {
        this.key = key;
        this.imageLoader = imageLoader;
        this.resIds = resIds;
        this.inflater = inflater;
        this.config = config;
        this.context = context;
    }

    /**
     * infos must not be null; dateKeys is rebuilt from its keys, while the map itself is kept by
     * reference and read on every bind and click.
     */
    public void setData(Map<String, List<PhotoInfo>> infos, DisplayImageOptions displayImageOptions) {
        this.folderPhotos = infos;
        dateKeys.clear();
        dateKeys.addAll(infos.keySet());
        this.displayOptions = displayImageOptions;
    }

    public void setCallback(ListAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * After clearing, long presses still update selection state; only the relays to the callback
     * are skipped.
     */
    public void clearCallback() {
        if (callback != null) {
            this.callback = null;
        }
    }

    @Override
    public int getCount() {
        return dateKeys == null ? 0 : dateKeys.size();
    }

    @Override
    public Object getItem(int i) {
        return dateKeys == null ? 0 : dateKeys.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(resIds.get(config.innerLayoutItem), null);
            holder.dateText = (TextView) view.findViewById(resIds.get(config.photoDate));
            holder.gridView = (MyGridView) view.findViewById(resIds.get(config.photoGrid));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // 日期文字替换为本地化的年月日
        String str = dateKeys.get(position).toString().trim();
        String finalStr1 = null;

        if (str != null && str.contains("年") && str.contains("月") && str.contains("日")) {
            finalStr1 = str.replace("年", StringUtils.getString(context,R.string.cloudalbuminnerlistadapter_year))

                    .replace("月", StringUtils.getString(context,R.string.cloudalbuminnerlistadapter_month))
                    .replace("日", StringUtils.getString(context,R.string.cloudalbuminnerlistadapter_day));
        }
        holder.dateText.setText(finalStr1 == null ? str : finalStr1);
        if (holder.gridView != null) {
            // A new grid adapter per bind means a reused row never keeps the previous key's grid.
            gridAdapter = new CloudAlbumInnerGridAdapter(imageLoader, resIds, inflater, config);
            holder.gridView.setAdapter(gridAdapter);
            gridAdapter.setCallback(new CloudAlbumInnerGridAdapter.GridAdpterCallback() {
                @Override
                public void onItemsChanged() {
                    if (callback != null) {
                        callback.onGridChanged();
                    }
                }
            });
            gridAdapter.setData(folderPhotos.get(dateKeys.get(position)), displayOptions);
            gridAdapter.notifyDataSetChanged();

            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // In select mode this tap changes no data here; both adapters are refreshed so
                    // the check marks redraw.
                    if (CloudAlbumOperationCallback.isSelectMode) {
                        // 刷新自身
                        CloudAlbumInnerListAdapter.this.notifyDataSetChanged();
                        gridAdapter.notifyDataSetChanged();
                    } else {// 单图片

                        if (!CloudAlbumOperationCallback.isSelectMode) {
                            if (callback != null) {
                                // The grid index i indexes this key's list directly, since the
                                // grid adapter's items are that list in order.
                                PhotoInfo photoSelected = folderPhotos.get(dateKeys.get(position)).get(i);
                                callback.onPhotoClick(key, photoSelected, folderPhotos);
                            }
                        }
                    }
                }
            });
            // 长按图片
            holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A long press selects the photo in any mode, adding its id to the shared
                    // selection and setting its flag, and returns true so the event counts as
                    // handled.
                    CloudAlbumOperationCallback.selectedPhotoIds.add(folderPhotos.get(dateKeys.get(position)).get(i).photoId);
                    folderPhotos.get(dateKeys.get(position)).get(i).selected = true;
                    if (callback != null) {
                        callback.onPhotoLongClick();
                    }
                    return true;
                }
            });
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Also refreshes gridAdapter, which is only the row bound last.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }
}
