/*
 * Runs the app's self-update flow by talking to a separate update service through broadcasts. A
 * check registers a receiver on the application context, starts the service if it is not running
 * and broadcasts an "app_live" command. The service replies with broadcasts whose "cmd" extra
 * tells the receiver which dialog to show: update found, install ready, failure or already up to
 * date. The dialog buttons send "download" or "install" back to the service, or stop it. All state
 * is static (both contexts, the receiver, the manual flag and the progress dialog), so only one
 * check is tracked at a time; stopUpdateService clears both contexts.
 */
package cn.garmevio.updateVersion;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;

import java.util.List;
public class UpdateAPK
{
	/**
	 * Release notes from the last "query_update" broadcast, appended to the update prompt.
	 */
	protected static String updateInfo;
	/**
	 * Version from the last "query_update" broadcast; compared with the stored skip version and
	 * saved when the user picks the no-reminder button.
	 */
	protected static String latestVersion;
	/**
	 * Context used to register the receiver and send commands to the service; replaced by each
	 * check and cleared by stopUpdateService.
	 */
	protected static Context appContext = null;
	/**
	 * Preferred over appContext for showing dialogs; it is set only through setActivityContext.
	 */
	protected static Context activityContext = null;
	protected static UpdateReceiver receiver = null;

	/**
	 * True for user-started checks. These show the progress dialog and the up-to-date and failure
	 * messages, and they ignore the stored skip version.
	 */
	private static boolean manualCheck;
	private static ProgressDialog progressDialog;

	private static class UpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Dialogs use the activity context when one is set and fall back to the application
			// context otherwise.
			Context ctx = appContext;
			if(activityContext != null)
			{
				ctx = activityContext;
			}

			String cmd = intent.getStringExtra("cmd");
			// Commands are matched by substring, so the order of these branches decides which one
			// wins if a value contains several command names.
			if (cmd.indexOf("query_update") != -1)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				updateInfo = intent.getStringExtra("info");
				latestVersion = intent.getStringExtra("ver");
				if(ctx != null)
				{
					//检查是否点了不再升级，如果点了，就不在提示
					String dontUpdateVer = Configure.getDontUpdateVer();
					// The prompt is suppressed only when both versions are known, they are equal
					// and the check was automatic. For example, latest "2.1" with skip "2.1" on a
					// quiet check stops the service, while a manual check still prompts.
					if (latestVersion == null || dontUpdateVer == null || !latestVersion.equals(dontUpdateVer) || manualCheck)
					{
						showUpdateDialog(ctx);
					} else {
						// Sends the exit command, unregisters the receiver and clears both
						// contexts.
						stopUpdateService();
					}
				}
			}
			else if (cmd.indexOf("query_install") != -1)
			{
				if(ctx != null)
				{
					showInstallDialog(ctx);
				}
			}
			else if (cmd.indexOf("download_fail") != -1)
			{
				String info = intent.getStringExtra("info");
				// The failure dialog appears only when the service supplies a non-empty message.
				if(info != null && info.length() > 0)
				{

					UIAlertViewDialog dialog = new UIAlertViewDialog(ctx);
					dialog.setTitle("提示");
					dialog.setMessage(info);
					dialog.setNegativeButton("确定", null);
					dialog.create().show();
				}
			}
			else if (cmd.indexOf("update_no") != -1)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Quiet checks end silently when no update exists.
				if(ctx != null && manualCheck)
				{
					showLatestVersionDialog(ctx);
				}
			}
			else if (cmd.indexOf("update_fail") != -1)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(ctx != null && manualCheck)
				{
					UIAlertViewDialog dialog = new UIAlertViewDialog(ctx);
					dialog.setTitle("提示");
					dialog.setMessage("检查更新失败");
					dialog.setNegativeButton("确定", null);
					dialog.create().show();
				}
			}
		}
	}

	/**
	 * Unregisters any receiver left from an earlier check first, so repeated checks do not stack
	 * receivers; unregister errors are swallowed.
	 */
	private static void startUpdateCheck(Context ctx, boolean manual)
	{
		if (receiver != null && appContext != null)
		{
			try
			{
				appContext.unregisterReceiver(receiver);
			} catch (Exception e)
			{
			}
		}
		// Cleared unconditionally, so the block below always registers a fresh receiver.
		receiver = null;

		manualCheck = manual;

		appContext = ctx;

		// Any existing spinner is dismissed before a new one is made, so only one shows at a time;
		// it is dismissed again on query_update, update_no or update_fail.
		if (manualCheck && activityContext != null)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(activityContext);
			progressDialog.setMessage("正在检查更新...");
			progressDialog.show();
		}

		if (receiver == null)
		{
			receiver = new UpdateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.garmevio.janePlus.MainActivity");
			// Only senders holding the named permission can deliver to this receiver.
			appContext.registerReceiver(receiver, filter, "cn.garmevio.janeplus.permission.UPDATE", null);
		}

		if (!isServiceRunning(appContext, "cn.garmevio.updateVersion.ApkUpdateService"))
		{
			final Intent intent = new Intent();
			intent.setAction("cn.garmevio.updateVersion.ApkUpdateService");
			intent.setPackage(appContext.getPackageName());
			intent.putExtra("app_ver", Utils.getAppVersion(appContext));
			intent.putExtra("app_update_ver", "201601291650");
			appContext.startService(intent);
		}

		// Sent whether or not the service was just started, so an already running service also
		// learns the app is alive.
		Intent intent = new Intent();
		intent.setAction("cn.garmevio.updateVersion.ApkUpdateService");
		intent.putExtra("cmd", "app_live");
		appContext.sendBroadcast(intent);
	}

	public static void checkUpdate(Context ctx, boolean manual, String url)
	{
		startUpdateCheck(ctx, manual);
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context ctx, String serviceClassName)
	{
		final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 60 running services are returned, so a match beyond that count reports false.
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(60);
		boolean isRunning = false;
		int count = services.size();
		for (int i = 0; i < count; i++)
		{
			if (services.get(i).service.getClassName().toString().equals(serviceClassName))
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Unregisters from appContext, ignores any error and clears the field, so the next check
	 * registers a new receiver.
	 */
	private static void releaseReceiver()
	{
		if (receiver != null)
		{
			try
			{
				appContext.unregisterReceiver(receiver);
			} catch (Exception e)
			{
			}
		}
		receiver = null;
	}

	public static void setActivityContext(Context ctx)
	{
		activityContext = ctx;
	}

	public static void checkUpdateQuietly(Context ctx)
	{
		startUpdateCheck(ctx, false);
	}

	public static void stopUpdateService()
	{
		if (appContext != null)
		{
			Intent intent = new Intent();
			intent.setAction("cn.garmevio.updateVersion.ApkUpdateService");
			intent.putExtra("cmd", "exit");
			appContext.sendBroadcast(intent);
			releaseReceiver();
			appContext = null;
		}
		// Cleared even when no check is active, so a later manual check needs setActivityContext
		// again to show its spinner.
		activityContext = null;
	}

	public static void showUpdateDialog(Context ctx)
	{
		UIAlertViewDialog dialog = new UIAlertViewDialog(ctx);
		dialog.setMessage("发现新版本，是否要下载更新?\n" + updateInfo);
		// Automatic checks offer a no-reminder button that stops the service and records
		// latestVersion, which the receiver later compares against; manual checks get a plain
		// cancel button instead.
		if(!manualCheck)
		{
			dialog.setNeutralButton("不再提示", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					Intent intent = new Intent(appContext, ApkUpdateService.class);
					MainActivity.activity.stopService(intent);

					if( latestVersion != null)
					{
						Configure.setDontUpdateVer(latestVersion);
					}
					releaseReceiver();
				}
			});
		}
		else
		{
			dialog.setNegativeButton("取消", null);
		}
		// Confirming sends "download"; the service later answers with query_install or
		// download_fail.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("cn.garmevio.updateVersion.ApkUpdateService");
				intent.putExtra("cmd", "download");
				appContext.sendBroadcast(intent);
			}
		});
		dialog.create().show();
	}

	public static void showInstallDialog(Context ctx)
	{
		UIAlertViewDialog dialog = new UIAlertViewDialog(ctx);
		dialog.setMessage("更新已下载完毕，现在就安装吗?");
		// Cancel stops the service and drops the receiver, ending this update round.
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(appContext, ApkUpdateService.class);
				MainActivity.activity.stopService(intent);
				releaseReceiver();
			}
		});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("cn.garmevio.updateVersion.ApkUpdateService");
				intent.putExtra("cmd", "install");
				appContext.sendBroadcast(intent);
			}
		});
		dialog.create().show();
	}

	private static void showLatestVersionDialog(Context ctx)
	{
		UIAlertViewDialog dialog = new UIAlertViewDialog(ctx);
		dialog.setMessage("太好了，已经是最新版本。");
		// Confirming stops the service and releases the receiver, which ends a manual check that
		// found no update.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Intent intent = new Intent(appContext, ApkUpdateService.class);
				MainActivity.activity.stopService(intent);
				releaseReceiver();
			}
		});
		dialog.create().show();
	}
}
