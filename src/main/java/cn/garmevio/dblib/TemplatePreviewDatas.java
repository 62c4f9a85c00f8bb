/*
 * Keeps a static in-memory map of visible TemplatePreview lists, keyed by page and type through
 * makeKey. loadAll fills it from TemplatePreviewUtils for pages 0 to 1 and types 0 to 7, then
 * parses each preview's style JSON into its styleBean. getPreviews and getStyleBeans read from the
 * map. updatePreview and removePreview move single previews in and out of the list chosen by
 * getCategory and the preview's theme. Only loadAll and parseAllStyles are synchronized; the other
 * methods read and change the same map and lists without locking.
 */
package cn.garmevio.dblib;

import android.content.Context;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplatePreviewDatas {
    private static HashMap<Integer, List<TemplatePreview>> previewMap = new HashMap<Integer, List<TemplatePreview>>();

    public synchronized static void loadAll(Context context){
        for (int pageIdx = 0; pageIdx < 2; ++pageIdx) {
            for (int typeIdx = 0; typeIdx < 8; ++typeIdx) {
                List<TemplatePreview> previewList = TemplatePreviewUtils.loadVisiblePreviews(pageIdx, typeIdx);
                // A null result is not stored, so that key stays absent and getPreviews returns
                // null for it.
                if (previewList != null) {
                    int key = makeKey(pageIdx, typeIdx);
                    previewMap.put(key, previewList);
                }
            }
        }
        parseAllStyles(context);
    }

    public static int makeKey(int pageIdx, int typeIdx){
        // Page 1 with type 3 gives key 13; keys stay distinct only while typeIdx is between 0 and
        // 9.
        return pageIdx * 10 + typeIdx;
    }

    public synchronized static void parseAllStyles(Context context){
        for (int pageIdx = 0; pageIdx < 2; ++pageIdx) {
            for (int typeIdx = 0; typeIdx < 8; ++typeIdx) {
                int key = makeKey(pageIdx, typeIdx);
                // A key absent from the map gives null here, and parseStyles ignores a null list.
                List<TemplatePreview> templatePreviews = previewMap.get(key);
                //解析
                parseStyles(context, templatePreviews);
            }
        }
    }

    public static void parseStyles(Context context, List<TemplatePreview> templatePreviews){
        // The null check sits in the loop condition, so a null list runs no iterations. Null
        // entries are skipped, and each parsed StyleBean, even a null one, replaces the preview's
        // previous bean.
        for (int i = 0; templatePreviews != null && i < templatePreviews.size(); i++) {
            TemplatePreview templatePreview = templatePreviews.get(i);
            if (templatePreview != null) {
                StyleBean styleBean = ParseJsonUtils.parseStyleJson(context, templatePreview);
                templatePreview.styleBean = styleBean;
            }
        }
    }

    public static List<TemplatePreview> getPreviews(int pageIdx, int typeIdx){
        int key = makeKey(pageIdx, typeIdx);
        return previewMap.get(key);
    }

    public static List<cn.garmevio.jsonBean.StyleBean> getStyleBeans(int pageIdx, int typeIdx, int photoCount) {
        int key = makeKey(pageIdx, typeIdx);
        List<cn.garmevio.jsonBean.StyleBean> styleBeans = new ArrayList<cn.garmevio.jsonBean.StyleBean>();
        List<TemplatePreview> templatePreviews = previewMap.get(key);
        if (templatePreviews != null && templatePreviews.size() > 0) {
            for (TemplatePreview templatePreview : templatePreviews) {
                List<res_arr> res_arrList = templatePreview.getRes_arr();

                if (res_arrList == null || res_arrList.size() <= 0)
                    continue;
                // Each preview is tested only against its first res_arr entry. photoCount must lie
                // within minPicNum and maxPicNum inclusive, so with 1 and 4 a count of 4 passes
                // and a count of 5 is skipped.
                res_arr res_arr = res_arrList.get(0);

                if (res_arr == null
                        || photoCount < res_arr.getMinPicNum()
                        || photoCount > res_arr.getMaxPicNum())
                    continue;

                cn.garmevio.jsonBean.StyleBean styleBean;
                // Previews that still need downloading get an empty StyleBean. Others use the
                // cached styleBean or parse one now with MainActivity.activity as context, without
                // storing that result on the preview. Null beans are dropped.
                if (templatePreview.getNeedDown()) {
                    styleBean = new cn.garmevio.jsonBean.StyleBean();
                } else {
                    styleBean = templatePreview.styleBean;
                    if (styleBean == null) {
                        styleBean = ParseJsonUtils.parseStyleJson(MainActivity.activity, templatePreview);
                    }
                }

                if (styleBean != null) {
                    styleBean.templatePreview = templatePreview;
                    styleBeans.add(styleBean);
                }
            }
        }
        return styleBeans;
    }

    /**
     * A preview that needs no download, or needs one and has type -1 or -2, gives 1; any other
     * preview that needs a download gives 3. The result serves as the page index in makeKey, so
     * category 3 lists reach the map only through reloadPreviews.
     */
    public static int getCategory(TemplatePreview templatePreview) {
        if (templatePreview.getNeedDown()) {
            if (isShareTemplatePreview(templatePreview)) {
                return 1;
            } else {
                return 3;
            }
        } else {
            return 1;
        }
    }

    public static void updatePreview(Context context, TemplatePreview preview) {
        if (preview == null || preview.getIsHide())
            return;
        // First removes the preview from the first list that holds it, matched by equals or by
        // tracking id, so a moved preview does not stay in its old list.
        for (Map.Entry<Integer, List<TemplatePreview>> entry : TemplatePreviewDatas.previewMap.entrySet()) {
            List<TemplatePreview> templatePreviews = entry.getValue();
            TemplatePreview matchingPreview = findMatchingPreview(preview, templatePreviews);
            if (matchingPreview != null) {
                logPreviews(templatePreviews, "移除之前 ");
                templatePreviews.remove(matchingPreview);
                logPreviews(templatePreviews, "移除之后 ");
                break;
            }
        }

        int category = getCategory(preview);
        int type = preview.getTheme();
        boolean isVertical = preview.isVetical();

        // An absent or empty target list is reloaded from TemplatePreviewUtils and parsed instead
        // of receiving the preview. Otherwise the preview is appended and the list is re-sorted by
        // descending order.
        int key = makeKey(category, type);
        List<TemplatePreview> templatePreviews = previewMap.get(key);
        if (templatePreviews == null || templatePreviews.size() <= 0) {
            reloadPreviews(category, type);
            templatePreviews = previewMap.get(key);

            //解析
            TemplatePreviewDatas.parseStyles(context, templatePreviews);

            logPreviews(templatePreviews, "从数据库中查询 ");
        }else{
            if (templatePreviews == null || templatePreviews.size() <= 0)
                return;
            logPreviews(templatePreviews, "添加之前 ");
            templatePreviews.add(preview);
            logPreviews(templatePreviews, "添加之后 ");
            // 重新排序
            Collections.sort(templatePreviews, new SortTemplatePreviewByOrder());

        }
    }

    public static void reloadPreviews(int category, int type){
        // A null result leaves any existing list for that key unchanged.
        List<TemplatePreview> allTemplates = TemplatePreviewUtils.loadVisiblePreviews(category, type);
        if (allTemplates != null) {
            int key = makeKey(category, type);

            if (previewMap == null)
                previewMap = new HashMap<Integer, List<TemplatePreview>>();
            previewMap.put(key, allTemplates);
        }
    }

    public static TemplatePreview findMatchingPreview(TemplatePreview preview, List<TemplatePreview> templatePreviews){
        if (preview == null || templatePreviews == null)
            return null;
        // Tries the list's equals match first and then falls back to comparing file tracking ids.
        // It returns the list's own element so that remove takes that exact object.
        if(templatePreviews.contains(preview))
            return preview;
        for(int i = 0; i < templatePreviews.size(); i++){
            String trackingId = templatePreviews.get(i).getFile_tracking_id();
            if(trackingId.equals(preview.getFile_tracking_id()))
                return templatePreviews.get(i);
        }
        return null;
    }

    public static void logPreviews(List<TemplatePreview> templatePreviews, String head){
        String nullLog = head + " templatePreviews==null ";
        String log = "";
        if (templatePreviews != null) {
            log = head + "size = " + templatePreviews.size();
            for (int i = 0; i < templatePreviews.size(); i++) {
                TemplatePreview preview = templatePreviews.get(i);
                log += " ," + preview.getFile_tracking_id();
            }
        }
    }

    public static void removePreview(TemplatePreview preview) {
        // Unlike updatePreview, this searches only the list for the preview's current category and
        // theme, so a preview stored under another key is not removed.
        if (preview == null || preview.getIsHide())
            return;
        int category = getCategory(preview);
        int type = preview.getTheme();
        int key = makeKey(category, type);
        List<TemplatePreview> templatePreviews = previewMap.get(key);
        if (templatePreviews != null) {
            if(templatePreviews.contains(preview))
                templatePreviews.remove(preview);
        }
    }

    private static boolean isShareTemplatePreview(TemplatePreview templatePreview) {
        if (templatePreview.getNeedDown()) {
            if (templatePreview.getType().intValue() == -1 || templatePreview.getType().intValue() == -2) {
                return true;
            }
            return false;
        }
        return true;
    }

    static class SortTemplatePreviewByOrder implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByOrder((TemplatePreview) o1, (TemplatePreview) o2);
        }

        public int compareByOrder(TemplatePreview preview1, TemplatePreview preview2) {
            // A larger order sorts first, so orders 2, 5, 3 become 5, 3, 2.
            if (preview1.getOrder() < preview2.getOrder()) {
                return 1;
            } else if (preview1.getOrder() > preview2.getOrder())
                return -1;
            else
                return 0;
        }
    }
}
