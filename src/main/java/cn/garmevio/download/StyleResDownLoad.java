/*
 * Downloads a style template's resource archive off the main thread, unpacks it and points the
 * template at the info JSON found inside. The constructor starts an AsyncTask at once:
 * onPreExecute reports start, doInBackground runs the static downloadStyleRes, and onPostExecute
 * reports success or failure to the current callback. downloadStyleRes first makes sure any font
 * the style needs is available, then downloads, unzips, parses and saves the template, setting its
 * download flags either way.
 */
package cn.garmevio.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;

public class StyleResDownLoad {
    /**
     * May be null; every notification checks for null, so a download with no listener runs
     * silently.
     */
    private DownCallback callback;
    private static String logTag = "StyleResDownLoad";
    private TemplatePreview templatePreview = null;
    private Context context;
    /**
     * All fields are assigned before execute, because doInBackground reads the outer context
     * field.
     */
    public StyleResDownLoad(Context context, TemplatePreview templatePreview,
                            DownCallback stateChangeListener) {
        this.templatePreview = templatePreview;
        this.callback = stateChangeListener;
        this.context = context;
        DownloadRes downloadRes = new DownloadRes();
        downloadRes.execute(this.templatePreview);
    }

    /**
     * Swapping the listener while the task runs sends the remaining success or failure
     * notification to the new one; passing null silences it.
     */
    public void setCallback(DownCallback callback) {
        this.callback = null;
        this.callback = callback;
    }

    public class DownloadRes extends AsyncTask<TemplatePreview, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null)
                callback.onStart();
        }

        @Override
        protected Boolean doInBackground(TemplatePreview... templatePreviews) {
            // Only the first argument is used; the constructor always passes exactly one template.
            TemplatePreview templatePreview = templatePreviews[0];
            return downloadStyleRes(context, templatePreview);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            notifyResult(b);
        }

        /**
         * Unboxes b without a null check; doInBackground returns the boolean from
         * downloadStyleRes, so it is never null here.
         */
        protected void notifyResult(Boolean b) {
            super.onPostExecute(b);
            if (callback != null)
                if (b)
                    callback.onSuccess();
                else
                    callback.onFailure();
        }
    }

    @SuppressLint("UseSparseArrays")
    public static boolean downloadStyleRes(Context context, TemplatePreview templatePreview) {
        if (templatePreview == null) {
            return false;
        }
        // If a required font cannot be found or downloaded, the style is not fetched and its flags
        // are left as they were.
        if (!ensureFontsDownloaded(templatePreview)) {
            return false;
        }
        if (templatePreview.getRes_arr() == null ||
                templatePreview.getRes_arr().size() <= 0 ||
                templatePreview.getRes_arr().get(0).getInfo() == null) {
            return false;
        }

        // Before success the first resource's info holds the download URL; on success it is
        // overwritten with the local JSON path.
        String downloadUrl = templatePreview.getRes_arr().get(0).getInfo();
        String destFileName = templatePreview.getFile_tracking_id() + ".zip";
        // The theme value indexes Constant.appDataPaths, so it must be within that array's bounds;
        // for tracking id "abc" the archive lands at that path plus abc/abc.zip.
        templatePreview.setStyleJsonPath(FileUtils.getSdCardPath() + Constant.appDataPaths[templatePreview.getTheme()] + templatePreview.getFile_tracking_id() + File.separator);
        // Removes any earlier copy of the archive before downloading it again.
        FileUtils.deleteByPath(templatePreview.getStyleJsonPath() + destFileName);
        if (DownloadUtils.downloadWithRetryFromBase(downloadUrl, templatePreview.getStyleJsonPath(), destFileName, "http://cdn.example", 4)) {
            // resource keys 0..6, all with empty paths
            HashMap<Integer, Object> nullHashMap = new HashMap<>();
            nullHashMap.put(0, "");
            nullHashMap.put(1, "");
            nullHashMap.put(2, "");
            nullHashMap.put(3, "");
            nullHashMap.put(4, "");
            nullHashMap.put(5, "");
            nullHashMap.put(6, "");
            // Extracts into the same folder as the archive, passing the map of seven empty entries
            // as it stands.
            ZipUtils.unzip(templatePreview.getStyleJsonPath() + destFileName, templatePreview.getStyleJsonPath(), nullHashMap, true, cn.garmevio.http.okhttpdownload.core.DownLoaderTask.unzipListener);
            // Takes a child whose name contains ".json"; if none is found the method returns false
            // before any flags change.
            String path = FileUtils.findChildNameContaining(templatePreview.getStyleJsonPath(), ".json");// info json文件查找
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            PLog.getTree(logTag).d("info-- " + path + " \n");
            if (templatePreview.getRes_arr() != null && templatePreview.getRes_arr().size() > 0) {
                templatePreview.getRes_arr().get(0).setInfo(path);
            }
            // Types -1 and -2 keep their order; any other type gets the current time, so newly
            // downloaded styles carry the latest order value.
            if (templatePreview.getType() != -1 && templatePreview.getType() != -2) {
                templatePreview.setOrder(System.currentTimeMillis());
            }
            templatePreview.setNeedDown(false);
            templatePreview.setDownedSuccess(true);
            templatePreview.setIsNewMustTip(false);
            // Parsing uses the static MainActivity.activity, not the context passed in.
            templatePreview.styleBean = ParseJsonUtils.parseStyleJson(MainActivity.activity, templatePreview);
            templatePreview.mStyleResDownLoad = null;
            // Drafts are updated in memory only, never written back to storage.
            if (templatePreview.draft == null) {
                TemplatePreviewUtils.updatePreview(templatePreview);
                TemplatePreviewDatas.updatePreview(context, templatePreview);
            }
            return true;
        } else {
            PLog.getTree(logTag).d("下载失败");
            // Marks the template as still needing download so a later attempt can retry it.
            templatePreview.setNeedDown(true);
            templatePreview.setDownedSuccess(false);
            templatePreview.setIsNewMustTip(false);
            templatePreview.mStyleResDownLoad = null;
            return false;
        }
    }

    /**
     * Returns true when no font id is set or the font is already downloaded, false when the id
     * names no known font preview, otherwise the result of the font download.
     */
    private static boolean ensureFontsDownloaded(TemplatePreview styleTemplate) {
        boolean result = true;
        if (styleTemplate.getNeedFontId() != null && !styleTemplate.getNeedFontId().trim().isEmpty()) {
            PLog.getTree(logTag).d("templatePreview.getNeedFontId() = " + styleTemplate.getNeedFontId());
            TemplatePreview fontPreview = TemplatePreviewUtils.findFontPreviewByTrackingId(styleTemplate.getNeedFontId());
            if (fontPreview != null) {
                if (fontPreview.getNeedDown()) {
                    result = FontsResDonLoad.download(fontPreview);
                }
            } else {
                result = false;
            }
        }
        return result;
    }
}
