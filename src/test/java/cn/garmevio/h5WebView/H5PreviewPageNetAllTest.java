package cn.garmevio.h5WebView;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.suits.writeApplyJSON;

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

	/** H7: "apply" on a work reads its apply.json, finds the work's suit among the suit packages and builds the suit to apply, with the song's address on the server. */
	@Test
	public void applyingAWorkFindsItsSuit() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Works.start();
		// the work's apply.json as SavePage writes it beside the uploaded work, made with the bundled suit 4001; its song is on the phone
		AllPageBeans.current = Works.twoPageWork("w8");
		AllSuits.suit = h5SuitsUtils.findThemeById("4001").SuitsThemeUnitArray.get(0).suit;
		h5SuitsUtils.applySuitToPages();
		ApplyConstant.savePath = ApplyConstant.tempPath = "4001";
		writeApplyJSON.save(Works.appdata() + "/suits/apply/apply.json", AllPageBeans.current);
		ApplyConstant.savePath = ApplyConstant.tempPath = null;
		AllSuits.suit = null;
		new File(Works.appdata() + "/music").mkdirs();
		new File(Works.appdata() + "/music/music1.mp3").createNewFile();

		PortfolioInfo info = new PortfolioInfo();
		info.portfolioId = "8";
		info.portfolioUrl = "http://localhost/works/8/janeplus.html";
		H5PreviewPageNetAll page = activity.showPortfolioH5Preview(info, new File(Works.image(Works.appdata() + "/share8.png", Color.BLUE)), "Ann");
		// the fetched apply.json is handed on as the fetch does it
		((Handler)Works.field(page, "messageHandler")).sendEmptyMessage(2);
		ShadowLooper.idleMainLooper();
		assertEquals(AllSuits.packages.get(0), Works.field(page, "suitsPackage"));
		assertEquals("4001", ApplyConstant.savePath);
		assertEquals(APIConfig.serverBaseUrl + "/o/beauty_material/app/music/music1.mp3", AllSuits.suit.musicNetPath);
	}
}
