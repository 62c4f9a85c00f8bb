package cn.garmevio.AppMarket;

import android.os.Handler;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.ReqListenerAdapter;
import cn.garmevio.api.ReqParamHelper;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Loads the recommended apps (route "App/GetRecommendApp": groups of apps by type 1..3) into
 * AppMarketCache and tells the page through uiHandler: 2121 when the list came, 3434 when it
 * could not be had.
 */
public class AppSetsManager2
{
	public Handler uiHandler;

	public AppSetsManager2(Handler uiHandler)
	{
		this.uiHandler = uiHandler;
	}

	public void loadApps()
	{
		ApiReq.sendRequest("App/GetRecommendApp", new HashMap<String, String>(), new ReqListenerAdapter<AppItemInfo2>()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void dispatchResult(int resultCode, AppItemInfo2 ret, int errorCode, String errorMsg, Call call, Throwable t)
			{
				if(ret != null && ret.getRetData() != null)
				{
					for(AppItemInfo2.RetDataBean group : ret.getRetData())
					{
						for(AppItemInfo2.RetDataBean.ListBean app : group.getList())
						{
							AppItemInfo info = new AppItemInfo();
							info.setType(group.getType());
							info.setTitle(app.getAppName());
							info.setDescription(app.getDescription());
							info.setIconUrl(app.getIcon());
							info.setDownloadUrl(app.getDownloadUrl());
							// the icon's thumbnail file name
							info.setImageKey(ReqParamHelper.md5(app.getIcon()));
							AppMarketCache.addToList(info);
						}
					}
				}
				uiHandler.sendEmptyMessage(ret != null ? 2121 : 3434);
			}
		}, AppItemInfo2.class);
	}
}
