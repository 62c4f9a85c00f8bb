/*
 * Storage service that configures APIConfig and offers static helpers for starting upload and
 * download jobs. onCreate sets up APIConfig with the configured environment. Each start command
 * resets APIConfig and sets it up again with the apiVerIndicator extra from its intent. The
 * overridden getters read their values back from APIConfig. uploadAlbum and startDownload pack
 * their arguments as intent extras and call startService, which brings the intent to
 * onStartCommand.
 */
package cn.garmevio.cloudStorage;

import android.content.Context;
import android.content.Intent;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.ConfigIni;
import cn.garmevio.config.Configure;
import cn.garmevio.storage.AbsStorageService;
import cn.garmevio.utils.Utils;

public class StorageService extends AbsStorageService{
	public static int status = 0;
	@Override
	public void onCreate() {
		APIConfig.init(this, Utils.getAppVersion(this),ConfigIni.environment);
		super.onCreate();
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Resetting before init makes the indicator of the most recent request the one in effect.
		APIConfig.reset();
		String apiVerIndicator = intent.getStringExtra("apiVerIndicator");
		APIConfig.init(this, Utils.getAppVersion(this), apiVerIndicator);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected String getPackageDir() {
		return Configure.getCameraDirectory();
	}

	/**
	 * These getters read the APIConfig instance, so they depend on the init done in onCreate or
	 * onStartCommand.
	 */
	@Override
	public String getAppKey() {
		return APIConfig.getInstance().getOssTokenUrl();
	}

	@Override
	public String getBucket() {
		return APIConfig.getInstance().getSavePhotoUrl();
	}

	@Override
	public String getAccessKeyId() {
		// Returns the app version string of the application context.
		return Utils.getAppVersion(getApplicationContext());
	}

	@Override
	public String getEndpoint() {
		return "jianke_app_android";
	}


	/**
	 * 上传图片
	 *
	 * @param acid
	 *            编号
	 * @param paths
	 *            本地地址
	 * @param ids
	 *            标记
	 * @param userId
	 *            用户id
	 * @param accessToken
	 *            令牌
	 * 
	 */
	public static void uploadAlbum(Context context, int acid, String[] paths, int[] ids, String userId, String accessToken,  boolean isAlbum,
			String albumId,String apiVerIndicator) {

		Intent intent = new Intent(context, StorageService.class);
		// Each helper tags its intent with its own type value, which separates upload requests
		// from download requests.
		intent.putExtra("type", 256);
		intent.putExtra("acid", acid);
		intent.putExtra("paths", paths);
		intent.putExtra("ids", ids);
		intent.putExtra("userId", userId);
		intent.putExtra("isAlbum", isAlbum);
		intent.putExtra("accessToken", accessToken);
		// Integer.parseInt throws NumberFormatException for a null or non-numeric albumId, and
		// then no service start is sent.
		int folderId = Integer.parseInt( albumId);
		intent.putExtra("folderId", folderId);
		intent.putExtra("projectName", "jane_plus");
		intent.putExtra("apiVerIndicator", apiVerIndicator);
		// Each call delivers a new intent to onStartCommand, even if the service is already
		// running.
		context.startService(intent);
	}
	
	/**
	 * 下载图片
	 * @param context
	 * @param urls
	 */
	public static void  startDownload(Context context,int acid,String[] urls,int[] ids,String apiVerIndicator){
		Intent intent = new Intent(context, StorageService.class);
		// Carries urls where the upload carries paths, with no user or token extras.
		intent.putExtra("type", 65536);
		intent.putExtra("acid", acid);
		intent.putExtra("urls", urls);
		intent.putExtra("ids", ids);
		intent.putExtra("apiVerIndicator",apiVerIndicator);
		context.startService(intent);
	}
}
