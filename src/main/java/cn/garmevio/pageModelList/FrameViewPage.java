/*
 * Shows one page of template thumbnails in a two-column RefreshGridView fed by an ImageAdapter.
 * setListItemInfo resets the lists and the icon height type for the mode. It then calls loadData,
 * which builds ThumbInfo rows from previews or StyleBeans depending on styleId and may insert an
 * empty placeholder row. refreshAdapter then hands the rows to the adapter and scrolls to
 * selection. In page-open mode the scroll listener keeps selection and offset current, and release
 * writes them into the page arguments and Configure before tearing the grid down.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.gridview.RefreshGridView;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.StyleBean;

import java.util.ArrayList;
import java.util.List;

// 包含一个GridView（或以后会变动的内容）用于显示图片列表
public class FrameViewPage extends FrameLayout {
    public ImageAdapter adapter;
    public RefreshGridView refreshGridView;
    /**
     * Rows handed to the adapter, rebuilt by loadData; an entry with null data is the placeholder.
     */
    private ArrayList<ThumbInfo> thumbInfos = new ArrayList<>();
    private List<TemplatePreview> previews = new ArrayList<>();
    private int styleId = 0;
    private int mode;
    private Context context;
    private ThumbItem.Listener listener = null;
    private int itemType = 0;
    private boolean firstTab = true;
    private boolean pageOpenMode = false;
    /**
     * First visible grid position and the pixel offset into it. Both are written by the scroll
     * listener in page-open mode and by the focus search, and read by refreshAdapter and release.
     */
    private int selection = 0;
    int offset = 0;

    /**
     * Index of the inserted empty placeholder, or -1 when loadData added none.
     */
    private int placeholderIndex = -1;
    /**
     * When non-null, loadData moves selection to the row whose preview equals it.
     */
    private TemplatePreview focusPreview;
    private int position = -1;

    public FrameViewPage(Context context, int mode, int styleId, ThumbItem.Listener listener) {
        super(context);
        this.mode = mode;
        this.context = context;
        this.styleId = styleId;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        refreshGridView = new RefreshGridView(context);
        refreshGridView.getGridView().setVerticalFadingEdgeEnabled(false);
        refreshGridView.getGridView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshGridView.getGridView().setVerticalScrollBarEnabled(false);
        refreshGridView.getGridView().setNumColumns(2);
        refreshGridView.getGridView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll position is tracked only in page-open mode, and only when the scroll
                // state changes. offset is how far the first visible child sits above the grid
                // top, e.g. a top of -40 gives 40.
                if (pageOpenMode) {
                    selection = refreshGridView.getGridView().getFirstVisiblePosition();
                    View v = refreshGridView.getGridView().getChildAt(0);
                    if (v != null) {
                        offset = -v.getTop();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The height type set here is replaced per mode whenever setListItemInfo runs.
        if (mode == 3)
            refreshGridView.setIconHeightType(0);
        this.adapter = new ImageAdapter(context, mode, refreshGridView, styleId, listener);
        refreshGridView.setAdapter(adapter);
        refreshGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(refreshGridView, flParams);
    }

    public void setPageOpenMode(boolean pageOpenMode) {
        this.pageOpenMode = pageOpenMode;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setListItemInfo(int itemType) {
        // position must be set through setPosition before this call, or the adapter receives -1.
        adapter.setPageMode(position);
        // Lists are emptied before loading, so the styleId path, which may leave thumbInfos
        // untouched when no beans are found, cannot show the previous category's rows.
        thumbInfos.clear();
        adapter.notifyDataSetChanged();
        previews.clear();
        this.itemType = itemType;
        // Mode 1 uses icon height type 1, so a grid's last row can be dragged above the bottom band.
        if (mode == 1) {
            refreshGridView.setIconHeightType(1);
        } else {
            refreshGridView.setIconHeightType(0);
        }
        loadData();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void loadData() {
        TemplatePreview preview = null;
        boolean result = false;
        placeholderIndex = -1;
        // Without a style, previews for itemType 0 to 7 come from the cached data first and fall
        // back to a load when that is null or empty; other itemTypes keep previews as it was.
        if (styleId <= 0) {
            if (itemType >= 0 && itemType < 8) {
                previews = TemplatePreviewDatas.getPreviews(mode, itemType);
                if (previews == null || previews.size() <= 0) {
                    previews = TemplatePreviewUtils.loadVisiblePreviews(mode, itemType);
                }
            }
            if (previews != null) {
                thumbInfos.clear();
                for (TemplatePreview p : previews) {
                    ThumbInfo thumbInfo = new ThumbInfo();
                    thumbInfo.data = p;
                    thumbInfo.uniqueId = p.getHeight();
                    thumbInfos.add(thumbInfo);
                }
            }
            // result is set whether or not any previews were found; it only gates the placeholder
            // below.
            result = true;
        } else {
            // With a style, cached StyleBeans are used; otherwise previews are loaded by picture
            // count and converted.
            List<StyleBean> beanList = TemplatePreviewDatas.getStyleBeans(mode, itemType, styleId);
            if (beanList == null || beanList.size() <= 0) {
                previews = TemplatePreviewUtils.loadPreviewsByPicNum(mode, itemType, styleId);
                beanList = ModelListPage.convertToStyleBeans(previews);
            }
            if (beanList != null) {
                result = true;
                thumbInfos.clear();
                for (StyleBean bean : beanList) {
                    preview = bean.templatePreview;
                    ThumbInfo thumbInfo = new ThumbInfo();
                    thumbInfo.data = bean;
                    thumbInfo.uniqueId = preview.getHeight();
                    thumbInfos.add(thumbInfo);
                }
            }
            // When no beans came back, result is recomputed from the converted previews and then
            // from filterPreviewsByPicNum, but nothing is added to thumbInfos here.
            if (beanList == null || beanList.size() == 0) {
                List<StyleBean> beanList2 = ModelListPage.convertToStyleBeans(previews);
                if (beanList2 != null && beanList2.size() != 0) {
                    result = true;
                } else {
                    result = false;
                }

                if (result == false) {
                    List<TemplatePreview> list = TemplatePreviewUtils.filterPreviewsByPicNum(itemType, styleId);
                    if (list != null) {
                        if (list.size() > 0)
                            result = true;
                        else
                            result = false;
                    } else {
                        result = false;
                    }
                }
            }
        }

        // 在第一个类型不为 -1/-2 的模板前插入一个空的占位项
        if (result && thumbInfos != null && mode == 1 && firstTab && itemType != 8) {
            TemplatePreview itemPreview;
            int i = 0;
            for (i = 0; i < thumbInfos.size(); i++) {
                if (thumbInfos.get(i).data instanceof TemplatePreview) {
                    itemPreview = (TemplatePreview) thumbInfos.get(i).data;
                } else if (thumbInfos.get(i).data instanceof StyleBean) {
                    itemPreview = ((StyleBean) thumbInfos.get(i).data).templatePreview;
                } else {
                    itemPreview = null;
                }
                if (itemPreview != null && itemPreview.getType().intValue() != -1 && itemPreview.getType().intValue() != -2) {
                    break;
                }
            }
            ThumbInfo thumbInfo = new ThumbInfo();
            thumbInfo.data = null;
            thumbInfos.add(i, thumbInfo);
            placeholderIndex = i;
        }

        // The match index counts the placeholder, so it lines up with the adapter rows; offset is
        // reset to 0 so the position saved by release points at that row itself.
        if (focusPreview != null && thumbInfos != null) {
            for (int i = 0; i < thumbInfos.size(); i++) {
                TemplatePreview pre = null;
                ThumbInfo info = thumbInfos.get(i);
                if (info != null) {
                    if (info.data instanceof TemplatePreview) {
                        pre = (TemplatePreview) info.data;
                    } else if (info.data instanceof StyleBean) {
                        pre = ((StyleBean) info.data).templatePreview;
                    }
                }
                if (pre != null && focusPreview.equals(pre)) {
                    selection = i;
                    offset = 0;
                    break;
                }
            }
        }
        refreshAdapter(); // 刷新gridview-Item 内容
    }

    private void refreshAdapter() {
        adapter.setThumbs(thumbInfos, itemType);
        adapter.notifyDataSetChanged();
        // A zero or negative selection scrolls to the first row.
        if (selection > 0) {
            refreshGridView.getContentView().setSelection(selection);
        } else {
            refreshGridView.getContentView().setSelection(0);
        }
    }

    public void release() {
        // Page args 8 must be a 9-element array with int[] at 7 and 8. Slot 0 stores the first
        // tab's position and slot 1 the other's, mirrored into Configure and saved.
        if (pageOpenMode) {
            Object[] mode = MainActivity.activity.getPageArgs(8);
            if (mode != null && mode.length == 9) {
                int[] selections = (int[]) mode[7];
                int[] offsets = (int[]) mode[8];
                if (firstTab) {
                    selections[0] = selection;
                    offsets[0] = offset;
                    Configure.info.modelGridCurSelItem[0] = selection;
                    Configure.info.modelGridCurOffset[0] = offset;
                } else {
                    selections[1] = selection;
                    offsets[1] = offset;
                    Configure.info.modelGridCurSelItem[1] = selection;
                    Configure.info.modelGridCurOffset[1] = offset;
                }
                Configure.info.modelIsVertical = firstTab;
                Configure.saveConfig(context);
            } else {
                Toast.makeText(context, "onClose时数据出错", Toast.LENGTH_LONG).show();
            }
        }
        // After this the grid has no adapter, refresh listener or child views.
        if (this.adapter != null) {
            this.adapter.clear();
        }
        if (refreshGridView != null) {
            refreshGridView.setAdapter(null);
            refreshGridView.setOnRefreshListener(null);
            refreshGridView.removeAllViews();
        }
        if (thumbInfos != null) {
            thumbInfos.clear();
        }
        if (previews != null) {
            previews.clear();
        }
    }

    public void recycle() {
        if (adapter != null) {
            adapter.releaseThemeShow();
        }
    }

    /**
     * Unlike setListItemInfo, this reloads without clearing the lists or resetting the height
     * type, and only for mode 1 with itemType below 8.
     */
    public void updateUi() {
        PLog.logVerbose("updateui","FrameView != null updateUI()");
        if (mode == 1 && itemType < 8) {
            loadData();
        }
    }
}
