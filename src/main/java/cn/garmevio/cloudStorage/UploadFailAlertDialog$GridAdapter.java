/*
 * Grid adapter over the failed UploadInfo list: each cell is a ThumbItem tagged with its upload
 * id, and its thumbnail comes from imgLoader. A missing bitmap triggers a load, and onImageLoaded
 * later sets the image on the cell found by that tag.
 */
package cn.garmevio.cloudStorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pagePhotoPicker.ThumbItem;
import cn.garmevio.tsv.AsynImgLoader;

import java.util.ArrayList;

/**
 * 上传失败相片列表
 */
public class UploadFailAlertDialog$GridAdapter extends BaseAdapter {
    protected AsynImgLoader                  imgLoader;
    ArrayList<UploadInfo> infos;
    protected UploadFailAlertDialog$OnDeleteListener deleteListener;

    private Context context;
    UploadFailAlertDialog owner;

    public void setInfos(ArrayList<UploadInfo> infos)
    {
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so no rows are requested.
        return infos != null?infos.size():0;
    }

    @Override
    public Object getItem(int position) {
        return infos != null?infos.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // convertView is reused when given; a new ThumbItem is initialized before its first use.
        if (view == null)
        {
            ThumbItem item = new ThumbItem(parent.getContext());
            view = item;
            item.init();
        }

        ThumbItem item = (ThumbItem)view;
        // the tag is the upload id the loaded thumbnail is looked up by, so a recycled view gets its new one
        item.setTag(infos.get(position).uploadId);
        // A fresh listener on each bind keeps the captured position in step with a recycled view's
        // new row.
        item.deleteButton.setOnClickListener(new UploadFailAlertDialog$GridAdapter$1(this, position));
        Bitmap bmp = imgLoader.getBitmap(infos.get(position).uploadId, true);
        // owner must be set, since its logTag labels these log lines.
        PLog.log(owner.logTag, "datas.get(position).m_id = " + infos.get(position).uploadId);
        // With no bitmap yet, a load is requested and null is still set below, so a recycled cell
        // drops its old row's image.
        if(bmp == null) {
            PLog.log(owner.logTag, "bmp == null datas.get(position).m_path = " + infos.get(position).localPath);
            imgLoader.load(infos.get(position).uploadId, infos.get(position).localPath);
        }
        else
        {
            PLog.log(owner.logTag, "bmp != null");
        }

        item.imageView.setImageBitmap(bmp);
        return view;
    }
}
