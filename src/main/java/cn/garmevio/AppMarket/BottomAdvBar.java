package cn.garmevio.AppMarket;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.adsense.AdSenseReq;
import cn.garmevio.config.ConfigIni;
import cn.garmevio.jsonBean.HsapLotteryAdSenseBean;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

/**
 * The market page's bottom ad: the picture of the ad that the ad service lists at position "am1"
 * (asked for as the home ads are), shown when the config's show_advbar is on; a tap opens the
 * ad's link. The callback hears whether the bar shows.
 */
public class BottomAdvBar extends ImageView
{
	private AppMarketLayout.AdViewCallBack callback;

	public BottomAdvBar(Context context)
	{
		super(context);
		setAdjustViewBounds(true);
	}

	public void setOnCallBackListener(AppMarketLayout.AdViewCallBack callback)
	{
		this.callback = callback;
	}

	public void initAndShow()
	{
		if(!ConfigIni.showAdvBar)
		{
			callback.onVisibilityChange(false);
			return;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap picture = null;
				String link = null;
				try
				{
					HsapLotteryAdSenseBean.AdsBean.DataBean ad = AdSenseReq.requestAds("am1", HsapLotteryAdSenseBean.class).getAds().get(0).getData();
					String adm = URLDecoder.decode(ad.getAdm().get(0), "UTF-8");
					InputStream in = new URL(adm.split("\\?")[0]).openStream();
					try
					{
						picture = BitmapFactory.decodeStream(in);
					}
					finally
					{
						in.close();
					}
					link = ad.getClick();
				}
				catch(Exception e)
				{
					// no ad, or its picture can't be had: the bar stays hidden
				}
				final Bitmap shown = picture;
				final String url = link;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if(shown != null)
						{
							setImageBitmap(shown);
						}
						if(shown != null && url != null)
						{
							setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									try
									{
										getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
									catch(ActivityNotFoundException e)
									{
										e.printStackTrace();
									}
								}
							});
						}
						callback.onVisibilityChange(shown != null);
					}
				});
			}
		}).start();
	}
}
