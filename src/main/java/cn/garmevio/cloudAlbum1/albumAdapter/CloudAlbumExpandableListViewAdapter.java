/*
 * Fills an ExpandableListView of transfer items grouped under headers, from one of two data sets
 * chosen by the static CloudAlbumOperationCallback.showFolder. When it is true the album side is
 * used and rows say upload to album; otherwise the local side is used and rows say download to the
 * phone album. Each side is a header list plus a map from header to items, and every lookup goes
 * through the list index, so setData must run before the list binds. In edit mode, row taps,
 * selectAll and clearSelection keep each item's selected flag and the shared static transportQueue
 * in step. Progress reaches visible rows through a per-item listener, and thumbnails load through
 * Universal Image Loader.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.TransGroupInfo;
import cn.garmevio.cloudAlbum1.TransPortInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import cn.garmevio.widget.ImageViewX;
import cn.garmevio.widget.ImageViewX.Callback;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CloudAlbumExpandableListViewAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;

    /**
     * Album-side items per header. The map has no usable order, so albumGroupInfos gives the
     * header for each group position.
     */
    private Map<TransGroupInfo, List<TransPortInfo>> albumGroupMap;
    private List<TransGroupInfo> albumGroupInfos;

    /**
     * Local-side counterpart of the two album fields, used when showFolder is false.
     */
    private Map<TransGroupInfo, List<TransPortInfo>> localGroupMap;
    private List<TransGroupInfo> localGroupInfos;

    private Map<String, Integer> resIdMap;
    private CloudAlbumConfig1 config;

    private ImageLoader imageLoader;

    public CloudAlbumExpandableListViewAdapter(ImageLoader imageLoader
            , LayoutInflater inflater
            , Map<String, Integer> resIdMap, CloudAlbumConfig1 config
            , ExpandableListView listView) {
        this.imageLoader = imageLoader;
        this.inflater = inflater;
        this.resIdMap = resIdMap;
        this.config = config;
        // The list view is kept so progress callbacks can find an item's row among the visible
        // children.
        this.listView = listView;
    }

    private EditClickListener editListener;

    /**
     * The listener is told after each edit-mode tap that changes an item's selection.
     */
    public void setEditClickListener(EditClickListener editListener) {
        this.editListener = editListener;
    }

    public interface EditClickListener {
        void onEditClick();
    }

    /**
     * All four references are kept as given. No redraw happens here, so the caller must notify the
     * adapter.
     */
    public void setData(Map<TransGroupInfo, List<TransPortInfo>> albumGroupMap
            , List<TransGroupInfo> albumGroupInfos
            , Map<TransGroupInfo, List<TransPortInfo>> localGroupMap
            , List<TransGroupInfo> localGroupInfos) {
        this.albumGroupMap = albumGroupMap;
        this.albumGroupInfos = albumGroupInfos;

        this.localGroupMap = localGroupMap;
        this.localGroupInfos = localGroupInfos;
    }

    /**
     * 添加到编辑状态下传输选中的队列
     */
    public void selectAll() {
        // Loops to the map's size but picks headers from the info list, so the list needs at least
        // as many headers as the map has keys. Every item of each header goes into the shared
        // queue and has its selected flag set.
        if (CloudAlbumOperationCallback.showFolder) {
            for (int i = 0; i < albumGroupMap.size(); i++) {
                CloudAlbumOperationCallback.transportQueue.addAll(albumGroupMap.get(albumGroupInfos.get(i)));
                for (int j = 0; j < albumGroupMap.get(albumGroupInfos.get(i)).size(); j++) {
                    albumGroupMap.get(albumGroupInfos.get(i)).get(j).setSelected(true);
                }
            }
        } else {
            for (int i = 0; i < localGroupMap.size(); i++) {
                CloudAlbumOperationCallback.transportQueue.addAll(localGroupMap.get(localGroupInfos.get(i)));
                for (int j = 0; j < localGroupMap.get(localGroupInfos.get(i)).size(); j++) {
                    localGroupMap.get(localGroupInfos.get(i)).get(j).setSelected(true);
                }
            }
        }
    }

    /**
     * 清除编辑状态下传输选中的队列
     */
    public void clearSelection() {
        // Does nothing when the queue is null or empty. Otherwise it clears the flags only on the
        // side now shown, then empties the whole queue.
        if (CloudAlbumOperationCallback.transportQueue != null && CloudAlbumOperationCallback.transportQueue.size() > 0) {
            if (CloudAlbumOperationCallback.showFolder) {
                for (int i = 0; i < albumGroupMap.size(); i++) {
                    for (int j = 0; j < albumGroupMap.get(albumGroupInfos.get(i)).size(); j++) {
                        albumGroupMap.get(albumGroupInfos.get(i)).get(j).setSelected(false);
                    }
                }
            } else {
                for (int i = 0; i < localGroupMap.size(); i++) {
                    for (int j = 0; j < localGroupMap.get(localGroupInfos.get(i)).size(); j++) {
                        localGroupMap.get(localGroupInfos.get(i)).get(j).setSelected(false);
                    }
                }
            }
            CloudAlbumOperationCallback.transportQueue.clear();
        }
    }

    @Override
    public int getGroupCount() {
        int groupCount = 0;
        // The group count follows the flag at call time, so switching showFolder needs a
        // notifyDataSetChanged to redraw with the other side's groups.
        if (CloudAlbumOperationCallback.showFolder) {
            if (albumGroupMap != null) {
                groupCount = albumGroupMap.size();
            }
        } else {
            if (localGroupMap != null) {
                groupCount = localGroupMap.size();
            }
        }
        return groupCount;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int itemCount = 0;
        if (CloudAlbumOperationCallback.showFolder) {
            // A header with no list in the map counts as zero children. Both the map and the info
            // list must already be set.
            if (albumGroupMap.get(albumGroupInfos.get(groupPosition)) != null) {
                itemCount = albumGroupMap.get(albumGroupInfos.get(groupPosition)).size();
            }
        } else {
            if (localGroupMap.get(localGroupInfos.get(groupPosition)) != null) {
                itemCount = localGroupMap.get(localGroupInfos.get(groupPosition)).size();
            }
        }
        return itemCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object object;
        if (CloudAlbumOperationCallback.showFolder) {
            // Returns a boxed 0 instead of a header while the info list is unset.
            object = (albumGroupInfos == null ? 0 : albumGroupInfos.get(groupPosition));
        } else {
            object = (localGroupInfos == null ? 0 : localGroupInfos.get(groupPosition));
        }

        return object;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object object;

        if (CloudAlbumOperationCallback.showFolder) {
            // Returns a boxed 0 while the map is unset. Otherwise it goes from the header list to
            // the map to the item at childPosition.
            object = (albumGroupMap == null ? 0 : albumGroupMap.get(albumGroupInfos.get(groupPosition)).get(childPosition));
        } else {
            object = (localGroupMap == null ? 0 : localGroupMap.get(localGroupInfos.get(groupPosition)).get(childPosition));
        }

        return object;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions within the group or within the list.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupitemHolder holder;
        if (convertView == null) {
            holder = new GroupitemHolder();
            // The group row is inflated with no parent. Its icon and title views are looked up
            // through resIdMap like every other layout id here.
            convertView = inflater.inflate(resIdMap.get(config.transportListGroupItem), null);
            holder.icon = (ImageView) convertView.findViewById(resIdMap.get(config.transportListUploadImgGroup));
            holder.titleText = (TextView) convertView.findViewById(resIdMap.get(config.transportListUploadSizeGroup));
            convertView.setTag(holder);
        } else {
            holder = (GroupitemHolder) convertView.getTag();
        }

        TransGroupInfo info = null;
        if (CloudAlbumOperationCallback.showFolder) {
            // An empty header list leaves info null, and the recycled row keeps whatever it showed
            // before.
            info = albumGroupInfos.size() > 0 ? albumGroupInfos.get(groupPosition) : null;
        } else {
            info = localGroupInfos.size() > 0 ? localGroupInfos.get(groupPosition) : null;
        }

        if (info != null) {
            holder.icon.setImageResource(info.getIconRes());
            // The count goes in parentheses only when it is non-zero: title "A" with count 3 shows
            // "A(3)", and with count 0 shows "A".
            holder.titleText.setText(info.getTitle() + (info.getCount() == 0 ? "" : "(" + info.getCount() + ")"));
        }

        return convertView;
    }

    /**
     * Used only to scan visible rows when an item reports progress.
     */
    private ExpandableListView listView;

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resIdMap.get(config.transportListItem), parent, false);
            holder = new ItemHolder();
            holder.image = (ImageViewX) convertView.findViewById(resIdMap.get(config.transportListItemThumb));
            holder.progressBar = (ProgressBar) convertView.findViewById(resIdMap.get(config.transportListItemProgress));
            holder.statusText = (TextView) convertView.findViewById(resIdMap.get(config.transportListItemFolderName));
            holder.nameText = (TextView) convertView.findViewById(resIdMap.get(config.transportListItemImageName));
            holder.sizeText = (TextView) convertView.findViewById(resIdMap.get(config.transportListItemFileSize));
            holder.selectIcon = (ImageView) convertView.findViewById(resIdMap.get(config.transportSelector));
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        TransPortInfo info = null;
        if (CloudAlbumOperationCallback.showFolder) {
            // Bounds check: if childPosition is past the end of the group's list, info stays null
            // and the row is returned unchanged.
            if (albumGroupMap.get(albumGroupInfos.get(groupPosition)).size() > 0 && albumGroupMap.get(albumGroupInfos.get(groupPosition)).size() > childPosition) {
                info = albumGroupMap.get(albumGroupInfos.get(groupPosition)).get(childPosition);
            }
        } else {
            if (localGroupMap.get(localGroupInfos.get(groupPosition)).size() > 0 && localGroupMap.get(localGroupInfos.get(groupPosition)).size() > childPosition) {
                info = localGroupMap.get(localGroupInfos.get(groupPosition)).get(childPosition);
            }
        }

        if (info != null) {
            holder.progressBar.setProgress(info.getProgress());
            holder.nameText.setText(getFileName(info.getFilePath()));
            holder.sizeText.setText(formatSize(info.getSize()));
            // Links the row to the item it now shows; the progress Runnable matches rows by this
            // reference.
            holder.info = info;
            if (CloudAlbumOperationCallback.showFolder) {
                holder.statusText.setText("上传至相册:" + info.getAlbumName());
            } else {
                holder.statusText.setText("下载至: 手机相册");
            }
            convertView.setTag(holder);

            // Binding replaces the item's single listener each time, so only the latest listener
            // is active. On each notification it searches for the item's row rather than keeping a
            // view reference, because rows get recycled for other items.
            info.setListener(new TransPortInfo.OnProgressListener() {
                @Override
                public void onProgress(final TransPortInfo info) {
                    // new Handler() binds to the Looper of the thread that calls notifyProgress,
                    // so that thread needs a Looper, and the Runnable runs on its queue.
                    Handler handler = new Handler();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The visible children include group rows. Their tag is a
                            // GroupitemHolder, so the instanceof check skips them, and only the
                            // first row whose holder holds this exact item is updated.
                            int visibleCount = listView.getChildCount();
                            for (int i = 0; i < visibleCount; i++) {
                                View itemView = listView.getChildAt(i);
                                if (itemView != null && itemView.getTag() != null && itemView
                                        .getTag() instanceof ItemHolder) {
                                    ItemHolder holder = (ItemHolder) itemView.getTag();
                                    if (holder.info == info) {
                                        holder.progressBar.setProgress(info.getProgress());
                                        return;
                                    }
                                }
                            }
                        }
                    });
                }
            });

            // The instanceof test is false only when sourcePath is null. So a thumbnail loads only
            // for items with a source path, and it loads from filePath.
            if (info.getSourcePath() instanceof String) {
                displayImage(holder.image, info.getFilePath());
            }

            // Edit mode hides the size column and shows the select icon. On the album side the
            // size is moved into the status text instead.
            if (CloudAlbumOperationCallback.isEditing) {
                    if (CloudAlbumOperationCallback.showFolder) {
                        holder.statusText.setText("上传至相册: " + info.getAlbumName() + "  "+formatSize(info.getSize()));
                    } else {
                        holder.statusText.setText("下载至: 手机相册");
                    }

                holder.sizeText.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.VISIBLE);
                if(info.isSelected()){
                    holder.selectIcon.setImageResource(resIdMap.get(config.transportSelectIcPressed));
                }else{
                    holder.selectIcon.setImageResource(resIdMap.get(config.transportSelectIcNormal));
                }

                // Final copies for the click listener. They fix this item and holder at bind time.
                final TransPortInfo clickInfo = info;
                final ItemHolder clickHolder = holder;

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again at click time because the listener stays on the recycled
                        // view after edit mode ends; the non-edit branch does not remove it.
                        if (CloudAlbumOperationCallback.isEditing) {
                            if (clickInfo.isSelected()) {
                                clickHolder.selectIcon.setImageResource(resIdMap.get(config.transportSelectIcNormal));
                                // Deselecting removes the item from the queue and switches the
                                // icon back to normal. Selecting does the reverse, so the flag and
                                // queue membership stay in step.
                                if (CloudAlbumOperationCallback.transportQueue.contains(clickInfo)) {
                                    CloudAlbumOperationCallback.transportQueue.remove(clickInfo);
                                }
                                clickInfo.setSelected(false);
                            } else {
                                clickInfo.setSelected(true);
                                CloudAlbumOperationCallback.transportQueue.add(clickInfo);
                                clickHolder.selectIcon.setImageResource(resIdMap.get(config.transportSelectIcPressed));
                            }

                            if (editListener != null) {
                                editListener.onEditClick();
                            }
                        }
                    }

                });


            } else {
                // Outside edit mode, the size column comes back and the select icon is hidden,
                // undoing what an edit-mode bind did to a recycled row.
                convertView.setVisibility(View.VISIBLE);

                if (CloudAlbumOperationCallback.showFolder) {
                    holder.statusText.setText("上传至相册:" + info.getAlbumName());
                } else {
                    holder.statusText.setText("下载至: 手机相册");
                }

                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(formatSize(info.getSize()));
                holder.selectIcon.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupitemHolder {
        public ImageView icon;
        public TextView titleText;
    }

    class ItemHolder {
        public ImageViewX image;
        public ProgressBar progressBar;
        public TextView statusText;
        public TextView nameText;
        public TextView sizeText;
        public ImageView selectIcon;

        public TransPortInfo info;
    }

    /**
     * Keeps what follows the last File.separator: "/sdcard/DCIM/a.jpg" gives "a.jpg". With no
     * separator, lastIndexOf gives -1, so the whole string is kept.
     */
    private String getFileName(String url) {
        return (url == null || url.isEmpty()) ? "" : url.substring(url.lastIndexOf
                (File.separator) + 1, url.length());
    }

    /**
     * Integer division rounds down. Zero gives "0KB", and 1,536 bytes gives "1KB". Under 1 MiB the
     * size shows in KB, under 1 GiB in MB (5,000,000 gives "4MB"), and from 1 GiB on in GB.
     */
    private String formatSize(long size) {
        // Any non-zero size under 1,024 bytes also gives "0KB"; 500 bytes, for example, gives
        // "0KB".
        String fileSize = (size == 0 ? size + "KB" : (0 == (size / 1024 / 1024)) ? (size / 1024
                + "KB") : (size / 1024 / 1024 >= 1024 ? (int) (size / 1024 / 1024 / 1024) + "GB" :
                (int) (size / 1024 / 1024) + "MB"));

        return fileSize;
    }

    /**
     * Builds fresh options on every call: caches in memory and on disk, downsamples by powers of
     * two, and decodes with the given bitmap config.
     */
    public DisplayImageOptions buildDisplayOptions(Bitmap.Config baseConfig) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(baseConfig);
        return builder.build();
    }

    /**
     * 默认是RGB_565
     */
    public void displayImage(ImageViewX imageView, String image) {
        // The scheme is chosen from the shape of the string. An "http:" or "https:" prefix is used as it is,
        // and a leading "/" marks a file path. Any other "/" marks an asset path, and a bare
        // string is a drawable id.
        if (imageView == null || image == null) {
            return;
        }

        String url;
        if (image.startsWith("http:") || image.startsWith("https:")) { // http url
            url = image;
        } else {
            if (image.startsWith("/")) {// file
                url = ImageDownloader.Scheme.FILE.wrap(image);
            } else if (image.contains("/")) { // assets
                url = ImageDownloader.Scheme.ASSETS.wrap(image);
            } else { // drawable
                url = ImageDownloader.Scheme.DRAWABLE.wrap(image);
            }
        }

        // A string starting with "http:" is passed through unchanged; anything else uses the
        // wrapped url. The decode target size comes from the view's layout params.
        imageLoader.displayImage(image.startsWith("http:") ? image : url, new ImageViewAware(imageView), buildDisplayOptions(Bitmap.Config
                        .RGB_565), new ImageSize
                        (imageView.getLayoutParams().width, imageView.getLayoutParams().height)
                , null, null);

        // The resolved uri is kept for the callback so the image can be reloaded into the same
        // view.
        final String recycleUri = url;
        imageView.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                // Repeats the first load with the same options and size, so the view shows the
                // picture again after its bitmap is recycled.
                imageLoader.displayImage(recycleUri, new ImageViewAware(imageView), buildDisplayOptions(Bitmap.Config.RGB_565), new ImageSize(imageView
                                .getLayoutParams().width, imageView.getLayoutParams().height)
                        , null, null);
            }
        });
    }

}
