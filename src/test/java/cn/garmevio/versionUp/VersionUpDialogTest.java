package cn.garmevio.versionUp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.api.req.appupdate.AppUpdateInfo;
import cn.garmevio.janeplus.R;

@RunWith(RobolectricTestRunner.class)
public class VersionUpDialogTest
{
	/** V2: the popup shows the offered version and at most five notes, and hides what the reply does not flag to show. */
	@Test
	public void popupShowsVersionAndFiveNotes()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppUpdateInfo info = new Gson().fromJson("{\"update_type\":1,\"version\":{\"val\":\"2.1.0\"},"
				+ "\"details\":{\"is_show\":1,\"val\":[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\",\"g\"]},"
				+ "\"details_url_btn\":{\"is_show\":0,\"val\":\"\"},"
				+ "\"download_url_btn\":{\"is_show\":1,\"val\":\"http://127.0.0.1/jane.apk\"},"
				+ "\"is_ignore\":{\"is_show\":0}}", AppUpdateInfo.class);
		VersionUpDialog dialog = new VersionUpDialog(activity, info);
		dialog.show();

		assertEquals("V2.1.0", ((TextView)dialog.findViewById(R.id.version_up_version_code_tv)).getText().toString());
		ListView notes = (ListView)dialog.findViewById(R.id.version_up_new_funtion_display);
		assertEquals(6, notes.getAdapter().getCount());
		assertEquals("......", notes.getAdapter().getItem(5));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.version_up_update_now_btn).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.version_up_up_for_information_btn).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.version_up_skip_tv).getVisibility());
	}
}
