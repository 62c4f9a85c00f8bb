package cn.garmevio.h5WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pageH5.H5AddPageTest;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.savePage.SaveBtnsPage;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class H5PreviewPageNetAllTest
{
	/** H7: a work of the portfolio opens on page 32, and "copy link" copies the work's address. */
	@Test
	public void portfolioWorkOpensAndCopiesItsLink() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Works.start();
		PortfolioInfo info = new PortfolioInfo();
		info.portfolioId = "7";
		info.portfolioName = "Trip";
		info.portfolioUrl = "http://localhost/works/7/janeplus.html";
		info.coverImgUrl = "http://localhost/works/7/janeplus.jpg";
		File shareImage = new File(Works.image(Works.appdata() + "/share7.png", Color.BLUE));

		H5PreviewPageNetAll page = activity.showPortfolioH5Preview(info, shareImage, "Ann");
		assertEquals(32, activity.getCurrentPageId());
		Works.click(page, "copyLinkButton");

		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(info.portfolioUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** H7: "apply" on a work saved to the portfolio downloads its song, builds the work's suit and, with photos picked, opens it in the editor. */
	@Test
	public void anOnlineWorkIsAppliedIntoTheEditor() throws Exception
	{
		MainActivity activity = Works.start();
		SaveBtnsPage sheet = H5AddPageTest.saveSheet(activity);
		Works.click(sheet, "collectionLayout");
		Works.click(sheet, "draftNoButton");
		AppStart.idleUntil(() -> activity.getCurrentPageId() == 12, 15000);
		PortfolioInfo work = PortfolioRequest.getPortfolio(Configure.getPocoUid(), Configure.getPocoAccessToken()).portfolios.get(0);
		FileUtils.deleteByPath(Works.appdata() + "/music");

		H5PreviewPageNetAll page = activity.showPortfolioH5Preview(work, new File(Works.image(Works.appdata() + "/share8.png", Color.BLUE)), "Ann");
		Works.click(page, "musicApplyLayout");
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 2, 10000));
		assertEquals(APIConfig.serverBaseUrl + "/o/beauty_material/app/music/music1.mp3", AllSuits.suit.musicNetPath);
		assertTrue(new File(Works.appdata() + "/music/music1.mp3").length() > 0);
		assertTrue(Works.pickPhotos(activity) instanceof h5AddPage2);
		assertEquals(2, AllPageBeans.current.pages.size());
	}
}
