/*
 * When told visible, puts the bottom ad bar into the layout's ad container and shows it; when told
 * hidden, it hides the container and drops both references.
 */
package cn.garmevio.AppMarket;

import android.view.View;

class AppMarketLayoutAdCallback implements AppMarketLayout.AdViewCallBack {
	AppMarketLayout layout;

	@Override
	public void onVisibilityChange(boolean visibility) {
		if (layout.bottomAdvBar != null) {
			if (visibility) {
				if (layout.adContainer != null) {
					layout.adContainer.addView(layout.bottomAdvBar);
					layout.adContainer.setVisibility(View.VISIBLE);
				}
			} else {
				layout.adContainer.setVisibility(View.GONE);
				layout.adContainer = null;
				layout.bottomAdvBar = null;
			}
		}
	}

}
