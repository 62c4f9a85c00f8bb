/*
 * Supplies the tiles of a draggable page grid, where each position shows the background image of
 * one OnePageBean from the list given to the constructor. getView loads that image and rescales it
 * to the column width computed once in the constructor. reorderItems moves an entry within that
 * same list, so the caller sees the new order. setHideItem marks one position that getView then
 * draws invisible while it is being dragged.
 */
package cn.garmevio.orderTempletPage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.dragGridView.DragGridBaseAdapter;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 *  调序界面的适配器
 */

public class OrderGridAdapter extends DragGridBaseAdapter {
    private Context context;//上下文

    private AssetManager assets;//是从assets目录底下读取资源文件

    private int itemWidth;//图片的宽度

    /**
     * -1 matches no position, so no tile is hidden until setHideItem is called.
     */
    private int hiddenPosition = -1;//该字段用来保存下拖动中item的位置

    private ArrayList<OnePageBean> pages;//传过来的数据源


    /**
     *
     * @param context 上下文
     * @param pageList 传过来的数据源
     * @param columnsNum 列数
     * @param pageLeftAndRightMargin 左右边距
     * @param pageHorizontalSpacing 水平间距
     */
    public OrderGridAdapter(Context context, ArrayList<OnePageBean> pageList, int columnsNum, int pageLeftAndRightMargin, int pageHorizontalSpacing) {
        super();
        this.context = context;

        assets = context.getAssets();

        // With a null list, pages stays null and getCount reports 0.
        if (pageList != null) {
            this.pages = pageList;
        }
        //item宽度：屏幕宽度减去左右边距和（列数-1）个水平间距，再按列数平分
        this.itemWidth = (ShareData.screenWidth - pageLeftAndRightMargin * 2 - pageHorizontalSpacing * (columnsNum - 1)) / columnsNum;

    }
    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //得到当前位置的item
        OnePageBean onePageBean = pages.get(position);
        ImageView imageView = null;
        // A view is built only when none is recycled; a recycled one is made visible again because
        // it may have been the hidden dragged tile.
        if (convertView == null) {
            imageView = new ImageView(context);

            //设置ImageView显示图片的方式
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }else{
            //item出现
            convertView.setVisibility(View.VISIBLE);

            imageView = (ImageView)convertView;
        }

        String url = onePageBean.bgNetPath;

        try {
            // Decodes at one third of the screen width, with height computed in integer math; for
            // a 1080 px screen the target is 360 by 640.
            Bitmap bitmap = h5Utils.decodeScaledBitmap(url, ShareData.screenWidth / 3, ShareData.screenWidth / 3 * 1334 / 750);

            if(bitmap != null && !bitmap.isRecycled()){
                //缩放比率
                Matrix matrix = new Matrix();
                // Scales the bitmap so its width equals itemWidth, keeping the aspect ratio. For
                // example, a 1080 px screen with margins 40, spacing 40 and 3 columns gives
                // (1080-80-80)/3 = 306, so a 360 px wide bitmap gets scale 0.85.
                float scale = (float)this.itemWidth / bitmap.getWidth();
                matrix.setScale(scale, scale);

                Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                imageView.setImageBitmap(resultBitmap);
                PLog.logVerbose("666666", "设置图片=>" + url);
            }


        } catch (Exception e) {
            // Any failure while decoding or scaling leaves the tile empty rather than showing a
            // recycled view's old image.
            imageView.setImageDrawable(null);
            PLog.logVerbose("666666", "读取出错=>" + url);
        }
        // The dragged tile keeps its slot in the layout but is not drawn.
        if (position == hiddenPosition){
            imageView.setVisibility(View.INVISIBLE);
        }
        return imageView;
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Moves the entry at fromPosition to toPosition by swapping adjacent neighbours, so the
     * entries in between shift one step. For example, [A,B,C,D,E] from 1 to 3 gives [A,C,D,B,E];
     * equal positions change nothing.
     */
    @Override
    public void reorderItems(int fromPosition, int toPosition) {
        OnePageBean animationTypeItem = pages.get(fromPosition);//获取移动当前item

        //源位置在前，目标位置在后，进行平移操作
        if (fromPosition < toPosition){
            for (int i = fromPosition; i < toPosition; i++){
                Collections.swap(pages,i,i + 1);//依次将源位置和目标位置的数据进行交换
            }
        } else if (fromPosition > toPosition){
            for (int i = fromPosition; i > toPosition; i--){
                Collections.swap(pages,i,i - 1);//依次将源位置和目标位置的数据进行交换
            }
        }

    }

    //该方法用来设置下拖动中的item
    @Override
    public void setHideItem(int hiddenPosition) {
        // Redraws after storing the position so getView applies it; passing -1 clears it.
        this.hiddenPosition = hiddenPosition;

        notifyDataSetChanged();
    }

    private int spareIndex = 0;
    private int spareCount = 0;
    /**
     * Reports no position as a spare item.
     */
    @Override
    public boolean isSpareItem(int nextPosition)
    {
        return false;
    }
}
