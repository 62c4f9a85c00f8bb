/*
 * Sends a prepared request and turns the JSON reply into the expected entity object. Each method
 * wraps the common map and the parameter map in two separate JSONObjects and passes both, with the
 * URL, to ServerJsonUtil.postSignedJson. It then logs the raw reply at debug level and hands the
 * string to the parse method of its result type. All methods run synchronously on the calling
 * thread until postSignedJson returns, which is why AlbumRequest's Async methods and the task
 * classes call them from worker threads.
 */
package cn.garmevio.storage2;

import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.storage2.entity.VolumeInfo;

import java.util.Map;

import org.json.JSONObject;

public class AlbumUtils {

    /**
     * Reached only from AlbumRequest.getFolderList, whose parameter map carries the fixed page and
     * page size.
     */
    public static FolderInfos requestFolderList(String url, Map common, Map params) {
        JSONObject commonObject = new JSONObject(common);
        JSONObject paramsObject = new JSONObject(params);
        String json = ServerJsonUtil.postSignedJson(url, commonObject, paramsObject);
        Log.d(AlbumUtils.class.getSimpleName(), "getFolderList: the result json -> " + json);
        FolderInfos folderInfos = null;
        // TextUtils.isEmpty is already true for both null and a zero-length string. An empty reply
        // therefore returns null without calling FolderInfos.parse. This is the only method here
        // that checks the reply before parsing it.
        if(!TextUtils.isEmpty(json) && json.length() != 0) {
            folderInfos = FolderInfos.parse(json);
        }
        return folderInfos;
    }

    public static PhotoInfo requestPhotoInfo(String url, Map common, Map params) {
        JSONObject commonObject = new JSONObject(common);
        JSONObject paramsObject = new JSONObject(params);
        String json = ServerJsonUtil.postSignedJson(url, commonObject, paramsObject);
        Log.d(AlbumUtils.class.getSimpleName(), "getPhotoInfo: the result json -> " + json);
        // The reply is passed to PhotoInfo.parse without any emptiness check.
        return PhotoInfo.parse(json);
    }

    public static VolumeInfo requestVolumeInfo(String url, Map common, Map params) {
        JSONObject commonObject = new JSONObject(common);
        JSONObject paramsObject = new JSONObject(params);
        String json = ServerJsonUtil.postSignedJson(url, commonObject, paramsObject);
        Log.d(AlbumUtils.class.getSimpleName(), "getPhotoInfo: the result json -> " + json);
        return VolumeInfo.parse(json);
    }

    public static PhotoInfos requestPhotoList(String url, Map common, Map params) {
        JSONObject commonObject = new JSONObject(common);
        JSONObject paramsObject = new JSONObject(params);
        String json = ServerJsonUtil.postSignedJson(url, commonObject, paramsObject);
        Log.d(AlbumUtils.class.getSimpleName(), "getPhotoInfoList: the result json -> " + json);
        return PhotoInfos.parse(json);
    }

    /**
     * Shared by every write operation in AlbumRequest: upload, create, update, delete and move.
     * Each one only needs the generic BaseResponseInfo parse of the reply.
     */
    public static BaseResponseInfo callFolderTool(String url,Map common,Map params) {
        JSONObject commonObject = new JSONObject(common);
        JSONObject paramsObject = new JSONObject(params);
        String json = ServerJsonUtil.postSignedJson(url, commonObject, paramsObject);
        Log.d(AlbumUtils.class.getSimpleName(), "folderTool: the result json -> " + json);
        return BaseResponseInfo.parse(json);
    }
}
