/*
 * Turns JSON arrays into TemplatePreview lists with Gson from three sources: bundled template
 * asset files, one bundled font data file, and server responses for templates and fonts. The
 * download methods fetch into a temporary file and compare its text with the saved copy. Only when
 * the text differs and parses to a non-empty list do they save the config and move the temporary
 * file over the saved one. The downloads return null when the fetch fails or the text matches the
 * saved copy; otherwise they return the parsed list, which may be null or empty.
 */
package cn.garmevio.dblib;

import android.content.Context;
import android.os.Build;

import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GsonUtils {
    public static List<TemplatePreview> loadAssetTemplates(Context context) {
        Gson gson = new Gson();
        List<TemplatePreview> ret = new ArrayList<TemplatePreview>();
        // Reads the first eight paths of Constant.bundlePaths and joins their lists in that order.
        // A file that parses to null or to an empty list is skipped and does not end the loop.
        for (int i = 0; i < 8; ++i) {
            String path = Constant.bundlePaths[i];
            String json = AssertManagerUtils.readAssetText(context, path);
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                //sdk小于14时需要过滤开头的BOM字符
                if(null != json && json.startsWith("\ufeff"))
                    json = json.substring(1);
            }

            // The anonymous TypeToken subclass keeps the generic element type so that Gson builds
            // TemplatePreview objects. A null json string makes fromJson return null, which the
            // check below handles.
            List<TemplatePreview> arr = gson.fromJson(json, new TypeToken<List<TemplatePreview>>() {}.getType());

            if(arr == null || arr.size() <= 0)
                continue;

            ret.addAll(arr);
        }
        return ret;
    }

    public static List<TemplatePreview> loadAssetFonts(Context context) {
        Gson gson = new Gson();
        List<TemplatePreview> ret = new ArrayList<TemplatePreview>();
        String path = "Fonts/FontData.json";
        String json = AssertManagerUtils.readAssetText(context, path);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //sdk小于14时需要过滤开头的BOM字符
            if (null != json && json.startsWith("\ufeff"))
                json = json.substring(1);
        }

        List<TemplatePreview> arr = gson.fromJson(json, new TypeToken<List<TemplatePreview>>() {
        }.getType());

        // Returns an empty list, not null, when the font file has no entries.
        if (arr == null || arr.size() <= 0)
            return ret;

        ret.addAll(arr);
        return ret;
    }

    public static List<TemplatePreview> downloadTemplates(Context context) {
        // In debug mode a fixed version is sent in place of the installed app version.
        String version = Configure.isDebugMode() ? "88.8.8" /*高版本用于测试*/ : Utils.getAppVersion(context);
        // The random number appended as a query parameter makes each request URL different.
        String random = "&random="+Math.random();
        String url = cn.garmevio.apiManage.APIConfig.host("http://template-api.example") + "/jane_admin/material/app_api/template/android.php"+"?version="+version+random;
        String styleJson = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/newStyleJsonFile.json";
        String mJsonFile = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/tempStyleJsonFile.json";
        // Removes any temporary file left from an earlier run before downloading into the same
        // path.
        if (FileUtils.existsOnSdCard(mJsonFile)) {
            FileUtils.deleteFolderByPath(mJsonFile);
        }
        boolean isStyleUpdate = DownloadUtils.downloadWithRetry(url, mJsonFile, cn.garmevio.apiManage.APIConfig.host("http://download-referer.example"), 4);

        if(isStyleUpdate){
            String readStyleText = FileUtils.readTextFile(styleJson);
            String downStyleText = FileUtils.readTextFile(mJsonFile);

            // Null means no update: the downloaded text is missing or equal to the saved copy, and
            // neither file is changed.
            if(downStyleText == null || downStyleText.equals(readStyleText))
                return null;

            //字符串需要先解析成List对象
            Gson gson = new Gson();

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                //sdk小于14时需要过滤开头的BOM字符
                if (null != downStyleText && downStyleText.startsWith("\ufeff"))
                    downStyleText = downStyleText.substring(1);
            }
            List<TemplatePreview> arr = null;
            try {
                arr = gson.fromJson(downStyleText, new TypeToken<List<TemplatePreview>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(arr != null){
                for(TemplatePreview newPreview: arr){
                }
            }

            // A parse failure or an empty array returns null or the empty list. The saved copy
            // stays in place and the temporary file stays on disk.
            if(arr == null || arr.size() <= 0)
                return arr;

            // The update mark is cleared and saved before the files are swapped.
            Configure.info.styleUpdateMark = "";
            Configure.saveConfig(context);
            // The saved file is deleted first so the rename can take its path. The final delete
            // removes the temporary path, which is already gone if the rename succeeded.
            new File(styleJson).delete();//更新完再删除

            File newFile = new File(mJsonFile);
            File oldFile = new File(styleJson);
            newFile.renameTo(oldFile);
            new File(mJsonFile).delete();
            return arr;
        }
        return null;
    }

    public static List<TemplatePreview> downloadFonts(Context context) {
        // Follows the flow of downloadTemplates for the font data files, but here the config is
        // saved without clearing any mark.
        String version = Configure.isDebugMode() ? "11.0.0 "/*用于测试*/ : Utils.getFontsVersion(context);
        String random = "&random=" + Math.random();

        String url = cn.garmevio.apiManage.APIConfig.host("http://font-api.example") + "/API/jianpin/font/android.php" + "?version=" + version + random;
        String mFontsPath = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/";
        String styleFile = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/" + "newFontsJsonFile.json";
        String mJsonFile = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/" + "tempFontsJsonFile.json";
        List<TemplatePreview> arr = null;
        if (FileUtils.existsOnSdCard(mJsonFile)) {
            FileUtils.deleteFolderByPath(mJsonFile);
        }
        boolean isStyleUpdate = DownloadUtils.downloadWithRetry(url, mJsonFile, cn.garmevio.apiManage.APIConfig.host("http://download-referer.example"), 4);
        if (isStyleUpdate) {
            String readStyleText = FileUtils.readTextFile(styleFile);
            String downStyleText = FileUtils.readTextFile(mJsonFile);
            File newFile = new File(mJsonFile);

            // arr is still null at this point, so an unchanged or unreadable download returns
            // null.
            if (downStyleText == null || downStyleText.equals(readStyleText))
                return arr;

            //字符串需要先解析成List对象
            Gson gson = new Gson();

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                //sdk小于14时需要过滤开头的BOM字符
                if (null != downStyleText && downStyleText.startsWith("\ufeff"))
                    downStyleText = downStyleText.substring(1);
            }
            try {
                arr = gson.fromJson(downStyleText, new TypeToken<List<TemplatePreview>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (arr == null || arr.size() <= 0)
                return arr;

            Configure.saveConfig(context);
            new File(styleFile).delete();

            File oldFile = new File(styleFile);
            newFile.renameTo(oldFile);
            new File(mJsonFile).delete();
            return arr;
        }
        return arr;
    }

}
