package cn.garmevio.h5WebView;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.h5Data.Works;
import cn.garmevio.janeplus.MainActivity;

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
}
