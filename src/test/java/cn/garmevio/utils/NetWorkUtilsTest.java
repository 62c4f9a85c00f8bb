/*
 * Checks under Robolectric that NetWorkUtils tells no network, mobile data and wifi apart, by
 * setting the shadow ConnectivityManager's active network to null, then mobile, then wifi.
 */
package cn.garmevio.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest
{
	/** No network, mobile data and wifi, as the uploads' wifi-only rule needs them. */
	@Test
	public void tellsNoNetworkMobileAndWifiApart()
	{
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null active network means no connection at all, so both checks must answer false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetWorkUtils.isNetworkAvailable(context));
		assertFalse(NetWorkUtils.isWifi(context));

		// A connected mobile network (subtype 0) must count as available but not as wifi. That gap
		// is what a wifi-only upload rule depends on.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetWorkUtils.isNetworkAvailable(context));
		assertFalse(NetWorkUtils.isWifi(context));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetWorkUtils.isWifi(context));
	}
}
