/*
 * Routes title-bar and tab clicks by view id. 11 goes back after clearing pending handler
 * messages; tabs 12, 13 and 14 select tab types 1, 3 and 2 and reload the list.
 */
package cn.garmevio.AppMarket;

import android.view.View;

class AppMarketLayoutClickListener implements View.OnClickListener {

	AppMarketLayout layout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 11: {
			if (AppMarketPage2.instance != null) {
				layout.handler.removeCallbacksAndMessages(null);
				AppMarketPage2.instance.goBack();
			}
		}
			break;
		case 12: {
			AppMarketCache.setTabType(1);
			layout.refreshList();
		}
			break;
		case 13: {
			AppMarketCache.setTabType(3);
			layout.refreshList();
		}
			break;
		case 14: {
			AppMarketCache.setTabType(2);
			layout.refreshList();
		}
			break;
		}
	}
}
