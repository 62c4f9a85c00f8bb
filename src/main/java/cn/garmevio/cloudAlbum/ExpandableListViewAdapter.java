/*
 * Feeds an ExpandableListView from a list of group headers and a parallel list of child lists, one
 * per group, where each child is a transfer entry. setGroups and setChildLists only swap the
 * references, so the caller decides when the view is refreshed. Each child row shows progress, an
 * upload or download caption, the file name, a formatted size and a thumbnail loaded through the
 * ImageLoader. Progress events come from a listener set on each bound item and are posted to the
 * handler created with the adapter, which finds the visible row whose holder still points at that
 * item.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import cn.garmevio.widget.ImageViewX;
import cn.garmevio.widget.ImageViewX.Callback;

import java.io.File;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
    private List<GroupItemInfo> groups;
    /**
     * Indexed by group position in step with groups; a null or short list counts as no children
     * for that group.
     */
    private List<List<TransportImgsInfo>> childLists;
    ExpandableListView listView;
    Handler handler;

    private Context context;
    private LayoutInflater inflater;

    private ImageLoader imageLoader;
    DisplayImageOptions displayOptions = null;

    public ExpandableListViewAdapter(Context context, ExpandableListView listView, ImageLoader imageLoader) {
        this.context = context;
        this.listView = listView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new Handler();

        this.imageLoader = imageLoader;
    }

    /**
     * Cached on the row view as its tag; info records which entry the row shows now, and the
     * progress updates depend on it.
     */
    private class ItemHolder {
        public ImageViewX image;
        public ProgressBar progressBar;
        public TextView statusText;
        public TextView sizeText;
        public TextView dateText;

        public TransportImgsInfo info;
    }

    private class GroupitemHolder {
        public ImageView icon;

        public TextView titleText;
    }

    /**
     * Each step uses integer division, so values round down: 5,000,000 bytes gives 4882 KB, then 4
     * MB, shown as "4MB". Anything under 1024 bytes, zero included, comes out as "0KB", and 1024
     * MB or more switches to GB.
     */
    private String formatSize(long sizeByte){
        String sizeStr = "";
        long sizeKB = 0;
        long sizeMB = 0;
        long sizeGB = 0;

        sizeKB = sizeByte / 1024;

        if ( sizeByte != 0  ){
            sizeMB = sizeKB / 1024;

            if ( sizeMB != 0 ) {

                // 不小于1024兆为GB
                if ( sizeMB >= 1024  ){
                    sizeGB = sizeMB / 1024;

                    sizeStr = (int)sizeGB + "GB";
                }else{
                    sizeStr = (int)sizeMB + "MB";
                }
            }else{
                sizeStr = sizeKB + "KB";
            }

        }else{
            sizeStr = sizeByte + "KB";
        }

        return sizeStr;
    }

    /**
     * Returns the text after the last separator, so "/mnt/sdcard/a.jpg" gives "a.jpg". With no
     * separator lastIndexOf is -1 and the whole string is kept; null or empty input gives an empty
     * string.
     */
    private String getFileName(String srcStr){
        String fileName = "";

        if ( null != srcStr && !srcStr.isEmpty()  ) {
            int startIndex = srcStr.lastIndexOf(File.separator );
            int endIndex = srcStr.length();

            fileName = srcStr.substring(startIndex + 1, endIndex);
        }

        return fileName;
    }

    public void loadImage(final ImageViewX imageView, String url) {
        if (imageView == null || url == null) {
            return;
        }

        // url, 网络
        // /mnt/sdcard/cover.jpg SD卡
        final String imageUrl;
        // Only the "http:" and "https:" prefixes are passed through. Other strings are mapped by shape: a leading
        // "/" becomes a file, any other "/" an asset, and a bare name a drawable.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            imageUrl = url;
        } else if (url.startsWith("/")) {
            imageUrl = ImageDownloader.Scheme.FILE.wrap(url);
        } else if (url.contains("/")) {
            imageUrl = ImageDownloader.Scheme.ASSETS.wrap(url);
        } else {
            imageUrl = ImageDownloader.Scheme.DRAWABLE.wrap(url);
        }

        // Built on first use and then reused for every row, including the reload in the recycle
        // callback.
        if (displayOptions == null) {
            displayOptions = ImageLoaderConfig.getDisplayOptions(Bitmap.Config.ARGB_8888);
        }
        // The target size comes from the view's layout params, so the decoded bitmap follows the
        // row's configured image size.
        imageLoader.displayImage(imageUrl, imageView, new ImageSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height), displayOptions, null);
        Log.i("albumImage", "albumImage 传输列表 = " + imageUrl);
        // 位图被回收后重新加载
        imageView.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                ImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height), displayOptions, null);
            }
        });
    }


    public void setGroups(List<GroupItemInfo> groupsNew){
        this.groups = groupsNew;
    }

    public void setChildLists(List<List<TransportImgsInfo>> childListsNew){
        this.childLists = childListsNew;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<TransportImgsInfo> childList = childLists.get(groupPosition);
        return childList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Each guard returns convertView unchanged when the data has no entry at this position.
        if ( null == childLists ){
            return convertView;
        }
        if ( groupPosition >= childLists.size() ){
            return convertView;
        }

        List<TransportImgsInfo> childList = childLists.get(groupPosition);

        if ( null == childList ){
            return convertView;
        }
        if ( childPosition >= childList.size() ){
            return convertView;
        }

        TransportImgsInfo child = childList.get(childPosition);

        if (null == child){
            return convertView;
        }

        ItemHolder holder = null;
        // New rows are inflated once and their subviews cached in a holder; recycled rows reuse
        // the holder from the tag.
        if (convertView == null) {
            // 每个项目的UI
            convertView = inflater.inflate(CloudAlbumConfig.transportChildItem, parent, false);
            holder = new ItemHolder();

            holder.image = (ImageViewX) convertView.findViewById(CloudAlbumConfig.transportChildImage);
            holder.progressBar = (ProgressBar) convertView.findViewById(CloudAlbumConfig.transportChildProgress);
            holder.statusText = (TextView) convertView.findViewById(CloudAlbumConfig.transportChildStatus);
            holder.sizeText = (TextView) convertView.findViewById(CloudAlbumConfig.transportChildName);
            holder.dateText = (TextView) convertView.findViewById(CloudAlbumConfig.transportChildSize);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // 项目的各个字段
        holder.progressBar.setProgress(child.progress);

        // 上传相关的状态
        if (child.retryCount == 512
          || child.retryCount == 256
          || child.retryCount == 1024
          || child.retryCount == 2048
          || child.retryCount == -512) {
            holder.statusText.setText("上传至相册:" + child.title);
        }else{
            holder.statusText.setText("下载至:" + child.title);
        }
        // sizeText shows the file name and dateText the formatted size.
        holder.sizeText.setText(getFileName(child.path));
        holder.dateText.setText(formatSize(child.size));

        // Must be set on every bind, recycled rows included, because the progress runnable matches
        // rows by this reference.
        holder.info = child;
        convertView.setTag(holder);

        final ProgressBar progressBar = holder.progressBar;
        final TextView dateText = holder.dateText;

        // The listener closes over the item rather than this row, because by the time an update
        // lands the row may be bound to another entry.
        child.setProgressListener(new TransportImgsInfo.ProgressListener() {
            @Override
            public void onProgressUpdate(final TransportImgsInfo info) {
                // 有时会因为快速操作,在info传给handler时
                // 子item已不是当前info
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only rows attached to the list are scanned, and they are matched by
                        // identity. An item scrolled out of view is skipped and picks up its
                        // progress on its next bind. Group rows carry a GroupitemHolder tag, so
                        // the instanceof check passes over them.
                        int count = listView.getChildCount();
                        for (int childIndex = 0; childIndex < count; childIndex++) {
                            View child = listView.getChildAt(childIndex);
                            if (child == null || child.getTag() == null
                                    || !(child.getTag() instanceof ItemHolder)) {
                                continue;
                            }
                            ItemHolder holder = (ItemHolder) child.getTag();
                            if (holder.info == info) {
                                holder.progressBar.setProgress(info.progress);
                                break;
                            }
                        }
                    }
                });
            }
        });

        // 有单张图片时,显示单张图片
        if (child.imageUrl instanceof String) {
            loadImage(holder.image, (String) child.imageUrl);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same null and range checks as getChildView, returning zero instead of failing.
        if ( null == childLists ){
            return 0;
        }
        if ( groupPosition >= childLists.size() ){
            return 0;
        }

        List<TransportImgsInfo> childList = childLists.get(groupPosition);

        if ( null == childList ){
            return 0;
        }

        return childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if ( null == groups ){
            return 0;
        }

        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupitemHolder holder = null;

        if (convertView == null) {
            // 分组的UI
            convertView = inflater.inflate(CloudAlbumConfig.transportGroupItem, null);
            holder = new GroupitemHolder();
            holder.icon = (ImageView) convertView.findViewById(CloudAlbumConfig.transportGroupIcon);
            holder.titleText = (TextView) convertView.findViewById(CloudAlbumConfig.transportGroupTitle);

            convertView.setTag(holder);
        } else {
            holder = (GroupitemHolder) convertView.getTag();
        }

        holder.icon.setImageResource(groups.get(groupPosition).iconRes);
        // Shows the name followed by the count in parentheses, so name A with count 3 reads
        // "A(3)".
        holder.titleText.setText(groups.get(groupPosition).name + "(" +groups.get(groupPosition).count + ")");

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
