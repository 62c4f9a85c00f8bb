/*
 * Fills the album overview grid with one tile per FolderInfo: a square cover image with a shadow,
 * plus a photo count and a folder name. setData stores the folders and computes the square side
 * from the screen width and the column spacing. getView applies that side only when it first
 * creates a tile, then fills in the texts and loads the cover through the image loader. Cover
 * strings get the same remapping as in the inner grid, except that web URLs are passed on
 * unchanged.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import cn.garmevio.widget.ImageViewX;
import cn.garmevio.widget.ImageViewX.Callback;

import java.util.List;
import java.util.Map;

public class CloudAlbumMainAdapter extends BaseAdapter {

    class ViewHolder {
        public ImageViewX coverImage; // 云相册总览界面gridview的相册封面图
        public ImageView shadow; // 云相册总览界面gridview的相册封面阴影
        public TextView photoCount; // 云相册总览界面gridview的相册数字数量
        public TextView folderName; // 云相册总览界面gridview的相册名称
    }

    private LayoutInflater inflater;
    private List<FolderInfo> folders;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private Map<String, Integer> resIds;
    private CloudAlbumConfig1 config;
    /**
     * Set in setData; tiles already created keep the size they got at creation even if setData
     * later changes it.
     */
    private int itemSize;

    public CloudAlbumMainAdapter(Map<String, Integer> resIds, LayoutInflater inflater, ImageLoader imageLoader, CloudAlbumConfig1 config) {
        this.resIds = resIds;
        this.inflater = inflater;
        this.imageLoader = imageLoader;
        this.config = config;
    }

    public void setData(List<FolderInfo> folders, DisplayImageOptions displayImageOptions, int column_spacing) {
        this.folders = folders;
        this.displayOptions = displayImageOptions;
        // Integer arithmetic from left to right: with column_spacing 50, 50*4=200, 200/100=2,
        // 2*4=8, so the side is (screenWidth-8)/3; any spacing below 25 subtracts nothing.
        itemSize = (ShareData.screenWidth - column_spacing * 4 / 100 * 4) / 3;
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int i) {
        return folders == null ? 0 : folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(resIds.get(config.itemLayout), null);
            holder.coverImage = (ImageViewX) view.findViewById(resIds.get(config.albumImage));
            holder.shadow = (ImageView) view.findViewById(resIds.get(config.shadow));
            holder.photoCount = (TextView) view.findViewById(resIds.get(config.albumPicsNum));
            holder.folderName = (TextView) view.findViewById(resIds.get(config.albumFolderName));

            // The cover and the shadow share one params object, so both are always the same
            // square.
            FrameLayout.LayoutParams imageViewLP = new FrameLayout.LayoutParams(itemSize, itemSize);
            holder.coverImage.setLayoutParams(imageViewLP);
            holder.shadow.setLayoutParams(imageViewLP);
            // Tile height is one and a half sides by integer division: a 301 side gives 301 + 150
            // = 451.
            int item_height = itemSize + (itemSize * 1 / 2);// 假设标签页的高度，就是图片高度的一半。
            android.widget.AbsListView.LayoutParams clp = new AbsListView.LayoutParams(itemSize, item_height);// 设置每一项的宽高
            view.setLayoutParams(clp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 信息显示
        FolderInfo folderInfo = folders.get(i);
        // For a null entry the texts keep whatever a reused tile showed, and the cover loads with
        // a null URL.
        if (folderInfo != null) {
            // A null or "0" count hides both the count and the shadow; the else branches also
            // clear text left by a reused tile.
            if (folderInfo.mPhotoCount != null && !folderInfo.mPhotoCount.equals("0")) {
                holder.photoCount.setText(folderInfo.mPhotoCount);//图片数量
                holder.photoCount.setVisibility(View.VISIBLE);
                holder.shadow.setVisibility(View.VISIBLE);
            } else {
                holder.photoCount.setText("");
                holder.photoCount.setVisibility(View.GONE);
                holder.shadow.setVisibility(View.GONE);
            }
            if (folderInfo.mFolderName != null && !folderInfo.mFolderName.equals("")) {
                holder.folderName.setText(folderInfo.mFolderName);//图片对应文件夹名称
                holder.folderName.setVisibility(View.VISIBLE);
            } else {
                holder.folderName.setText("");
                holder.folderName.setVisibility(View.GONE);

            }
        }

        String url = folderInfo != null ? folderInfo.mCoverImgUrl : null;
        if (!TextUtils.isEmpty(url) && !url.equals("")) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                if (url.contains("/")) {
                    url = ImageDownloader.Scheme.ASSETS.wrap(url);
                } else {
                    try {
                        Integer.parseInt(url);
                        url = ImageDownloader.Scheme.DRAWABLE.wrap(url);
                    } catch (Exception e) {
                        url = null;
                    }
                }
            }
        } else {
            url = null;
        }

        // The requested size is read back from the cover's params, which is the itemSize square
        // set when the tile was created.
        imageLoader.displayImage(url, new ImageViewAware(holder.coverImage), displayOptions, new ImageSize(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height), null, null);
        final String finalUrl = url;
        // Set on every bind so a reload uses this tile's URL, not the one the reused view had.
        holder.coverImage.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                imageLoader.displayImage(finalUrl, new ImageViewAware(holder.coverImage), displayOptions, new ImageSize(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height), null, null);
            }
        });
        return view;
    }
}
