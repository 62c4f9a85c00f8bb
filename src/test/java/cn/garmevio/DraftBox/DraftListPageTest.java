package cn.garmevio.DraftBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import cn.garmevio.DraftBox.Page.DraftListPage;
import cn.garmevio.DraftBox.Page.GridItemView;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class DraftListPageTest
{
	@Before
	public void savedWork() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		AllPageBeans.currentIndex = -1;
		AllPageBeans.current = new AllPageBean();
		// A saved work as SavePage leaves it: page JSON, one draft per page and its files in H5DraftBox.
		AllPageBean work = Works.twoPageWork("w1");
		H5DraftBoxUtils.savePageJson(work, true);
		Works.drafts(work, Works.appdata() + "/H5DraftBox/w1/DraftBox");
		FileUtils.copyDirectory(work.htmlName, Works.appdata() + "/H5DraftBox/w1");
		FileUtils.deleteByPath(work.htmlName);
	}

	/** H6: the start loads the saved work with its drafts; copying it from the list keeps both after a reload. */
	@Test
	public void copiedWorkGetsItsOwnFolderAndSurvivesReload() throws Exception
	{
		MainActivity activity = Works.start();
		assertEquals(1, AllPageBeans.allPages.size());
		assertEquals(2, DraftBoxDatas.pageDrafts.get(0).size());

		activity.openDraftList();
		DraftListPage page = AppStart.find(activity.getWindow().getDecorView(), DraftListPage.class);
		GridItemView.ItemViewListener listener = (GridItemView.ItemViewListener)Works.field(page, "itemViewListener");
		listener.onItemLongClick(0, null);
		listener.onCopyClick(0, null);

		assertEquals(2, AllPageBeans.allPages.size());
		String copy = AllPageBeans.allPages.get(0).bgNetPath;
		assertNotEquals("w1", copy);
		assertTrue(new File(Works.appdata() + "/H5DraftBox/" + copy + "/DraftBox/d2/d2.txt").exists());
		H5DraftBoxUtils.loadH5DraftBoxes();
		assertEquals(2, AllPageBeans.allPages.size());
	}

	/** H1 and H6: opening a draft edits a copy of it, with its page drafts, and keeps a backup. */
	@Test
	public void openingADraftLoadsItsPagesAndDraftsAndBacksItUp() throws Exception
	{
		MainActivity activity = Works.start();
		activity.openDraftList();
		DraftListPage page = AppStart.find(activity.getWindow().getDecorView(), DraftListPage.class);
		((GridItemView.ItemViewListener)Works.field(page, "itemViewListener")).onItemClick(0, null);

		assertTrue(activity.getCurrentPage() instanceof h5AddPage2);
		assertTrue(DraftBoxDatas.isFromDraft);
		assertEquals(2, AllPageBeans.current.pages.size());
		assertEquals("d1", DraftBoxDatas.drafts.get(0).jsonName);
		assertEquals("d2", DraftBoxDatas.drafts.get(1).jsonName);
		assertTrue(new File(Works.appdata() + "/temp/tempH5/w1/HtmlData/work.json").exists());
		assertTrue(new File(Works.appdata() + "/TempDraftBox/w1/DraftBox/d1/d1.txt").exists());
		assertFalse(new File(Works.appdata() + "/H5DraftBox/w1").exists());
	}
}
