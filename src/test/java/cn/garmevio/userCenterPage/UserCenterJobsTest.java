package cn.garmevio.userCenterPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.garmevio.janeplus.AppStart.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.orderTempletPage.OrderGridAdapter;
import cn.garmevio.orderTempletPage.OrderGridviewPage;
import cn.garmevio.pageH5.H5AddPageTest;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.settingPage.SettingAppPage;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.UIAlertViewDialogV2;
import cn.garmevio.Message.MyMessagePage;
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.pageSquare.FrameGridViewPage;
import cn.garmevio.pageSquare.PlazaPage;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.ui.pickerview.adapter.NumericWheelAdapter;
import cn.garmevio.ui.pickerview.lib.WheelView;
import cn.garmevio.utils.FileUtils;

/**
 * The user center's jobs from MainActivity, against the backend replacement, for a user the test registers
 * and logs in through the app's login page, with two works in the plaza's first category and the server's notices.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest
{
	private MainActivity activity;
	private LoginInfo user;

	/** Starts the app, logs a new user in through the app (AppStart.logIn) and adds two public works to category 1. */
	private MainActivity start()
	{
		activity = AppStart.start();
		user = AppStart.logIn(activity);
		publishWorks("Work A", "Work B");
		return activity;
	}

	/** Adds public works of the logged-in user to category 1. */
	private static void publishWorks(String... names)
	{
		String cover = StubServer.publishAd("cover", "");
		for(String name : names)
		{
			PortfolioRequest.createPortfolio(Configure.getPocoUid(), Configure.getPocoAccessToken(), StubServer.baseUrl() + "/w/" + name.charAt(5),
					StubServer.baseUrl() + "/w/" + name.charAt(5), "p", name, cover, 1, 0, 1);
		}
	}

	private View root()
	{
		return activity.getWindow().getDecorView();
	}

	/** The home page's head button opens the portfolio (12) and waits until it lists the user's works. */
	private PortfolioPage openPortfolio()
	{
		click(AppStart.find(root(), Main3DPage.class), "headButton");
		final PortfolioPage page = AppStart.find(root(), PortfolioPage.class);
		AppStart.idleUntil(() -> ((List<?>)ReflectionHelpers.getField(page, "items")).size() == 2, 5000);
		return page;
	}

	private static void clickDialogButton(String text)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		AppStart.findText(dialog.getWindow().getDecorView(), text).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The portfolio lists the two works; deleting one removes it on the server and from the list, and the one left scrolls into view whole. */
	@Test
	public void portfolioListsAndDeletesWorks()
	{
		start();
		PortfolioPage page = openPortfolio();
		final List<ItemInfo> items = ReflectionHelpers.getField(page, "items");
		assertEquals(2, items.size());
		assertEquals(12, activity.getCurrentPageId());
		final android.widget.AbsListView grid = ReflectionHelpers.getField(page, "gridView");
		AppStart.idleUntil(() -> cell(grid) != null && cell(grid).itemImage.isMarked(), 5000);
		cell(grid).itemContainer.performLongClick();
		cell(grid).deleteImage.performClick();
		clickDialogButton("删除");
		AppStart.idleUntil(() -> items.size() == 1, 5000);
		assertEquals(1, PortfolioRequest.getPortfolio(user.userId, Configure.getPocoAccessToken()).portfolios.size());
		assertEquals(1, items.size());
		for(int i = 0; i < 5; i++) // the work left, beside an empty cell, scrolls into view whole
		{
			grid.scrollListBy(grid.getHeight());
			ShadowLooper.idleMainLooper();
		}
		assertTrue(cell(grid).getBottom() <= grid.getHeight());
	}

	/** The cover's sheet builder (UIAlertViewDialogV2) made into a second dialog: it shows, and its button hands the listener that dialog. */
	@Test
	public void alertSheetBuilderMakesASecondDialog()
	{
		activity = AppStart.start();
		final DialogInterface[] clicked = new DialogInterface[1];
		UIAlertViewDialogV2.Builder builder = new UIAlertViewDialogV2.Builder(activity);
		builder.setPositiveButton("更换封面", (dialog, which) -> clicked[0] = dialog);
		builder.create();
		Dialog second = builder.create();
		second.show();
		clickDialogButton("更换封面");
		assertEquals(second, clicked[0]);
	}

	/** The works the portfolio listed are saved with their one-tap apply flag; at the next start the saved list keeps it. */
	@Test
	public void savedWorksKeepTheirApplyFlagAtTheNextStart()
	{
		start();
		openPortfolio();
		activity = AppStart.start(); // again, as a new process: home loads the saved list
		assertEquals(2, UserInfoManager.portfolios.size());
		assertEquals(1, UserInfoManager.portfolios.get(0).isApply);
		assertEquals(1, UserInfoManager.portfolios.get(1).isApply);
	}

	/**
	 * At 320x470, the portfolio's works come in while the grid, still empty, is laid out once more before their notify runs (the
	 * load swaps the list on its thread, then posts the notify): the grid lists them (the footer's holder, reused as the
	 * cell of a work in that layout, was then handed to the works' adapter: ClassCastException).
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
	public void worksArrivingBeforeTheirNotifyAreListed() throws Exception
	{
		start();
		publishWorks("Work C", "Work D"); // four: the second row of works reaches below the screen
		android.widget.AbsListView grid;
		final PortfolioPage page;
		synchronized(PortfolioAndPlazaParse.class) // the load waits to save the list it got: the empty grid is laid out first
		{
			click(AppStart.find(root(), Main3DPage.class), "headButton");
			page = AppStart.find(root(), PortfolioPage.class);
			grid = ReflectionHelpers.getField(page, "gridView");
			grid.requestLayout(); // a frame is due when the works come in
		}
		for(int i = 0; i < 500 && ((List<?>)ReflectionHelpers.getField(page, "items")).size() < 4; i++)
		{
			Thread.sleep(10); // the main looper stays still: the frame comes before the notify
		}
		Thread.sleep(100); // the load posts its notify
		assertTrue(AppStart.idleUntil(() -> cell(grid) != null, 5000));
		assertEquals(4, ((List<?>)ReflectionHelpers.getField(page, "items")).size());
	}

	/** Portfolio -> a work's preview (32) -> back -> back to home: every screen draws (the whole window). */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void workPreviewAndBackDrawEveryScreen()
	{
		start();
		PortfolioPage page = openPortfolio();
		draw();
		final android.widget.AbsListView grid = ReflectionHelpers.getField(page, "gridView");
		AppStart.idleUntil(() -> cell(grid) != null && cell(grid).itemImage.isMarked(), 5000);
		cell(grid).itemContainer.performClick();
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 32, 5000));
		draw();
		activity.onBackPressed();
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 12, 5000));
		draw();
		activity.onBackPressed();
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 0, 5000));
		draw();
	}

	private void draw()
	{
		ShadowLooper.idleMainLooper();
		root().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root().getWidth(), root().getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/** The avatar opens the account menu, which shows the user's integral (the login's daily 10); its logout button logs the user out. */
	@Test
	public void accountMenuLogsOut()
	{
		start();
		PortfolioPage page = openPortfolio();
		click(page, "avatarImage");
		UserInfoManagerPage menu = AppStart.find(root(), UserInfoManagerPage.class);
		assertEquals("10", ((TextView)ReflectionHelpers.getField(ReflectionHelpers.getField(menu, "integralItem"), "valueView")).getText().toString());
		click(menu, "logoutButton");
		clickDialogButton("退出");
		assertFalse(ShareManager.ensureQqLogin());
		assertEquals("", Configure.getPocoUid() == null ? "" : Configure.getPocoUid());
	}

	/** The profile's birthday row, for a user with none, opens the date picker on January, whose day wheel has its 31 days. */
	@Test
	public void birthdayPickerShowsTheMonthsDays()
	{
		start();
		click(openPortfolio(), "avatarImage");
		click(AppStart.find(root(), UserInfoManagerPage.class), "myInfoItem");
		click(AppStart.find(root(), UserMaterialPage.class), "birthdayLayout");
		PickerDatePage picker = AppStart.find(root(), PickerDatePage.class);
		assertEquals(0, ((WheelView)ReflectionHelpers.getField(picker, "monthWheel")).getCurrentItem());
		assertEquals(31, ((NumericWheelAdapter)ReflectionHelpers.getField(ReflectionHelpers.getField(picker, "dayWheel"), "adapter")).getItemsCount());
	}

	/** The integral page opens from the portfolio and loads the task page's address; its cloud album link, run by the page's web view client, opens the cloud album. */
	@Test
	public void integralPageRunsItsLinks() throws Exception
	{
		start();
		click(openPortfolio(), "integralLayout");
		WebView web = ReflectionHelpers.getField(AppStart.find(root(), IntegralPage.class), "webView");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(APIConfig.getInstance().getWapDutyListUrl()));
		String html;
		try(java.io.InputStream in = new java.net.URL(url).openStream())
		{
			html = new String(in.readAllBytes(), "UTF-8");
		}
		java.util.regex.Matcher cloud = java.util.regex.Pattern.compile("href=\"(jack://action_cloudAlbum/[^\"]*)\"").matcher(html);
		assertTrue(cloud.find());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cloud.group(1)));
		AppStart.idleUntil(() -> activity.getCurrentPageId() == 22, 5000);
		assertEquals(22, activity.getCurrentPageId());
	}

	/** With the account menu open, the install broadcast of an app that an integral task names (Beauty Camera, 1008) earns credit once: the server, the stored integral and the menu's row read 20. */
	@Test
	public void installingNamedAppEarnsIntegral()
	{
		start();
		click(openPortfolio(), "avatarImage");
		final TextView row = ReflectionHelpers.getField(ReflectionHelpers.getField(AppStart.find(root(), UserInfoManagerPage.class), "integralItem"), "valueView");
		AppStart.idleUntil(() -> "10".equals(row.getText().toString()), 5000);
		android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
		app.packageName = "my.beautyCamera";
		shadowOf(activity.getPackageManager()).installPackage(app);
		activity.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:my.beautyCamera")));
		AppStart.idleUntil(() -> !"10".equals(row.getText().toString()), 5000);
		assertEquals("20", LoginBiz.fetchUserInfoWithConfig(user.userId, Configure.getPocoAccessToken()).credit);
		assertEquals("20", Configure.getPocoIntegral());
		assertEquals("20", row.getText().toString());
	}

	/** The home page, rebuilt on the way back from the portfolio, badges the unread notices; the message page lists it. */
	@Test
	public void messagesAreListed()
	{
		start();
		openPortfolio();
		activity.onBackPressed();
		final TextView badge = ReflectionHelpers.getField(AppStart.find(root(), Main3DPage.class), "headBadgeText");
		AppStart.idleUntil(() -> "2".equals(badge.getText().toString()), 5000); // welcome, the login's daily integral
		assertEquals("2", badge.getText().toString());
		PortfolioPage page = openPortfolio();
		click(page, "messageLayout");
		final MyMessagePage messages = AppStart.find(root(), MyMessagePage.class);
		final List<?> list = ReflectionHelpers.getField(messages, "messageList");
		AppStart.idleUntil(() -> !list.isEmpty(), 5000);
		assertFalse(list.isEmpty());
		assertEquals(View.GONE, ((View)ReflectionHelpers.getField(messages, "noNetLayout")).getVisibility());
	}

	/** The home page's plaza button opens the plaza (11), whose first category tab lists the two works. */
	@Test
	public void plazaListsCategoryWorks()
	{
		start();
		click(AppStart.find(root(), Main3DPage.class), "plazaButton");
		assertNotNull(AppStart.find(root(), PlazaPage.class));
		AppStart.idleUntil(() -> AppStart.find(root(), FrameGridViewPage.class) != null
				&& ((List<?>)ReflectionHelpers.getField(AppStart.find(root(), FrameGridViewPage.class), "items")).size() == 2, 8000);
		assertEquals(2, ((List<?>)ReflectionHelpers.getField(AppStart.find(root(), FrameGridViewPage.class), "items")).size());
	}

	/** "more recommend" on the home page opens the suit square (30), whose refresh stores the server's suit list. */
	@Test
	public void suitSquareStoresSuitList()
	{
		start();
		final File list = FileUtils.getDirOnSdOrInternal(activity, "PocoJanePlus/appdata/suits/JPSPackage.json", "suits/JPSPackage.json");
		list.delete();
		click(AppStart.find(root(), Main3DPage.class), "moreRecommendView");
		assertEquals(30, activity.getCurrentPageId());
		AppStart.idleUntil(() -> list.exists(), 8000);
		assertTrue(FileUtils.readTextFile(list.getPath()).contains("packageThemeId"));
	}

	/** Settings from the account menu change the phone: password check, SMS code, new phone on the server. */
	@Test
	public void settingsChangePhone()
	{
		start();
		click(openPortfolio(), "avatarImage");
		click(AppStart.find(root(), UserInfoManagerPage.class), "settingButton");
		click(AppStart.find(root(), SettingAppPage.class), "phoneItem");
		click(AppStart.find(root(), CustomDialog.class), "confirmButton");
		AppStart.idleUntil(() -> AppStart.find(root(), UserPhonePswCheckPage.class) != null, 3000);
		UserPhonePswCheckPage check = AppStart.find(root(), UserPhonePswCheckPage.class);
		((TextView)ReflectionHelpers.getField(check, "passwordEdit")).setText("password1");
		click(check, "okButton");
		AppStart.idleUntil(() -> AppStart.find(root(), UserPhoneEditPage.class) != null, 5000);
		UserPhoneEditPage edit = AppStart.find(root(), UserPhoneEditPage.class);
		final String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
		((TextView)ReflectionHelpers.getField(edit, "phoneInput")).setText(phone);
		click(edit, "getCodeText");
		AppStart.idleUntil(() -> StubServer.smsCode("86", phone) != null, 5000);
		((TextView)ReflectionHelpers.getField(edit, "codeInput")).setText(StubServer.smsCode("86", phone));
		click(edit, "okButton");
		AppStart.idleUntil(() -> phone.equals(Configure.getPocoPhone()), 5000);
		APIConfig c = APIConfig.getInstance();
		assertEquals(user.userId, LoginBiz.loginByPhonePassword(c.getLoginUrl(), c.getVersion(), c.getPlatform(), "86", phone, "password1").userId);
	}

	/** The work's sort button opens the reorder page (10); a drag and confirm put the pages in the new order. */
	@Test
	public void reorderWorkPages() throws Exception
	{
		activity = Works.start();
		h5AddPage2 editor = Works.builtWork(activity);
		click(H5AddPageTest.row(editor, 2), "copyButton"); // a second page that moves (the cover stays first)
		String first = AllPageBeans.current.pages.get(1).bgPath, second = AllPageBeans.current.pages.get(2).bgPath;
		click(editor, "sortButton");
		OrderGridviewPage order = AppStart.find(root(), OrderGridviewPage.class);
		assertEquals(10, activity.getCurrentPageId());
		((OrderGridAdapter)ReflectionHelpers.getField(order, "gridAdapter")).reorderItems(0, 1);
		click(order, "confirmButton");
		assertEquals(second, AllPageBeans.current.pages.get(1).bgPath);
		assertEquals(first, AllPageBeans.current.pages.get(2).bgPath);
		assertEquals(second, DraftBoxDatas.drafts.get(1).jsonName); // each page keeps its draft
	}

	/** The grid's first work cell (after the header row). */
	private static PortfolioGridItemView cell(android.widget.AbsListView grid)
	{
		for(int i = 0; i < grid.getChildCount(); i++)
		{
			if(grid.getChildAt(i) instanceof PortfolioGridItemView)
			{
				return (PortfolioGridItemView)grid.getChildAt(i);
			}
		}
		return null;
	}

}
