/*
 * Decides whether to show the update dialog, tracking progress in a static status code shared by
 * every instance. checkUpdate either stops, reuses AppUpdateInfo cached at versionFilePath, or
 * deletes that file and requests fresh info. The request callbacks move status through requesting,
 * failed and ok, and a successful reply is examined on a new thread. showUpdateDialog shows the
 * dialog only when the activity's top page id is 0; otherwise it caches the info so a later
 * checkUpdate can show it.
 */
package cn.garmevio.versionUp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.req.appupdate.AppUpdateInfo;
import cn.garmevio.api.req.appupdate.AppUpdateReq;
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.google.gson.Gson;

import retrofit2.Call;

/**
 * 版本更新管理器
 */
public class VersionUpManager
{
	private final String tag = "VersionUpManager";
	private Context context;
	/**
	 * Starts at 1, which no state constant matches, so the first checkUpdate sends a request. Once
	 * status is 5, checkUpdate only logs.
	 */
	public static int status = 1;
	private final int stateOk = 2;//请求成功
	private final int stateRequesting = 3;//正在请求请求
	private final int stateFailed = 4;//请求失败
	private final int stateCached = 6;//有缓存
	/**
	 * Posts to the main thread, because showUpdateDialog can be reached from the background thread
	 * started in onSuccess.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * 更新信息
	 */
	private AppUpdateInfo updateInfo = null;
	//缓存地址
	private String versionFilePath = Utils.getStoragePath() + "/PocoJanePlus/appdata/VersionUp/version.json";

	public VersionUpManager(Context context)
	{
		this.context = context;
	}

	/**
	 * 检查更新
	 * 首先判断当前更新状态 已更新-无更新-无网络
	 */
	public void checkUpdate(){
		//判断当前更新状态
		if(status == 5){//没有更新
			Log.i(tag,"该版本已是最新版本,无需再更新");
		}else if(status == stateCached){//有缓存
			//验证缓存
			updateInfo = new Gson().fromJson(FileUtils.readFileToString(versionFilePath),AppUpdateInfo.class);
			if (updateInfo != null && updateInfo.getUpdateType() == 1) {//缓存有效,显示弹窗
				showUpdateDialog();
				return;
			}else{
				status = stateFailed;
			}
		}else if(status != stateRequesting){//没有缓存
			status = stateFailed;
		}
		if(status == stateFailed){//请求失败,需再次请求
			//先判断本地是否有缓存文件,有就删除
			if(FileUtils.existsOnSdCard(versionFilePath)){
				FileUtils.deleteFileByPath(versionFilePath);
			}
			//发出请求,获取更新信息
			AppUpdateReq.requestAppUpdate(new ReqListener<AppUpdateInfo>()
			{
				//请求失败,无网络
				@Override
				public void onFinish()
				{
					Log.i(tag,"请求失败,无网络");
					status = stateFailed;
				}

				//开始请求
				@Override
				public void onStart()
				{
					Log.i(tag,"请求成功,正在请求中");
					status = stateRequesting;
				}

				//请求失败,授权失效
				@Override
				public void onCancel()
				{
					Log.i(tag,"请求失败,授权失效");
					status = stateFailed;
				}


				@Override
				//请求成功
				public void onSuccess(final AppUpdateInfo info)
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// A reply with updateType 0 and the no-update message sets 5, and type
							// 1 goes to handleVersionInfo. Type -1 or a nonzero retCode marks
							// failure. Any other type leaves status at ok, which the next
							// checkUpdate treats as needing a new request.
							if (info != null && info.getRetCode() == 0) {
								status = stateOk;
								Log.i(tag,"请求成功");
								updateInfo = info;
								if (info.getUpdateType() == 0 && info.getRetMsg().contains("不需要更新")) {//已是最新版本
									Log.i(tag,"该版本已是最新版本,无需再更新");
									status = 5;
								} else if (updateInfo.getUpdateType() == 1) {//有更新信息
									Log.i(tag,"该版本过旧,有更新提示");
									handleVersionInfo(updateInfo);
								} else if (updateInfo.getUpdateType() == -1) {//无数据
									Log.i(tag,"UpDateType无数据");
									status = stateFailed;
								}
							} else {//请求无错,用户无数据
								Log.i(tag,"请求失败,用户无数据");
								status = stateFailed;
							}
						}
					}).start();

				}

				//请求异常
				@Override
				public void onError(int expCode,String expMsg)
				{
					Log.i(tag,"请求失败,请求异常");
					System.out.println("expCode = " + expCode + "\nexpMsg = " + expMsg);
					status = stateFailed;
				}

				//请求出错
				@Override
				public void onFailure(Call call,Throwable t)
				{
					Log.i(tag,"请求失败,请求出错");
					t.printStackTrace();
					status = stateFailed;
				}
			});
		}
		
	}

	/**
	 * 弹窗
	 */
	public void showUpdateDialog()
	{
		// The dialog is shown now only at top page id 0. Showing it stores env plus the offered
		// version through Configure, so handleVersionInfo can skip that version later.
		if(MainActivity.activity.getTopPageId() == 0){
			//弹窗
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					VersionUpDialog versionUpDialog = new VersionUpDialog(context, updateInfo);
					versionUpDialog.show();
					Configure.setPopUp(APIConfig.getInstance().getEnv() + updateInfo.getVersion().getValue());
					Configure.saveConfig(context);
					status = 5;
				}
			});
		}else{
			//缓存
			saveCache();
		}

	}

	/**
	 * 缓存
	 */
	private void saveCache(){
		// A failed write sets status to failed, so the next checkUpdate requests again instead of
		// reading the file.
		if(FileUtils.writeStringToFile(new Gson().toJson(updateInfo), versionFilePath,true)){
			status = stateCached;
		}else{
			status = stateFailed;
		}
	}

	/**
	 * 更新信息判断
	 */
	private void handleVersionInfo(AppUpdateInfo info)
	{
		if (info != null) {
			AppUpdateInfo.VersionInfo version = info.getVersion();
			if (version != null && !TextUtils.isEmpty(version.getValue())) {
				String appVersion = APIConfig.getInstance().getVersion();
				String offeredVersion = version.getValue();
				String env = APIConfig.getInstance().getEnv();
				System.out.println("app_ret + app_ver = " + env + appVersion);
				System.out.println("app_ret + code = " + env + offeredVersion);
				System.out.println("Configure.getLastVersionPopup() = " + Configure.getPopUp());
				// Both sides share env, so the first test reduces to appVersion equal to
				// offeredVersion. For example, with env E and offered version 2.1, a stored marker
				// of E2.1 means the dialog was already shown for 2.1. It is then skipped and
				// status set to 5, while a marker of E2.0 leads to showUpdateDialog.
				if ((env + appVersion).equals(env + offeredVersion) || (env + offeredVersion).equals(Configure.getPopUp())) {
					Configure.setPopUp(env + offeredVersion);
					Configure.saveConfig(context);
					status = 5;
				} else {
					showUpdateDialog();
				}
			}
		}
	}


}
