/*
 * Lists folders as targets on a move screen, each tile showing a cover and a name, with a create
 * button shown only on the last tile. setData stores the folder list and display options, and
 * setClickListener stores the handler that the create button calls. A folder named "-1" keeps its
 * tile but hides the folder part, so such an entry in the last position shows only the create
 * button. Cover URLs go to the image loader exactly as stored, without the remapping the other
 * adapters apply.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.storage2.entity.FolderInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import cn.garmevio.widget.ImageViewX;
import cn.garmevio.widget.ImageViewX.Callback;

import java.util.List;
import java.util.Map;

public class CloudAlbumMoveAdapter extends BaseAdapter {

    class ViewHolder {
        ImageViewX coverImage; // 移动界面gridview的相册图片
        TextView folderName; // 移动界面gridview的相册名字
        LinearLayout createButton; // 移动界面gridview的创建按钮
        RelativeLayout folderLayout; // 移动界面gridview的相册
    }

    public interface CreateClickListener {
        void onCreateClick();// 点击创建按钮回调

    }

    private DisplayImageOptions displayOptions;
    private CreateClickListener clickListener;
    private LayoutInflater inflater;
    private List<FolderInfo> folders;
    private Map<String, Integer> resIds;
    private ImageLoader imageLoader;
    private CloudAlbumConfig1 config;


    public CloudAlbumMoveAdapter(LayoutInflater inflater, ImageLoader imageLoader, Map<String, Integer> resIds, CloudAlbumConfig1 config) {
        this.inflater = inflater;
        this.imageLoader = imageLoader;
        this.resIds = resIds;
        this.config = config;
    }

    public void setData(List<FolderInfo> folders, DisplayImageOptions displayImageOptions) {
        this.folders = folders;
        this.displayOptions = displayImageOptions;
    }

    public void setClickListener(CreateClickListener clickListener) {
        this.clickListener = clickListener;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(resIds.get(config.moveFolderItem), null);
            holder.folderLayout = (RelativeLayout) view.findViewById(resIds.get(config.moveFolder));
            holder.folderName = (TextView) view.findViewById(resIds.get(config.folderName));
            holder.coverImage = (ImageViewX) view.findViewById(resIds.get(config.moveAlbumImage));
            holder.createButton = (LinearLayout) view.findViewById(resIds.get(config.itemCreateBtn));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Nothing is bound for a null or empty list; getCount is zero then anyway.
        if (folders != null && folders.size() > 0) {
            // 设置创建view显示
            if (position == folders.size() - 1) {
                holder.createButton.setVisibility(View.VISIBLE);
            } else {
                holder.createButton.setVisibility(View.GONE);
            }
            FolderInfo folderInfo = folders.get(position);
            if (folderInfo != null) {
                // 名称不为"-1"时显示相册内容
                if (folderInfo.mFolderName != null && !folders.get(position).mFolderName.equals("-1")) {
                    holder.folderLayout.setVisibility(View.VISIBLE);
                    // 相册名称
                    holder.folderName.setText(folders.get(position).mFolderName);
                    // 相册图片
                    final String url = folderInfo.mCoverImgUrl;
                    if (url != null) {
                        // The requested size is read from the cover's params as inflated, since
                        // this adapter sets none in code.
                        imageLoader.displayImage(url, new ImageViewAware(holder.coverImage), displayOptions, new ImageSize(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height), null, null);
                        holder.coverImage.setBmppRecycleCallback(new Callback() {
                            @Override
                            public void onBitmapRecycle() {
                                imageLoader.displayImage(url, new ImageViewAware(holder.coverImage), displayOptions, new ImageSize(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height), null, null);
                            }
                        });
                    } else {
                        // The loader is still called with a null URL so a reused view's image is
                        // handled by the display options for an empty URL. The empty callback
                        // replaces any earlier one that would reload the old tile's cover.
                        imageLoader.displayImage(null, new ImageViewAware(holder.coverImage), displayOptions);
                        holder.coverImage.setBmppRecycleCallback(new Callback() {
                            @Override
                            public void onBitmapRecycle() {
                            }
                        });
                    }
                } else {
                    // 否则隐藏相册内容
                    holder.folderLayout.setVisibility(View.GONE);
                }
            }
            // Attached on every tile's button, visible or not; the handler is looked up at click
            // time, so setClickListener may be called after binding.
            holder.createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onCreateClick();
                    }
                }
            });
        }
        return view;
    }
}
