/*
 * Two checks of the template cell's download path. One waits for the served template list to be
 * stored, then taps a listed cell. It checks the cell's badge, the stored flags, the font, the
 * style file and the thumbnail on storage. The other builds a template entry pointing at a missing
 * server file. It hosts one cell in a hand-made grid, taps it, and checks that the failure toast
 * appears and the cell returns to its not-downloaded look.
 */
package cn.garmevio.pageModelList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.DblibUtils;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pageH5.H5AddPageTest;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownCallbackActionTest
{
	/**
	 * The start stores the served template list; a tap on the recommended template in page 8 downloads it (with the
	 * font it names), and it is stored as downloaded, its style file and its thumbnail on storage.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapDownloadsAServedTemplate()
	{
		MainActivity activity = AppStart.start();
		// Nothing can be tapped until the start's template list holds tracking id "2001".
		assertTrue(AppStart.idleUntil(() -> TemplatePreviewUtils.findNonFontPreviewByTrackingId("2001") != null, 20000));
		activity.openModelListPage(null, 5, null, 0, null, false);
		// The result is not asserted here; if the cell never binds, the lookup below yields null
		// and the test fails there.
		AppStart.idleUntil(() -> H5AddPageTest.cell(activity.getWindow().getDecorView(), "2001") != null, 5000);
		final ThumbItem item = H5AddPageTest.cell(activity.getWindow().getDecorView(), "2001");
		// A visible download icon means the template is not downloaded yet, so the tap below must
		// start a download.
		assertEquals(View.VISIBLE, item.downloadIcon.getVisibility());

		item.contentLayout.performClick();
		assertTrue(AppStart.idleUntil(() -> item.downloadBadge.getVisibility() == View.VISIBLE, 20000));
		// Clearing the DAO session drops cached entities, so the lookup reads the flags the
		// download wrote rather than a stale in-memory object.
		DblibUtils.getDaoSession().clear();
		TemplatePreview stored = TemplatePreviewUtils.findNonFontPreviewByTrackingId("2001");
		assertTrue(!stored.getNeedDown() && stored.getDownedSuccess());
		// An empty font id passes at once; otherwise the font preview it names must also be marked
		// as no longer needing a download.
		assertTrue(stored.getNeedFontId().isEmpty() || !TemplatePreviewUtils.findFontPreviewByTrackingId(stored.getNeedFontId()).getNeedDown());
		StyleBean style = ParseJsonUtils.parseStyleJson(activity, stored);
		// Parsing reads the downloaded style file from storage; its `point` entry under key "2"
		// lists two items. The thumbnail named under that key is resolved against the style JSON
		// path.
		assertEquals(2, style.point.get("2").size());
		assertTrue(new File(stored.getStyleJsonPath() + style.thumbs.get("2")).isFile());
	}

	/** A tap on a template to download starts it; when it fails, the cell shows the download icon again. */
	@Test
	public void failedDownloadRestoresTheDownloadIcon()
	{
		MainActivity activity = AppStart.start();
		res_arr res = new res_arr();
		// A file that does not exist on the server, so the download fails.
		res.setInfo(APIConfig.serverBaseUrl + "/no-such-template.zip");
		final TemplatePreview template = new TemplatePreview();
		// With `needDown` true, the cell treats a tap as a download request.
		template.setNeedDown(true);
		template.setHeight(100);
		template.setTheme(0);
		template.setType(0);
		template.setTracking_code(1);
		template.setFile_tracking_id("t1");
		template.setRes_arr(Collections.singletonList(res));
		ThumbInfo info = new ThumbInfo();
		info.data = template;
		info.uniqueId = 100;
		// A one-cell grid whose adapter always returns the same item gives the cell a parent to
		// lay out in.
		GridView grid = new GridView(activity);
		final ThumbItem item = new ThumbItem(activity, 1, grid);
		grid.setAdapter(new BaseAdapter()
		{
			public int getCount() { return 1; }
			public Object getItem(int i) { return item; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View v, ViewGroup parent) { return item; }
		});
		// Measuring and laying out at 400 by 400 pixels gives the cell a size before `bindData`
		// runs.
		grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 400, 400);
		item.bindData(0, info);
		// Toasts from earlier steps are cleared, so only a toast raised by this download ends the
		// wait.
		ShadowToast.reset();

		item.contentLayout.performClick();
		AppStart.idleUntil(new BooleanSupplier()
		{
			public boolean getAsBoolean() { return ShadowToast.getTextOfLatestToast() != null; }
		}, 10000);
		assertEquals("下载失败!", ShadowToast.getTextOfLatestToast());
		// After the failure, the template still needs a download, the icon is back, and no
		// spinning animation is left on it.
		assertTrue(template.getNeedDown());
		assertEquals(View.VISIBLE, item.downloadIcon.getVisibility());
		assertNull(item.downloadIcon.getAnimation());
	}
}
