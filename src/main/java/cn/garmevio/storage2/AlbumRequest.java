/*
 * Builds the parameter maps for album, photo and storage-volume requests and hands them to
 * AlbumUtils, which posts them to endpoint URLs taken from the APIConfig singleton and parses the
 * reply. Each request method starts from a fresh common map (client version, platform, timestamp)
 * and a fresh user map (user id, access token), adds its own keys to the user map, and returns the
 * parsed result on the calling thread. Most of these methods have an Async companion that runs the
 * same call on a new thread and hands the result to a RequestCallback. The result goes through the
 * Handler when one is given, or is delivered on that worker thread when it is not.
 */
package cn.garmevio.storage2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.storage2.entity.VolumeInfo;

import java.util.HashMap;
import java.util.Map;

public class AlbumRequest {

    /**
     * Returns a new map on every call, so a request method can add keys without affecting any
     * other request. The map is sent as the common object, separate from the user and operation
     * fields.
     */
    public static HashMap buildCommonParams(){
        HashMap paramsMap = new HashMap();
        APIConfig config = APIConfig.getInstance();
        paramsMap.put("version",config.getVersion());
        paramsMap.put("os_type", "android");
        // Milliseconds since the epoch, read when the map is built: two requests built one second
        // apart carry values about 1000 apart.
        paramsMap.put("ctime", System.currentTimeMillis());
        paramsMap.put("app_name",config.getPlatform());
        // Sent as the integer 0, not as a string.
        paramsMap.put("is_enc",0);
        return paramsMap;
    }

    /**
     * Holds only the caller's identity. Every request method then adds its operation-specific keys
     * to this same map, so it becomes the second object passed to AlbumUtils.
     */
    public static HashMap buildUserParams(String uid, String auth){
        HashMap paramsMap = new HashMap();
        paramsMap.put("user_id",uid);
        paramsMap.put("access_token",auth);
        return paramsMap;
    }

    /**
     * Every value, including size, width and height, is sent as a string exactly as given. There
     * is no Async companion here; UploadPhotoTask runs this method as a Runnable.
     */
    public static BaseResponseInfo uploadPhoto(String uid, String auth,String folderId,String img,String size,String width,String height,String date){
        HashMap common = buildCommonParams();//create public params
        HashMap paramsMap = buildUserParams(uid,auth);//create user params
        paramsMap.put("folder_id",folderId);
        paramsMap.put("img",img);
        paramsMap.put("size",size);
        paramsMap.put("width",width);
        paramsMap.put("height",height);
        paramsMap.put("date",date);
        return AlbumUtils.callFolderTool(APIConfig.getInstance().getSavePhotoUrl(),common,paramsMap);
    }

    /**
     * PhotoInfoTask is the background wrapper for this call.
     */
    public static PhotoInfo getPhotoInfo(String uid, String auth,String pid){
        HashMap common = buildCommonParams();//create public params
        HashMap paramsMap = buildUserParams(uid,auth);//create user params
        paramsMap.put("photo_id",pid);
        return AlbumUtils.requestPhotoInfo(APIConfig.getInstance().getPhotoInfoUrl(),common,paramsMap);
    }

    public static VolumeInfo getVolumeInfo(String uid, String auth,String volume){
        HashMap common = buildCommonParams();
        HashMap paramsMap = buildUserParams(uid,auth);
        // The volume argument is sent under the key volume_unit.
        paramsMap.put("volume_unit",volume);
        return AlbumUtils.requestVolumeInfo(APIConfig.getInstance().getVolumeUrl(),common,paramsMap);
    }

    public static void getVolumeInfoAsync(final String uid, final String auth, final String volume, final Handler handler, final RequestCallback<VolumeInfo> callback){
        // With no callback nothing could receive the result, so no thread and no request are
        // started. The same check opens every Async method in this class.
        if(callback == null){
            return;
        }
        // Each call starts its own unpooled thread, and there is no way to cancel it. Whatever
        // getVolumeInfo returns, null included, is passed on to the callback unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VolumeInfo info = getVolumeInfo(uid,auth,volume);
                // With a Handler, the callback runs on that Handler's thread; for example, a
                // Handler for the main looper lets the callback update views. Without one, the
                // callback runs on the worker thread.
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(info);
                        }
                    });
                }else{
                    callback.onResult(info);
                }
            }
        }).start();
    }

    /**
     * 新建相册
     */
    public static BaseResponseInfo createAlbum(String uid, String auth,String title,String privacy,String cover){
        // The title goes under name, privacy under summary and cover under cover_img_url. The
        // reply is parsed as a plain BaseResponseInfo.
        HashMap common = buildCommonParams();
        HashMap paramsMap = buildUserParams(uid,auth);
        paramsMap.put("name",title);
        paramsMap.put("summary",privacy);
        paramsMap.put("cover_img_url",cover);
        return AlbumUtils.callFolderTool(APIConfig.getInstance().getCreateFolderUrl(),common,paramsMap);
    }

    public static void createAlbumAsync(final String uid, final String auth, final String title, final String privacy, final String cover, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        if(callback == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseResponseInfo info = createAlbum(uid,auth,title,privacy,cover);
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(info);
                        }
                    });
                }else{
                    callback.onResult(info);
                }
            }
        }).start();
    }

    /**
     * Posts to the same create-folder URL as createAlbum. The only difference in the request is
     * the extra cat_id key, sent as an integer.
     */
    public static BaseResponseInfo createAlbumWithCategory(String uid, String auth,String title,int catId,String privacy,String cover){
        HashMap common = buildCommonParams();
        HashMap paramsMap = buildUserParams(uid,auth);
        paramsMap.put("name",title);
        paramsMap.put("summary",privacy);
        paramsMap.put("cover_img_url",cover);
        paramsMap.put("cat_id",catId);
        return AlbumUtils.callFolderTool(APIConfig.getInstance().getCreateFolderUrl(),common,paramsMap);
    }

    /**
     * Same thread-and-callback pattern as getVolumeInfoAsync, wrapping createAlbumWithCategory.
     */
    public static void createAlbumInCategoryAsync(final String uid, final String auth, final String title, final int catId, final String privacy, final String cover, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        if(callback == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseResponseInfo info = createAlbumWithCategory(uid,auth,title,catId,privacy,cover);
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(info);
                        }
                    });
                }else{
                    callback.onResult(info);
                }
            }
        }).start();
    }

    /**
     * 删除相册
     */
    public static BaseResponseInfo deleteFolder(String uid,String auth,String fid){
        HashMap common = buildCommonParams();
        HashMap paramsMap = buildUserParams(uid,auth);
        // Only the folder id is added, so the folder to delete is identified by fid alone.
        paramsMap.put("folder_id",fid);
        return AlbumUtils.callFolderTool(APIConfig.getInstance().getDeleteFolderUrl(),common,paramsMap);
    }

    /**
     * Runs deleteFolder on a new thread and delivers its BaseResponseInfo through the handler, or
     * directly when the handler is null.
     */
    public static void deleteFolderAsync(final String uid, final String auth,final String fid, final Handler handler,  final RequestCallback<BaseResponseInfo> callback) {
        if(callback == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseResponseInfo info = deleteFolder(uid,auth,fid);
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(info);
                        }
                    });
                }else{
                    callback.onResult(info);
                }
            }
        }).start();
    }

    /**
     * 获取相册列表，使用默认参数
     */
    public static FolderInfos getFolderList(String uid, String auth){
        HashMap common = buildCommonParams();
        HashMap paramsMap = buildUserParams(uid,auth);
        // The page is fixed to the first one with a page size of 100, both sent as strings.
        // Folders beyond the 100th are never requested by this method.
        paramsMap.put("page","1");
        paramsMap.put("page_count","100");
        return AlbumUtils.requestFolderList(APIConfig.getInstance().getFolderListUrl(),common,paramsMap);
    }

    /**
     * Background version of getFolderList. The callback may receive null when the server reply was
     * empty, because requestFolderList returns null in that case.
     */
    public static void getFolderListAsync(final String uid, final String auth, final Handler handler, final RequestCallback<FolderInfos> callback){
        if(callback == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FolderInfos info = getFolderList(uid,auth);
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(info);
                        }
                    });
                }else{
                    callback.onResult(info);
                }
            }
        }).start();
    }

    /**
     * 获取相册图片列表
     */
    public static PhotoInfos getPhotoList(String uid, String auth,String fid,int page,int type){
        HashMap common = buildCommonParams();
        HashMap paramsMap = buildUserParams(uid,auth);
        // The page is sent as an integer and the page size is fixed at 20. With pages numbered
        // from 1, as getFolderList uses, page 3 would ask for entries 41 to 60. The type argument
        // is sent as order_index.
        paramsMap.put("page",page);
        paramsMap.put("page_count",20);
        paramsMap.put("folder_id",fid);
        paramsMap.put("order_index",type);
        return AlbumUtils.requestPhotoList(APIConfig.getInstance().getFolderImgListUrl(),common,paramsMap);
    }

    /**
     * Each page needs its own call, and every call starts a separate thread. Results from several
     * pages can therefore reach the callback in a different order from the calls.
     */
    public static void getPhotoListAsync(final String uid, final String auth,final String fid,final int page,final int type, final Handler handler, final RequestCallback<PhotoInfos> callback){
        if(callback == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PhotoInfos info = getPhotoList(uid,auth,fid,page,type);
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(info);
                        }
                    });
                }else{
                    callback.onResult(info);
                }
            }
        }).start();
    }

    public static BaseResponseInfo updateAlbum(String uid, String auth,String fid,String title,int type,String privacy,String photoIds) {
        HashMap common = buildCommonParams();
        HashMap paramsMap = buildUserParams(uid,auth);
        // The folder_id key selects the album to change. The other keys match those the create
        // methods send, but this map goes to the update-folder URL.
        paramsMap.put("folder_id",fid);
        paramsMap.put("name",title);
        paramsMap.put("summary",privacy);
        paramsMap.put("cover_img_url",photoIds);
        paramsMap.put("cat_id",type);
        return AlbumUtils.callFolderTool(APIConfig.getInstance().getUpdateFolderUrl(),common,paramsMap);
    }

    /**
     * Same pattern as the other Async methods, wrapping updateAlbum with all seven request
     * arguments.
     */
    public static void updateAlbumAsync(final String uid, final String auth, final String fid, final String title, final int type, final String privacy, final String photoIds, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        if(callback ==null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseResponseInfo info = updateAlbum(uid, auth, fid, title,type,privacy,photoIds);
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(info);
                        }
                    });
                }else{
                    callback.onResult(info);
                }
            }
        }).start();
    }

    /**
     * 删除照片
     */
    public static BaseResponseInfo  deletePhotos(String uid,String auth,String fid,String photoIds) {
        HashMap common = buildCommonParams();
        HashMap paramsMap = buildUserParams(uid,auth);
        paramsMap.put("folder_id",fid);
        // photoIds is sent as one string under photo_ids. Its format is left to the caller and is
        // not checked here.
        paramsMap.put("photo_ids",photoIds);
        return AlbumUtils.callFolderTool(APIConfig.getInstance().getDelPhotoUrl(),common,paramsMap);
    }

    public static void deletePhotosAsync(final String uid, final String auth, final String fid, final String photoIds, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        if(callback == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseResponseInfo info = deletePhotos(uid, auth,fid, photoIds);
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(info);
                        }
                    });
                }else{
                    callback.onResult(info);
                }
            }
        }).start();
    }

    public static BaseResponseInfo movePhotos(String uid, String auth,String oldFid,String newFid,String photoIds){
        HashMap common = buildCommonParams();
        HashMap paramsMap = buildUserParams(uid,auth);
        // Both the source and the target folder ids are sent. photo_ids takes the same
        // single-string form as in deletePhotos.
        paramsMap.put("old_folder_id",oldFid);
        paramsMap.put("new_folder_id",newFid);
        paramsMap.put("photo_ids",photoIds);
        return AlbumUtils.callFolderTool(APIConfig.getInstance().getMovePhotoUrl(),common,paramsMap);
    }

    /**
     * Background version of movePhotos. The callback receives the parsed BaseResponseInfo once the
     * move request returns.
     */
    public static void movePhotosAsync(final String uid, final String auth,final String oldFid,final String newFid,final String photoIds, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        if(callback == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseResponseInfo info = movePhotos(uid, auth,oldFid,newFid, photoIds);
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(info);
                        }
                    });
                }else{
                    callback.onResult(info);
                }
            }
        }).start();
    }
}
