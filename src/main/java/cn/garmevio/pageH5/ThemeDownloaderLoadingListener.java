/*
 * Handles the end of a theme download. When a task succeeds, the listener first deletes what is at
 * the task's file path. It then uses the task's label as the theme id to find the theme. Each unit
 * of that theme whose suit is not yet loaded is parsed from a JSON file in the suits folder named
 * after the id, and a new-material integral action is recorded for it. The start, finish and
 * progress callbacks do nothing.
 */
package cn.garmevio.pageH5;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;
import cn.garmevio.suits.OneSuitsTheme;
import cn.garmevio.suits.SuitsThemeUnit;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 主题下载任务的监听器
 */

public class ThemeDownloaderLoadingListener extends DownloaderLoadingListener {
    /**
     * Tag name that selects the log tree for this listener's debug output.
     */
    private static String TAG = ThemeDownloaderLoadingListener.class.getSimpleName();

    private Context context;

    /**
     * The context is kept only so that a success callback can reach the integral manager.
     */
    public ThemeDownloaderLoadingListener(Context context) {
        this.context = context;
    }

    @Override
    public void onStart(DownloadingInfo downloadingInfo) {

    }

    /**
     * 下载任务完成
     *
     * @param downloadingInfo 下载任务信息
     */
    @Override
    public void onSuccess(DownloadingInfo downloadingInfo) {
        // The deletion happens before any parsing, and the unit JSON files are read from the suits
        // folder, not from this path.
        FileUtils.deleteFolderByPath(downloadingInfo.getFilePath());

        String id = downloadingInfo.getLabel();
        // An empty or null label skips all work, because no theme can be looked up without an id.
        if (!TextUtils.isEmpty(id)) {
            String themeFolderName = id;
            PLog.getTree(TAG).d("开始查找主题");
            OneSuitsTheme theme = h5SuitsUtils.findThemeById(id);
            if (theme != null) {
                // For example, the label "123" gives the folder storage path +
                // "/PocoJanePlus/appdata/suits/123", and each unit's JSON is that folder, a
                // separator and the unit's JSON name.
                String unzipOrderFolder = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeFolderName;

                if (null != theme.SuitsThemeUnitArray && theme.SuitsThemeUnitArray.size() > 0) {
                    for (int i = 0; i < theme.SuitsThemeUnitArray.size(); i++) {
                        SuitsThemeUnit unit = theme.SuitsThemeUnitArray.get(i);

                        String themeUnitJsonName = unit.getThemeUnitJsonName();

                        // 解析尚未加载的主题单元，并上报使用新素材
                        if (unit.suit == null) {
                            String themePath = unzipOrderFolder + File.separator + themeUnitJsonName;
                            String picDir = theme.getThemeDownPath();
                            // Cuts the download path at its last dot and adds a slash, so
                            // ".../abc.zip" becomes ".../abc/". The path must contain a dot for
                            // the substring to succeed.
                            picDir = picDir.substring(0, picDir.lastIndexOf(".")) + "/";
                            // Storing the result on the unit means a later success callback skips
                            // this unit. It is also why the reported theme id comes from
                            // unit.suit, which must be non-null here.
                            unit.suit = h5SuitsUtils.parseSuit(false, themePath, null, true, id, picDir);
                            PLog.logObject(unit.suit);
                            PLog.logObject(unit.suit);
                            UserIntegralManager.getInstance(context).incomeIntegral(
                                    UserIntegralManager.ActionId.UseNewMaterial,
                                    "janeplus", "JPSTheme", unit.suit.themeId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFinish(DownloadingInfo downloadingInfo) {

    }

    @Override
    public void onProgress(DownloadingInfo downloadingInfo, int progress, long downloadLength, long totalLength) {

    }
}
