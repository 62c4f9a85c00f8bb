package cn.garmevio.pageModelList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.res_arr;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.pageShare.UnlockSharePage2;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ThumbItemTest
{
	/** T3: a locked template opens the unlock page; while locked, nothing is downloaded. */
	@Test
	public void lockedTemplateOpensTheUnlockPageAndStaysLocked()
	{
		MainActivity activity = AppStart.start();
		previewDic dic = new previewDic();
		dic.setPreviewLock("WeiChatFriends");
		res_arr res = new res_arr();
		res.setInfo("style.json");
		res.setPreviewDic(dic);
		TemplatePreview template = new TemplatePreview();
		template.setNeedDown(true);
		template.setHeight(100);
		template.setType(0);
		template.setTracking_code(1);
		template.setFile_tracking_id("locked");
		template.setRes_arr(Collections.singletonList(res));
		ThumbInfo info = new ThumbInfo();
		info.data = template;
		info.uniqueId = 100;
		ThumbItem item = new ThumbItem(activity, 1, null);
		item.setLayoutParams(new AbsListView.LayoutParams(100, 100));
		item.bindData(0, info);

		item.contentLayout.performClick();
		UnlockSharePage2 page = AppStart.find(activity.getWindow().getDecorView(), UnlockSharePage2.class);
		assertNotNull(page);
		page.findViewById(R.id.unlock_share_page_2_rl_download_or_unlock).performClick();
		assertNull(template.mStyleResDownLoad);
	}
}
