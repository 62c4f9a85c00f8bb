/*
 * On message 2121 or 3434, fills the page through updateData, closes the wait dialog, swallowing
 * any error, then clears messages still queued on the sets manager's handler.
 */
package cn.garmevio.AppMarket;

import android.os.Handler;
import android.os.Message;

class AppMarketLayoutHandler extends Handler {

	AppMarketLayout layout;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2121:
		case 3434:
			layout.updateData();
			// 关闭等待框
			try {
				if (layout.progressDialog != null
						&& layout.progressDialog.isShowing()) {
					layout.progressDialog.dismiss();
					layout.progressDialog = null;
				}
			} catch (Exception e) {

			}
			// 清除相关数据
			layout.setsManager.uiHandler.removeCallbacksAndMessages(null);
			break;
		}
	}
}
