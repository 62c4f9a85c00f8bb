/*
 * Shows the unlocked pages of AllPageBeans.current as a three-column grid whose tiles can be
 * long-pressed and dragged into a new order. The constructors only build the header and the grid,
 * so refreshPages must run before the grid has data. The back button puts the list read by
 * refreshPages back into AllPageBeans.current. The confirm button writes the dragged order into
 * that shared page list, rebuilds DraftBoxDatas.drafts in the same order, saves the drafts and
 * leaves the page. A statistics page starts in initViews and ends in onClose.
 */
package cn.garmevio.orderTempletPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.ui.dragGridView.DragGridView;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.RelativeLayoutX;

import java.util.ArrayList;

/**
 * 重新排序界面
 */

public class OrderGridviewPage extends RelativeLayout implements IPage {

    /**
     * The list AllPageBeans.current.pages held when refreshPages last ran; the back button puts it
     * back.
     */
    private ArrayList<OnePageBean> pageList;//自有数据源

    /**
     * Unlocked pages only; the adapter reorders this list in place, and the confirm button appends
     * it after the locked pages.
     */
    private ArrayList<OnePageBean> visiblePages;//展示的数据源

    private OrderGridAdapter gridAdapter;//适配器

    private DragGridView gridView;//拖动使用的控件

    private int headerHeight = Utils.getRealPixel(74);//标题栏高度

    private int sideMargin = Utils.getRealPixel(40);//横边距

    private int gridTopMargin = Utils.getRealPixel(20);//gridview距离顶部距离（标题栏以下）

    private int verticalSpacing = Utils.getRealPixel(40);//垂直间距

    private int gridSpacing = Utils.getRealPixel(40);//水平间距

    private RelativeLayoutX headerLayout;//标题栏布局

    private ImageView backButton;//标题栏返回按钮

    private TextView titleText;//标题文本

    private ImageView confirmButton;//确认按钮


    public OrderGridviewPage(Context context) {
        super(context);
        initViews();
    }

    public OrderGridviewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OrderGridviewPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called by every constructor, so each instance starts a statistics page here, which onClose
     * ends.
     */
    public void initViews() {
        //调序界面的开始页面
        ThirdStatistics.startPage(getContext(), "内页排序界面");
        //背景
        setBackgroundResource(R.drawable.app_bg);

        //标题栏
        RelativeLayout.LayoutParams headerLayParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerLayParam.addRule(ALIGN_PARENT_TOP);

        headerLayout = new RelativeLayoutX(getContext());
        // The grid refers to this id through RelativeLayout.BELOW to sit under the header.
        headerLayout.setId(1);//设置id，便于后面的引用
        addView(headerLayout, headerLayParam);

        //标题栏返回按钮
        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.music_list_back);
        RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsBack.addRule(ALIGN_PARENT_LEFT);
        paramsBack.addRule(CENTER_VERTICAL);
        paramsBack.leftMargin = Utils.getRealPixel(10);
        backButton.setLayoutParams(paramsBack);
        backButton.setOnClickListener(clickListener);

        headerLayout.addView(backButton);

        //标题文本
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setTextColor(0xffffffff);
        titleText.setText("长按拖动排序");
        titleText.setLayoutParams(titleParams);

        headerLayout.addView(titleText, titleParams);

        RelativeLayout.LayoutParams paramsConfirm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsConfirm.addRule(ALIGN_PARENT_RIGHT);
        paramsConfirm.rightMargin = Utils.getRealPixel(10);
        paramsConfirm.addRule(CENTER_VERTICAL);

        confirmButton = new ImageView(getContext());
        confirmButton.setImageResource(R.drawable.music_list_ok);
        confirmButton.setId(101);//设置id便于后面的引用
        confirmButton.setLayoutParams(paramsConfirm);
        confirmButton.setOnClickListener(clickListener);

        headerLayout.addView(confirmButton);

        //拖动体
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridParams.addRule(RelativeLayout.BELOW, 1);//设置在标题栏下方
        gridParams.topMargin = gridTopMargin;
        // The same sideMargin and gridSpacing, with 3 columns, are passed to OrderGridAdapter, so
        // the width it computes for each image matches a grid column.
        gridParams.leftMargin = sideMargin;
        gridParams.rightMargin = sideMargin;

        gridView = new DragGridView(getContext());
        //取消点击的背景色
        gridView.setSelector(new ColorDrawable(0));
        //取消回弹效果
        gridView.setOverScrollMode(OVER_SCROLL_NEVER);
        //不显示滚动条
        gridView.setVerticalScrollBarEnabled(false);
        //取消垂直边缘的渐变
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setHorizontalSpacing(gridSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setOnLongListener(longPressListener);
        // Must match the column count given to the adapter in refreshPages, which divides the free
        // width by 3.
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(itemClickListener);

        addView(gridView, gridParams);
    }

    /**
     * 刷新数据
     */
    public void refreshPages() {
        // When the page list is null, the grid, its adapter and both lists are left unchanged.
        ArrayList<OnePageBean> pages = AllPageBeans.current.pages;

        if (pages != null) {
            this.pageList = pages;

            //复制一份页面数据
            visiblePages = h5Utils.cloneBeanList(pages);

            //把数据中isLocked的页去除
            int len = visiblePages.size();
            // After a removal the next page shifts into index i, so i and len step back to check
            // it again. With [locked, locked, unlocked], i stays 0 for two removals and only the
            // unlocked page remains.
            for (int i = 0; i < len; i++) {
                if (visiblePages.get(i).isLocked){
                    visiblePages.remove(i);
                    len--;
                    i--;
                }
            }

            // A new adapter is made on each refresh and wraps visiblePages, so drags reorder
            // visiblePages directly.
            gridAdapter = new OrderGridAdapter(getContext(), visiblePages, 3, sideMargin, gridSpacing);
            //绑定适配器
            gridView.setAdapter(gridAdapter);

            gridAdapter.notifyDataSetChanged();//更新界面
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回按钮
            if (v == backButton){
                // Leaves without writing the dragged order and sets the shared page list back to
                // the one read by refreshPages.
                AllPageBeans.current.pages = pageList;
                MainActivity.activity.onBackPressed();
            }

            //确认按钮
            if (v == confirmButton){
                TongJi.SensorsData.trackClick(R.string.编辑页_更换顺序_更换顺序_点击勾完成编辑,getContext());
                // A confirm press does nothing while getCurrentDragState returns true.
                if (!gridView.getCurrentDragState()) {
                    //只保留isLocked的页，其余页按排序后的顺序追加
                    int len = AllPageBeans.current.pages.size();
                    // Removes every unlocked page, stepping back after each removal as in
                    // refreshPages, so only locked pages remain in their old relative order; for
                    // example, [A locked, B, C] becomes [A].
                    for (int i = 0; i < len; i++) {
                        if (!AllPageBeans.current.pages.get(i).isLocked) {
                            AllPageBeans.current.pages.remove(i);
                            i--;
                            len--;
                        }
                    }

                    // Appends the dragged order after the locked pages. With visiblePages [C, B]
                    // the result is [A, C, B], so locked pages come first whatever their earlier
                    // positions.
                    for (int i = 0; i < visiblePages.size(); i++) {
                        AllPageBeans.current.pages.add(visiblePages.get(i));
                    }

                    //按新的页面顺序重排草稿文件夹
                    ArrayList folderS = new ArrayList<>();
                    // The drafts are rebuilt in page order by matching bgPath to the draft's folder
                    // name (jsonName). A draft that matches no page is left out, and one that
                    // matches several pages is added once per page.
                    for (int i = 0; i < AllPageBeans.current.pages.size(); i++){
                        for(int j = 0; j < DraftBoxDatas.drafts.size(); j++){
                            if(AllPageBeans.current.pages.get(i).bgPath.equals(DraftBoxDatas.drafts.get(j).jsonName)){
                                PLog.logVerbose("pluslsj", "对FolderName更改=>>" + AllPageBeans.current.pages.get(i).bgPath);
                                folderS.add(DraftBoxDatas.drafts.get(j));
                            }
                        }
                    }

                    // The shared draft list is replaced before the suit handling and saveAllDrafts
                    // below run.
                    DraftBoxDatas.drafts = folderS;
                    for (int i = 0; i < DraftBoxDatas.drafts.size(); i++){
                        PLog.logVerbose("pluslsj", "更改后的FolderName=>>" + DraftBoxDatas.drafts.get(i).jsonName);
                    }



                    //主题id以4开头的模板需要重新处理
                    if (AllSuits.suit != null && AllSuits.suit.themeId.substring(0, 1).equals("4")) {
                        h5SuitsUtils.applySuitByTemplate();
                        h5SuitsUtils.addIntervalAnimations();
                    }

                    //保存草稿
                    H5DraftBoxUtils.saveAllDrafts();

                    // Leaves the page only after saveAllDrafts has been called.
                    MainActivity.activity.onBackPressed();
                }
            }
        }
    };

    /**
     * Only records a statistics click when the grid reports a long press.
     */
    private DragGridView.onLongListener longPressListener = new DragGridView.onLongListener() {
        @Override
        public void onLongPress() {
            TongJi.SensorsData.trackClick(R.string.编辑页_更换顺序_更换顺序_拖动图片,getContext());
        }
    };

    /**
     * 以下都是接口中需要实现的方法
     */
    @Override
    public boolean onBack() {
        // Only records the back statistic and returns false; the lifecycle callbacks below also
        // return false and do nothing else.
        TongJi.SensorsData.trackClick(R.string.编辑页_更换顺序_返回,getContext());
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onActivityResult(int resultCode, int requestCode, Intent data) {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Ends the statistics page started in initViews.
     */
    @Override
    public void onClose() {
        //调序界面的结束页面
        ThirdStatistics.endPage(getContext(), "内页排序界面");

    }

    @Override
    public void onRestore() { }
}
