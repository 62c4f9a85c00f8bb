/*
 * Handles package-added broadcasts: it logs the new package name and, when APIConfig.instance
 * exists, collects installed app ids through LoginBiz and passes them to
 * UserIntegralManager.incomeIntegral.
 */
package cn.garmevio.userCenterPage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.login2.LoginBiz;

public class AppInstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.getPackageManager();

		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
		{
			Log.d("AppInstallReceiver", "onReceive: the pkg name -> " + intent.getData().getSchemeSpecificPart());
			if(APIConfig.instance != null)
			{
				String ids = LoginBiz.getInstalledPocoAppIds(context, "cn.garmevio.janeplus");
				UserIntegralManager.getInstance(context).incomeIntegral(ids);
			}
		}
	}
}
