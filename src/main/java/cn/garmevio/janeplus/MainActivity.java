/*
 * MainActivity is the app's host activity: it starts shared services, then routes every screen
 * through numbered page ids handled by the PageActivity base class. onCreate runs quick set-up on
 * the main thread and starts a worker thread for config loading, asset copies and JSON parsing.
 * The worker posts back through mainThreadHandler to show either the intro or the main page. The
 * public show methods get a page for an id with showPage, configure it, and record its arguments
 * with putPageArgs. getPageById builds pages, and attachPage, reattachPage and createPage read
 * those recorded arguments back when a page returns. Pop pages are built directly and shown with
 * showPopPage, with no id and no stored arguments. Leaving the app takes two back presses within
 * three seconds.
 */
package cn.garmevio.janeplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.garmevio.DraftBox.Page.DraftListPage;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.apiManage.Portfolio.entity.CategoryInfo;
import cn.garmevio.apiManage.Portfolio.entity.PLazaInfo;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.config.ConfigIni;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.config.H5Constant;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.DblibUtils;
import cn.garmevio.download.MainNetResourceManager;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.h5WebView.H5PreviewPageAll;
import cn.garmevio.h5WebView.H5PreviewPageNetAll;
import cn.garmevio.h5WebView.H5PreviewSuitInitPage;
import cn.garmevio.h5WebView.H5PreviewSuitPage;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.EffectParse;
import cn.garmevio.jsonParse.MainAdBusyResource;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.orderTempletPage.OrderGridviewPage;
import cn.garmevio.pageAbout.AboutPage2;
import cn.garmevio.pageCloudAlbum.CloudAlbumClassifiedPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumConfigInit1;
import cn.garmevio.pageCloudAlbum.CloudAlbumCreateFolderPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumInnerPage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumMainPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumMovePage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumPagerPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumSettingPage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumTransportListPage;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.pageMaterialList.MaterialListPage;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageSquare.PlazaPage;
import cn.garmevio.pageSuitSquare.SuitSquarePage;
import cn.garmevio.puzzle.PolygonImageInfo;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.savePage.CategoryInfoParser;
import cn.garmevio.selecttheme.SelectThemePage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.statisticsII.TJService;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.suits.OneSuitsPackage;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.updateVersion.UpdateAPK;
import cn.garmevio.userCenterPage.PortfolioAndPlazaParse;
import cn.garmevio.userCenterPage.PortfolioPage;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.garmevio.utils.ToastUtils;
import cn.garmevio.apiManage.APIConfig;
/**
 * Static state here is shared app-wide: other classes reach the running instance through
 * MainActivity.activity, and the inner listener calls back into this instance's page methods.
 */
public class MainActivity extends PageActivity
{

	/**
	 * Holds the activity itself (set in onCreate), which is why casts such as (Activity)appContext
	 * in openDraftList succeed.
	 */
	private static Context appContext;

	/**
	 * Assigned at the very start of onCreate, before the worker thread or any page method reads
	 * it.
	 */
	public static MainActivity activity;
	/**
	 * Read by createPage for page id 1 to restore the theme selection on a SelectThemePage.
	 */
	public static int selectedTheme = 0; //主题选择

	/**
	 * The only page id given to goBackUnlessIn and goBackTabUnless when back is pressed. It starts
	 * at 0, the id of the main 3D page.
	 */
	private static int pendingPageId = 0;


	/**
	 * Set by the first back press in handleBackPress and cleared again 3000 ms later; a second
	 * press while it is true exits the app.
	 */
	protected boolean backPressedOnce = false; // 用于记录是否连续按返回关闭软件
	/**
	 * When true, the worker thread in onCreate does not post the delayed enterMainPage.
	 */
	private boolean mainPageEntered = false;
	/**
	 * Created in a field initializer, so it binds to the thread that constructs the activity (the
	 * main thread). Runnables the worker thread posts here therefore run on the UI thread.
	 */
	Handler mainThreadHandler = new Handler();

	/**
	 * Saved grid positions are passed to the model list page only from the second
	 * showModelListPage call onward.
	 */
	private boolean firstSelection = true; // 是否首次选择模板

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// Both statics must be set before anything else, because ShareData, the worker thread and
		// later helpers all read them.
		activity = this;
		appContext = this;
		// Used only to log how long it takes, from here, until enterMainPage runs.
		final long startTime = System.currentTimeMillis();

		ShareData.init(activity);

		ShareData.init((Context)activity);

		// Channel id comes from the manifest meta-data and stays 0 when there is none. Mode 4
		// later turns off the quiet update check.
		Bundle  data = Utils.getMetaData(appContext);
		if(data != null)
		{
			Constant.mode = data.getInt("CHANNEL_ID", 0);
		}
		// The welcome page (id 17) is displayed before any initialization. With false it is only
		// shown, not closed.
		showWelcomePage(false);

		//数据库初始化
		DblibUtils.init(appContext);

		// The API client (all the app's own requests go through it).
		APIConfig.init(appContext, Utils.getAppVersion(appContext), ConfigIni.environment);

		//初始化-imageLoader
		initImageLoader();

		//初始化分享平台
		ShareManager.configurePlatformKeys();

		TongJi.init(activity);

		//加载用户相关信息
		UserInfoLoader.getInstance(appContext);

		// Calling getInstance here makes the singleton exist before peekInstance is used at the
		// end of onCreate and in onResume.
		MainNetResourceManager.getInstance(appContext);

		ParseJsonUtils.parseDataJson(appContext);
		// 通过反射开启硬件加速
		try
		{
			// Both the flag constant and setFlags are looked up by reflection. Any lookup or
			// invoke failure falls into the empty catch and leaves the window flags unchanged.
			// Passing the flag as both value and mask sets only that bit.
			Field field = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
			if(field != null)
			{
				int flag = field.getInt(null);
				Method setFlags = Window.class.getMethod("setFlags", int.class, int.class);
				if(setFlags != null)
				{
					setFlags.invoke(getWindow(), flag, flag);
				}
			}
		}
		catch(Exception e)
		{
		}

		// Runs before the worker thread, which writes files under Utils.getStoragePath(). If
		// storage is not mounted, the dialog it shows offers only exiting.
		checkStorage();
		// Configuration, asset copies and JSON parsing run off the UI thread. Anything touching
		// pages is posted through mainThreadHandler, which was created with the activity on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// Config must load first, because the rest of the thread reads
					// Configure.appVer, build type, debug and music flags. A failure is only
					// printed, and the thread goes on with whatever Configure already holds.
					Configure.loadConfig(appContext);
					TextTempInfo.sourcePath = Configure.getNickName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String currentVersion = Utils.getAppVersion(appContext);
				if (!currentVersion.equals(Configure.appVer)) {

					String draftBoxPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox";
					File draftBox = new File(draftBoxPath);
					if (draftBox.exists()) {
					}
				}

				//更新登陆
				if (ShareManager.ensureQqLogin()) {
					// Only when ensureQqLogin returns true and the build type matches one of the
					// two PocoType values is the stored login cleared.
					String type = Configure.getPocoBuildType();
					if (type.equals(Configure.PocoType.QQ.getValue()) || type.equals(Configure.PocoType.FACEBOOK.getValue())) {
						ShareManager.clearLoginInfo(appContext);// 清除单一登录状态
					}
				}
				// Debug visibility follows the flag just loaded by Configure.loadConfig.
				activity.setDebugVisible(Configure.isDebugMode());

				h5SuitsUtils.loadSuits(appContext);

				//默认封面
				File coverFile = new File(Utils.getStoragePath() + "/PocoJanePlus/appdata/cover_default.img");
				// The default cover is copied from assets only when missing, so an existing file
				// is never overwritten.
				if(!coverFile.exists())
				{
					h5Utils.copyAssetToDirectory("h5Floder/cover_default.img", Utils.getStoragePath() + "/PocoJanePlus/appdata", appContext);
				}

				// On first run or a version change, the bundled script is refreshed in a fixed
				// order. The old janeplushx1.js is deleted, the versioned asset is copied into the
				// js folder, and it is then moved onto the fixed name. Deleting first frees the
				// target name for moveFile, and updateH5ScriptPath runs only after the file is in
				// place.
				if (Configure.isFirstRun() || !Utils.getAppVersion(appContext).equals(Configure.appVer)) {
					//复制默认js文件
					final String jsPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/js" + File.separator + "janeplushx1.js";
					File jsfile = new File(jsPath);
					if (jsfile.exists()){
						jsfile.delete();
					}

					String tmpPath = "h5Floder/pocojs/janeplushx1_4.js";
					h5Utils.copyAssetToDirectory(tmpPath, Utils.getStoragePath() + "/PocoJanePlus/appdata/js", appContext);
					FileUtils.moveFile(Utils.getStoragePath() + "/PocoJanePlus/appdata/js" + File.separator + "janeplushx1_4.js", jsPath);

					h5Utils.updateH5ScriptPath();
				}

				// The H5 base url field is set to the app version string, not to an address.
				H5Constant.baseUrl = Utils.getAppVersion(appContext);

				h5Utils.initH5Caches();
				// A pending music update is turned into a one-time tip flag. Saving right away
				// keeps the tip from being raised again on the next launch.
				if (Configure.isMusicUpdate()) {
					Configure.setShowMusicTip(true);
					Configure.setMusicUpdate(false);
					Configure.saveConfig(appContext);
				}

				// Stored as width*height, e.g. "1080*1920" for a 1080 by 1920 screen, and saved on
				// each launch.
				Configure.setPocoScreen(ShareData.screenWidth + "*" + ShareData.screenHeight);
				Configure.saveConfig(appContext);
				MainAdBusyResource.getOrLoadBundle();
				// Page entry is delayed 1200 ms after config work ends, so the welcome page stays
				// up for the worker's run time plus 1.2 s. For example, if the worker reaches here
				// 300 ms after startTime, the "bbb" log reports about 1500.
				if(!mainPageEntered)
				{
					mainThreadHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							enterMainPage(false);
							Log.i("bbb", " onCreate enterMainPage " + (System.currentTimeMillis() - startTime));
						}
					}, 1200);
				}

				// These static effect tables load after the entry post has been queued, so they
				// may be filled before or after enterMainPage runs.
				MakeMixAndEffect.effectItems = EffectParse.loadEffectItems(appContext);
				MakeMixAndEffect.effectInfosByColor = EffectParse.loadEffectInfoMap(appContext);

				//加载个人相册
				UserInfoManager.setSquareCategories(CategoryInfoParser.loadCategoryMap(appContext));

				//加载作品集和广场分类信息
				UserInfoManager.setPLazaGroups(PortfolioAndPlazaParse.loadPlazaWorks(appContext, UserInfoManager.getSquareCategories()));

				// Suit-square categories are not parsed from data; there is always one entry,
				// catId "1001", under the key "suitsquare".
				HashMap<String, List<CategoryInfo>> otherMap = new HashMap<String, List<CategoryInfo>>();
				List<CategoryInfo> otherPlazas = new ArrayList<CategoryInfo>();
				CategoryInfo info = new CategoryInfo();
				info.catId = "1001";
				info.catName = "更多推荐";
				otherPlazas.add(info);
				otherMap.put("suitsquare", otherPlazas);

				UserInfoManager.setSuitSquareCategories(otherMap);
				// Statistics start on the main thread and only after all loading in this thread
				// has finished.
				mainThreadHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						TJService.start(appContext);
						TongJi.flush();
					}
				});

			}
		}).start();
		// Runs on the main thread while the worker thread may still be loading config.
		MainNetResourceManager.peekInstance().updatePkgAndTheme(false);
		// The channel name keeps its literal default when there is no meta-data bundle. If the
		// bundle exists but lacks CHANNEL_NAME, getString returns null and that null is passed on.
		Bundle appInfo = Utils.getMetaData(appContext);
		String channelName = "其它";
		if(appInfo != null)
		{
			channelName = appInfo.getString("CHANNEL_NAME");
		}
		//百度统计
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		StatService.setAppChannel(appContext, (channelName), true);
		// Sessions time out after 30 seconds, and logs are sent on a time interval of 1 rather
		// than on launch.
		StatService.setSessionTimeOut(30);

		StatService.setOn(appContext, 1);

		StatService.setLogSenderDelayed(0);

		StatService.setSendLogStrategy(appContext, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
		StatService.setDebugOn(false);

		/*判断是否开启检查更新*/
		if(ConfigIni.autoCheckUpdate)
		{
			// The quiet update check runs only when auto-check is on and the channel mode is not
			// 4.
			if(Constant.mode != 4)
			{
				UpdateAPK.checkUpdateQuietly(appContext);
			}
		}
	}

	/**
	 * Must run before any ImageLoader use; cacheUserIcons and onDestroy both rely on this
	 * instance.
	 */
	public void initImageLoader()
	{
		ImageLoader.getInstance().init(ImageLoaderConfig.getLoaderConfig(appContext));
	}

	//检测SD卡
	private void checkStorage()
	{
		String state = Environment.getExternalStorageState();
		// If storage is not mounted, a non-cancelable dialog appears whose only button finishes
		// the activity and exits the process. If it is mounted, free space under 20 * 1024 * 1024
		// = 20,971,520 bytes only shows a toast.
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{
			new UIAlertViewDialog(appContext)
					.setMessage("未检测到SD卡,无法正常使用")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					System.exit(0);
				}
			})
					.create()
					.setCancelable(false)
					.show();
		}
		else
		{
			if (FileUtils.getSdCardAvailableSize() < 20 * 1024 * 1024)
			{
				ToastUtils.showToast(appContext, "SD卡存储空间小于10M,部分功能可能无法正常使用");
			}
		}
	}

	/******************************** Pages ********************************/

	/**
	 * 展示模板列表页
	 */
	public void showModelListPage(TemplatePreview templatePreview, int mode,
	                                                    Bitmap bg, int effectPage, ThumbItem.Listener listener, boolean deleteMode,int showMix)
	{

		// Clears TextTempInfo's static text state before each model list is shown.
		TextTempInfo.clearAll();
		// Page id 8. A null result ends the call without setting anything.
		ModelListPage page = (ModelListPage)showPage(8, true);
		if (page == null)
			return;

		// This call passes (true, false). Restores through attachPage and createPage pass (true,
		// true).
		page.setRestoreFlags(true, false);

		// With a preview, it becomes the selection. Without one, mode takes
		// Configure.info.modelTheme unless either value is 4. For example, mode 1 with theme 2
		// becomes 2; mode 4 stays 4; mode 1 with theme 4 stays 1.
		if (null != templatePreview)
		{
			page.setCurSelTemplatePreview(templatePreview);
		}
		else
		{
			if (4 != mode && Configure.info.modelTheme != 4)
			{
				mode = Configure.info.modelTheme;
			}

			int[] section = Configure.info.modelGridCurSelItem;
			int[] position = Configure.info.modelGridCurOffset;
			if (!firstSelection)
				page.setSavedPositions(section, position);
		}
		firstSelection = false;
		page.init(mode, bg, effectPage, listener, deleteMode);
		// Nine slots in the order createPage and attachPage read for id 8: mode (possibly replaced
		// above), bg, effectPage, listener, deleteMode, preview, a true scroll flag and two zeroed
		// int[2] position arrays.
		putPageArgs(8, new Object[] { mode, bg, effectPage, listener, deleteMode, templatePreview, true, new int[]{0, 0}, new int[] { 0, 0} });

		// Writes showMix into slot 0 of the main page's args. attachPage and createPage read that
		// slot as Main3DPage's effect page, so the main page comes back on that effect page.
		Object[] pagerArgs = getPageArgs(0);
		if(pagerArgs != null && pagerArgs.length > 0)
		{
			pagerArgs[0] = showMix;
		}
	}

	/**
	 * 设置关于页面的背景
	 *
	 * @param bmp
	 */
	public void setAboutScreenBitmap(Bitmap bmp)
	{

		// Page id 19. No args are stored, so a rebuilt About page gets no background from here.
		AboutPage2 page = (AboutPage2)showPage(19, true);
		if (page != null)
		{
			page.setScreenBmp(bmp);
		}

	}

	public void showPlazaPage(int pageId, Bitmap bitmap)
	{
		TongJi.trackEvent("首页/广场");
		TongJi.SensorsData.trackClick(R.string.首页_主页面_打开广场,appContext);
		TongJi.SensorsData.trackScreenView(R.string.首页_广场页_主页面,appContext);
		TongJi.SensorsData.trackScreenView(R.string.H5套装_H5套装_主页面,appContext);

		TongJi.SensorsData.trackClick(R.string.广场页_主页面_点击套装,appContext);

		// Page id 11. The args {pageId, bitmap} stored below are what createPage case 11 passes to
		// showWithBackground.
		PlazaPage page = (PlazaPage)showPage(11, true);
		if (page != null)
		{
			page.showWithBackground(pageId, bitmap);
		}

		putPageArgs(11, new Object[] { pageId, bitmap });
	}

	/**
	 * 展示素材
	 */
	public void showMaterialListPage(TemplatePreview templatePreview,
	                                 int mode, Bitmap bg, int effectPage,
	                                 ThumbItem.Listener listener, boolean deleteMode)
	{
		// Shown as a pop page, so it has no page id and no stored args, and nothing restores it.
		MaterialListPage materialListPage = new MaterialListPage(appContext);
		if (materialListPage != null)
		{
			if (null != templatePreview)
			{
				materialListPage.setCurSelTemplatePreview(templatePreview);
			}
			materialListPage.init(mode, bg, effectPage, listener, false);
			activity.showPopPage(materialListPage);
		}


	}


	/**
	 * 批量选图
	 *
	 * @param styleBeans
	 */
	public void showBatchPhotoPicker(List<StyleBean> styleBeans, Bitmap bg)
	{

		// Page id 2 in batch mode, mode 4. The limits of 1 and 2 set first are replaced by the
		// totals worked out in the loop.
		PhotoPickerPage page = (PhotoPickerPage)showPage(2, false);

		page.rebindPages();
		page.resetImagePage();

		int mode = 4;
		page.setMode(mode);
		page.setBackgroudBg(bg);
		final int mixChooseMax = 2;
		page.setChooseMinNumber(1);
		page.setChooseMaxNumber(mixChooseMax);
		int chooseMixMin = 0;
		int chooseMixMax = 0;
		// The minimum comes from the first bean's first res_arr entry, and the maximum adds up
		// every bean's first entry. For example, beans with max 3 and 5 and a first min of 1 give
		// min 1, max 8. If the first bean has no preview, or the list is empty, the minimum stays
		// 0.
		for(int i = 0; i < styleBeans.size(); i++)
		{
			StyleBean style = styleBeans.get(i);
			TemplatePreview preview = style.templatePreview;
			if(preview != null)
			{
				if(i == 0)
				{
					chooseMixMin = preview.getRes_arr().get(0).getMinPicNum().intValue();
				}
				//选图数量，最小取第一张，最大值叠加
				chooseMixMax += preview.getRes_arr().get(0).getMaxPicNum().intValue();
			}
		}

		page.setChooseMaxNumber(chooseMixMax);
		page.setChooseMinNumber(chooseMixMin);

		// The batch listener sends chosen paths to the H5 suit init page together with these
		// beans. No page args are stored for this path.
		page.setOnChooseListener(new PhotoPickerOnChooseImageListener(styleBeans));

	}

	/**
	 * 展示推荐模板，进入选图
	 *
	 * @param templatePreview
	 * @param bg
	 */
	public void showTemplatePhotoPicker(TemplatePreview templatePreview,
	                                    Bitmap bg)
	{
		TongJi.SensorsData.trackScreenView(R.string.选图_选图页_主页面,appContext);
		TongJi.SensorsData.trackClick(R.string.模板列表页_模板操作_使用模板,appContext);

		// Page id 2 with mode 4 for a single template. If the template has no res_arr entry, the
		// limits stay at max 0 and min 8.
		PhotoPickerPage page = (PhotoPickerPage)showPage(2, true);

		page.rebindPages();
		page.resetImagePage();

		int maxPhotoSelector = 0;
		int minPhotoSelector = 8;
		int mode = 4;//模板进来选图
		page.setMode(mode);
		page.setBackgroudBg(bg);

		StyleBean styleBean = null;
		if (null != templatePreview)
		{
			List<res_arr> array = templatePreview.getRes_arr();
			if (array != null && array.size() > 0)
			{
				res_arr res = array.get(0);
				if (res != null)
				{
					maxPhotoSelector = res.getMaxPicNum();
					minPhotoSelector = res.getMinPicNum();
				}
			}
			page.setChooseMaxNumber(maxPhotoSelector);
			page.setChooseMinNumber(minPhotoSelector);
			// 为了可以在回退时处理StyleBean参数
			styleBean = ParseJsonUtils.parseStyleJson(appContext, templatePreview);
			if (null == styleBean)
			{
				return;
			}
			else
			{
				page.setOnChooseListener(new PhotoPickerOnChooseImageListener());
				page.setStyleBean(styleBean);
			}
		}
		// Ten slots. Slot 0 is filled later by the listener with the selected images, slots 1 to 4
		// are set here, and the rest stay null. createPage case 2 reads slots 0 to 4.
		Object[] pageArgs = new Object[10];
		pageArgs[1] = mode;
		pageArgs[2] = maxPhotoSelector;
		pageArgs[3] = minPhotoSelector;
		pageArgs[4] = styleBean;
		putPageArgs(2, pageArgs);
	}


	public void handleAdvLink(String tag,ArrayList<String> list)
	{
		// Each tag expects its first list item in key=value form. A value containing another '='
		// splits into more than two parts and does not match.
		if (tag != null) {
			if (tag.equals("AdvBeauty")) {

				if (list.size() > 0) {
					String str = list.get(0);
				 	String[] chanelPargare = str.split("=");
					if (chanelPargare.length == 2 && chanelPargare[0].equals("channel_value")) {
						String chanel = chanelPargare[1];
					}
				}
			} else if (tag.equals("inApp")) {
				if (list.size() > 0) {
					String str = list.get(0);
					String[] chanelPargare = str.split("=");
					if (chanelPargare.length == 2 && chanelPargare[0].equals("goto_page")) {
						String chanel = chanelPargare[1];

					}
				}
			}
		}
	}

	public void setH5SuitInitData(Bitmap blur ,String[] paths, List<StyleBean> styleBeans)
	{
		// Page id 16. The instanceof check makes a missing or different page a no-op.
		IPage view = showPage(16,false);
		if(view instanceof H5PreviewSuitInitPage)
		{
			((H5PreviewSuitInitPage) view).onDataLoaded(blur,paths,styleBeans);
		}
	}


	/**
	 * 展示拼图，编辑页面
	 *
	 * @param images
	 * @param styleBean
	 */
	public void showPuzzlesPage(RotationImg[] images, StyleBean styleBean, boolean onlyBack)
	{

		// Without a style and preview, nothing is shown. In that case onlyBack alone decides
		// whether to go back a page.
		if(styleBean != null && styleBean.templatePreview != null)
		{
			TongJi.logEvent("" + styleBean.templatePreview.getTracking_code());

			// Page id 3.
			PuzzlesPage page = (PuzzlesPage)showPage(3, true);
			if (page != null)
			{
				page.resumeImages(images, styleBean);
				// Only slots 0 and 1 are filled here; a restore of page 3 (createPage) reads them.
				Object[] pageArgs = new Object[8];
				pageArgs[0] = images;
				pageArgs[1] = styleBean;
				putPageArgs(3, pageArgs);
				// With onlyBack, the page's cancel button is switched to its back-only resource.
				if(onlyBack) page.setCancelButtonRes();
			}
		}
		else if(onlyBack)
		{
			activity.goBack();
		}

	}

	/**
	 * H5预览
	 */
	public void showH5Preview(String url)
	{

		// Page id 9. No args are stored, so the url is not restored.
		H5PreviewPageAll tempView = (H5PreviewPageAll)showPage(9, false);
		tempView.setUrl(url);

	}
	/**
	 * 广场H5套装预览
	 */
	public void showPlazaH5Preview(PLazaInfo info,File shareImage)
	{

		H5PreviewPageNetAll netAll = (H5PreviewPageNetAll)showPage(31, true);
		netAll.setUrl(info.portfolioUrl);
		netAll.setCatId(info.catId);

		// isApply is a String here and goes through Integer.parseInt, so a non-numeric value
		// throws NumberFormatException.
		netAll.updateShareButtons(false, Integer.parseInt(info.isApply) > 0);
		if(shareImage != null)
		{
			netAll.setShareInfo(info.portfolioName, info.nickname, info.portfolioUrl, false, shareImage.getAbsolutePath());
		}

		// These args are what createPage case 31 reads to rebuild the same preview.
		putPageArgs(31, new Object[] { info,shareImage });
	}


	/**
	 * 作品集H5套装预览
	 */
	public H5PreviewPageNetAll showPortfolioH5Preview(PortfolioInfo info,File shareImage,String editUrl)
	{

		H5PreviewPageNetAll netAll = (H5PreviewPageNetAll)showPage(32, true);
		netAll.setUrl(info.portfolioUrl);

		// Unlike the plaza preview, isApply is an int here. Work ids and share info are set only
		// when a share image exists.
		netAll.updateShareButtons(true, info.isApply > 0);

		if(shareImage != null)
		{
			netAll.setWorkIds(Configure.getPocoUid(), info.portfolioId, Configure.getPocoAccessToken());
			netAll.setShareInfo(info.portfolioName, editUrl, info.portfolioUrl, info.isPrivate > 0, shareImage.getAbsolutePath());
		}

		// createPage case 32 rebuilds from these args and also registers a status callback, which
		// this path does not. The page is returned so callers can configure it further.
		putPageArgs(32, new Object[] { info,shareImage,editUrl });
		return netAll;
	}

	/**
	 * 套装广场
	 */
	public void showSuitSquarePage(int pageId, Bitmap bitmap)
	{

		SuitSquarePage page = (SuitSquarePage)showPage(30, true);
		if (page != null) page.setPageBackground(pageId, bitmap);
		// Only the page id is stored, so createPage case 30 rebuilds the page with a null
		// background.
		putPageArgs(30, new Object[] { pageId });
	}

	/**
	 * 展示新建h5页面
	 */
	public void showH5AddPage(boolean clearTemp)
	{
		TongJi.trackEvent("首页/创建");
		h5AddPage2 page = (h5AddPage2)showPage(6, true);
		// The caller's clearTemp reaches setData, but false is stored, so a restored page never
		// clears its temp data.
		page.setData(clearTemp);
		putPageArgs(6, new Object[] { false });
	}

	/******************************** 找组件 ********************************/

	/**
	 * Called by the H5 page when it has queued a theme download. The host keeps no state of
	 * theme downloads (the page shows the progress itself), so there is nothing to update here.
	 */
	public void notifyThemeDownload()
	{
	}

	/**
	 * 刷新订单页面
	 */
	public void refreshOrderPage()
	{

		OrderGridviewPage TabPager;
		// Page id 10. The result is used without a null check.
		TabPager = (OrderGridviewPage)showPage(10, true);

		TabPager.refreshPages();
	}

	/******************************** 流程 ********************************/

	/**
	 * 展示欢迎页面
	 *
	 * @param cancle
	 */
	private void showWelcomePage(boolean cancle)
	{

		// Page id 17. With cancle true, the page is closed and the config saved.
		WelcomePage welcomePage = (WelcomePage)showPage(17, false);
		if(cancle)
		{
			welcomePage.close();
			Configure.saveConfig(appContext);
		}
	}

	/**
	 * 展示新手指导第一页
	 */
	private void showFirstIntro()
	{
		// Four intro images in this order. The finish callback saves config and then opens the
		// main page on effect page 0.
		int[] imgId = new int[] { R.drawable.mainpage_intro_first1, R.drawable.mainpage_intro_first2, R.drawable.mainpage_intro_first3, R.drawable.mainpage_intro_first0 };
		FirstPage introPage = (FirstPage)showPage(18, false);
		introPage.setImages(imgId, new Runnable() {
			@Override
			public void run()
			{
				Configure.saveConfig(MainActivity.this.getApplicationContext());
				showMain3DPage(0);
			}
		});
	}

	/**
	 * 展示Main3D
	 * @param effectPage 展示第几页特效
	 */
	public void showMain3DPage(int effectPage)
	{
		// Page id 0. The args {effectPage} are read by attachPage and createPage case 0. Every
		// call also credits the daily open-app integral.
		Main3DPage main3DPage = (Main3DPage)showPage(0, true);
		main3DPage.setEffectPage(effectPage);
		putPageArgs(0, new Object[]{effectPage});  //效果第几页
		UserIntegralManager.getInstance(appContext).incomeIntegral(UserIntegralManager.ActionId.OpenAppEveryday);
	}


	/**
	 * 展示云相册首页
	 */
	public void showCloudAlbumMain(Drawable parentBgDrawable)
	{
		// Each cloud album screen uses its own resource-id map from a fresh CloudAlbumConfigInit1.
		// Page id 22 stores {drawable, resIds} for createPage case 22.
		CloudAlbumConfigInit1 params = new CloudAlbumConfigInit1();
		Map<String,Integer> resIds = params.getPrimaryResIds();

		CloudAlbumMainPage page = (CloudAlbumMainPage)showPage(22, true);
		page.init(parentBgDrawable, resIds);
		putPageArgs(22, new Object[]{parentBgDrawable, resIds});
	}


	/**
	 * 展示云相册相册内页
	 */
	public void showCloudAlbumInner(Drawable parentBgDrawable, FolderInfo folder,
	                                List<String> photos, Drawable deleteBgDrawable)
	{
		CloudAlbumConfigInit1 params = new CloudAlbumConfigInit1();
		Map<String,Integer> resIds = params.getFolderResIds();

		CloudAlbumInnerPage1 page = (CloudAlbumInnerPage1)showPage(23, true);
		page.init(parentBgDrawable, folder, photos, resIds, deleteBgDrawable);
		// Slot 3 is left null. createPage case 23 reads slots 0, 1, 2, 4 and 5.
		putPageArgs(23, new Object[]{parentBgDrawable, folder, photos,
				null, resIds, deleteBgDrawable});
	}

	/**
	 * 展示云相册图片查看页
	 */
	public void showCloudAlbumPager(Drawable parentBgDrawable, String cloudUrl,
	                                PhotoInfo folder, Map<String, List<PhotoInfo>> deletePhotos)
	{
		CloudAlbumConfigInit1 params = new CloudAlbumConfigInit1();
		Map<String,Integer> resIds = params.getCreateResIds();

		// This and the following cloud album screens are pop pages built directly, so they get no
		// page id and no stored args.
		CloudAlbumPagerPage page = new CloudAlbumPagerPage(appContext);
		page.init(parentBgDrawable, cloudUrl, folder, deletePhotos, resIds);
		activity.showPopPage(page);
	}

	/**
	 * 展示云相册详情页
	 */
	public void showCloudAlbumMove(Drawable parentBgDrawable, String cloudUrl,
	                               String localPath, int size)
	{
		CloudAlbumConfigInit1 params = new CloudAlbumConfigInit1();
		Map<String,Integer> resIds = params.getShareResIds();

		CloudAlbumMovePage1 page = new CloudAlbumMovePage1(appContext);
		page.init(parentBgDrawable, resIds, cloudUrl, localPath, size);
		activity.showPopPage(page);
	}

	/**
	 * 展示云相册相册内页设置页
	 */
	public void showCloudAlbumSetting(Drawable parentBgDrawable, List<String> valueMax)
	{
		CloudAlbumConfigInit1 params = new CloudAlbumConfigInit1();
		Map<String,Integer> resIds = params.getPhotoResIds();

		CloudAlbumSettingPage1 page = new CloudAlbumSettingPage1(appContext);
		page.init(parentBgDrawable, resIds, valueMax);
		activity.showPopPage(page);
	}

	/**
	 * 展示云相册传输列表页
	 */
	public void showCloudAlbumTransport(Drawable parentBgDrawable, boolean ready, List<String> infos)
	{
		CloudAlbumConfigInit1 params = new CloudAlbumConfigInit1();
		Map<String,Integer> resIds = params.getUploadResIds();

		CloudAlbumTransportListPage page = new CloudAlbumTransportListPage(appContext);
		page.init(parentBgDrawable, ready, resIds, infos);
		activity.showPopPage(page);
	}

	/**
	 * 展示云相册新建相册页
	 */
	public void showCloudAlbumCreateFolder(Drawable parentBgDrawable, List<String> list,
			FolderInfo folder, String fileName, int valueMax)
	{
		CloudAlbumConfigInit1 params = new CloudAlbumConfigInit1();
		Map<String,Integer> resIds = params.getGalleryResIds();

		CloudAlbumCreateFolderPage page = new CloudAlbumCreateFolderPage(appContext);
		TongJi.trackEvent("新建相册/首页新建相册");
		page.init(parentBgDrawable, resIds , list, folder, fileName, valueMax);
		activity.showPopPage(page);
	}

	/**
	 * 展示云相册分类页
	 */
	public void showCloudAlbumClassified(Drawable parentBgDrawable, String result,
	                                      FolderInfo folder, String fileName, int valueMax)
	{
		CloudAlbumConfigInit1 params = new CloudAlbumConfigInit1();
		Map<String,Integer> resIds = params.getCameraResIds();

		CloudAlbumClassifiedPage page = new CloudAlbumClassifiedPage(appContext);
		page.init(parentBgDrawable, resIds, result, folder, fileName, valueMax);
		activity.showPopPage(page);
	}

	/**
	 * 展示不同页面
	 *
	 */
	private void enterMainPage(boolean cancle)
	{
		/**
		 * 根据是否第一次运行以及软件版本来确定欢迎页
		 */
		boolean isDebug = Configure.isDebugMode();
		// Debug mode always skips the intro. Otherwise a first run or a version different from
		// Configure.appVer shows the intro after caching the user icons; all other cases go
		// straight to the main page.
		if (!isDebug && (Configure.isFirstRun() || !Utils.getAppVersion(appContext).equals(Configure.appVer)))
		{
			//第一次启动或者刚使用新版本
			cacheUserIcons();
			showFirstIntro();
		}
		else
		{
			showMain3DPage(0);
		}
	}

	/**
	 * 缓存用户个人中心头像以及个人中心背景封面
	 */
	private void cacheUserIcons()
	{
		// The head and cover images are kept across clearDiskCache. Each is copied out of the
		// cache to a fixed userinfo file, the disk cache is cleared, and then each is copied back
		// to its cache path.
		if(ImageLoader.getInstance() == null) return;
		String headicon = Configure.getPocoHeadIcon();
		String headIconFile = null;
		if(!TextUtils.isEmpty(headicon))
		{
			String path = ImageLoaderConfig.getCachePath(headicon);
			if(FileUtils.isFileOnSdCard(path))
			{
				if(FileUtils.copyFile(path, Utils.getStoragePath() + "/PocoJanePlus/appdata/userinfo/headicon.png"))
					headIconFile = Utils.getStoragePath() + "/PocoJanePlus/appdata/userinfo/headicon.png";
			}
		}

		String coverIcon = Configure.getPocoCoverIcon();
		String coverIconFile = null;
		if(!TextUtils.isEmpty(coverIcon))
		{
			// Backslashes are removed from the cover url before the cache lookup, and the same
			// stripped key is used when copying back.
			coverIcon = coverIcon.replace("\\", "");
			String path = ImageLoaderConfig.getCachePath(coverIcon);
			if(FileUtils.isFileOnSdCard(path))
			{
				if(FileUtils.copyFile(path, Utils.getStoragePath() + "/PocoJanePlus/appdata/userinfo/covericon.png"))
					coverIconFile = Utils.getStoragePath() + "/PocoJanePlus/appdata/userinfo/covericon.png";
			}
		}
		ImageLoader.getInstance().clearDiskCache();

		// A file is put back only if copying it out succeeded; otherwise it is lost with the
		// cleared cache.
		if(!TextUtils.isEmpty(headIconFile))
			FileUtils.copyFile(headIconFile, ImageLoaderConfig.getCachePath(headicon));
		if(!TextUtils.isEmpty(coverIconFile))
			FileUtils.copyFile(coverIconFile, ImageLoaderConfig.getCachePath(coverIcon));
	}

	/**
	 * 展示个人中心页面
	 */
	public IPage showPortfolioPage()
	{
		TongJi.trackEvent("首页/个人信息");
		TongJi.SensorsData.trackClick(R.string.首页_主页面_打开作品集,appContext);

		// Page id 12. It is refreshed and its grid filled, then returned for the caller.
		PortfolioPage page = (PortfolioPage)showPage(12, true);
		page.refresh();
		page.initGridData();
		return page;
	}

	/**
	 * h5 套装预览
	 */

	public void showH5SuitPreview(OneSuitsPackage pack,String env,Uri c_url,int entreeMode)
	{
		// Page id 15. No args are stored, so a rebuilt suit preview has no package loaded.
		H5PreviewSuitPage page = (H5PreviewSuitPage)showPage(15,false);
		page.loadSuitPage(pack,env,c_url);
		page.setEnterMethod(entreeMode);
	}

	// 只使用页面ID和参数二，其余参数取固定值
	public IPage openDefaultPage(int pageId, int animType, boolean pushStack, boolean clearTop, Object[] params, boolean keepOld)
	{
		// Only pageId reaches showPageWithArgs; animType, pushStack, clearTop, params and keepOld are
		// replaced by fixed values.
		return showPageWithArgs(pageId, true, false, null);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The same three shutdown steps run on the second back press in handleBackPress.
		if(UserInfoLoader.getInstance() != null)UserInfoLoader.getInstance().cancel();
		if(MainNetResourceManager.peekInstance() != null)MainNetResourceManager.peekInstance().cancelUpdates();
		if(ImageLoader.getInstance() != null) ImageLoader.getInstance().destroy();
	}

	/******************************** behavior ********************************/

	@Override
	protected IPage getPageById(int pageId)
	{
		// Ids without a case (4, 5, 7, 20, 21, 28 and any other) return null. Ids 14, 31 and 32
		// all build an H5PreviewPageNetAll.
		IPage page = null;
		switch (pageId)
		{
			case 0:
				page = new Main3DPage(appContext);
				break;
			case 1:
				page = new SelectThemePage(appContext);
				break;
			case 2:
				page = new PhotoPickerPage(appContext);
				break;
			case 3:
				page = new PuzzlesPage(appContext);
				break;
			case 6:
				page = new h5AddPage2(appContext);
				break;
			case 8:
				page = new ModelListPage(appContext);
				break;
			case 9:
				page = new H5PreviewPageAll(appContext);
				break;
			case 10:
				page = new OrderGridviewPage(appContext);
				break;
			case 11:
				page = new PlazaPage(appContext);
				break;
			case 12:
				page = new PortfolioPage(appContext);
				break;
			case 13:
				page = new DraftListPage(appContext);
				break;
			case 14:
				page = new H5PreviewPageNetAll(appContext);
				break;
			case 15:
				page = new H5PreviewSuitPage(appContext);
				break;
			case 16:
				page = new H5PreviewSuitInitPage(appContext);
				break;
			case 17:
				page = new WelcomePage(appContext);
				break;
			case 18:
				page = new FirstPage(appContext);
				break;
			case 19:
				page = new AboutPage2(appContext);
				break;
			case 22:
				page = new CloudAlbumMainPage(appContext);
				break;
			case 23:
				page = new CloudAlbumInnerPage1(appContext);
				break;
			case 24:
				page = new CloudAlbumCreateFolderPage(appContext);
				break;
			case 25:
				page = new CloudAlbumPagerPage(appContext);
				break;
			case 26:
				page = new CloudAlbumMovePage1(appContext);
				break;
			case 27:
				page = new CloudAlbumSettingPage1(appContext);
				break;
			case 29:
				page = new CloudAlbumTransportListPage(appContext);
				break;
			case 30:
				page = new SuitSquarePage(appContext);
				break;
			case 31:
				page = new H5PreviewPageNetAll(appContext);
				break;
			case 32:
				page = new H5PreviewPageNetAll(appContext);
				break;
			default:
				break;
		}
		return page;
	}

	@Override
	protected void attachPage(int pageId, IPage page, Object[] params, boolean isNew)
	{

		// Every case is skipped for a null page or id -1.
		if (null == page || pageId == -1)
			return;

		switch (pageId)
		{
			case 0: //主页面
				if (page instanceof Main3DPage)
				{
					Main3DPage main3DPage = ((Main3DPage) page);
					// params[0] is cast without a null check, so args for page 0 must hold an int
					// in slot 0.
					main3DPage.setEffectPage((int)params[0]);
				}
				break;
			case 8:  //选取模板页面
				if (params == null)
					break;
				if (page instanceof ModelListPage)
				{
					ModelListPage modelListPage = (ModelListPage)page;
					int mode = (int)params[0];
					Bitmap bg = (Bitmap)params[1];
					int effectPage = (int)params[2];
					ThumbItem.Listener listener = (ThumbItem.Listener)params[3];
					boolean isRecommend = (boolean)params[4];
					// A new page only gets init. A reused page first gets the saved grid positions
					// from slots 7 and 8 and a cleared selection, with restore flags (true, true).
					if (isNew)
					{
						modelListPage.init(mode, bg, effectPage, listener, isRecommend);
					}
					else
					{
						TemplatePreview templatePreview = (TemplatePreview)params[5];
						boolean autoScroll = (boolean)params[6];
						int[] section = (int[])params[7];
						int[] position = (int[])params[8];

						modelListPage.setRestoreFlags(true, true);
						modelListPage.setSavedPositions(section, position);
						modelListPage.setCurSelTemplatePreview(null);
						modelListPage.init(mode, bg, effectPage, listener, isRecommend);
					}
				}
				break;
			case 2://选图页面
				if(params != null)
				{
					if (page instanceof PhotoPickerPage)
					{
						PhotoPickerPage pickerPage = (PhotoPickerPage)page;
						int mode = (int) params[1];
						int maxPhotoSelector = (int) params[2];
						int minPhotoSelector = (int) params[3];
						// instanceof is false for null, so limits, listener and style are set only
						// when slot 4 holds a StyleBean. Mode and rebindPages run in every case.
						if (params[4] instanceof StyleBean) {
							StyleBean style = (StyleBean) params[4];
							if (style != null && style.templatePreview != null) {
								List<res_arr> array = style.templatePreview.getRes_arr();
								if (array != null && array.size() > 0) {
									res_arr res = array.get(0);
									if (res != null) {
										maxPhotoSelector = res.getMaxPicNum();
										minPhotoSelector = res.getMinPicNum();
									}
								}

								//根据内存大小限制照片数量
								long avail = Runtime.getRuntime().maxMemory() / (1024l*1024l);

								int themeType = style.templatePreview.getTheme();
								if(themeType == 2 && avail <= 128 && maxPhotoSelector > 8) {
									maxPhotoSelector = 8;
								}
								// Writing the values back into params makes later restores see the
								// capped limits.
								params[2] = maxPhotoSelector;
								params[3] = minPhotoSelector;
							}
							pickerPage.setChooseMaxNumber(maxPhotoSelector);
							pickerPage.setChooseMinNumber(minPhotoSelector);
							pickerPage.setOnChooseListener(new PhotoPickerOnChooseImageListener());
							pickerPage.setStyleBean((StyleBean) params[4]);
						}
						pickerPage.setMode(mode);
						pickerPage.rebindPages();
					}
				}
				break;
			case 12:
				if(page instanceof PortfolioPage)
				{
					PortfolioPage p = (PortfolioPage)page;
					p.refresh();
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void reattachPage(int pageId, IPage page, Object[] params, boolean isNew)
	{
		if (null == page || pageId == -1)
			return;

		switch (pageId)
		{
			case 2:
				if(params != null)
				{
					if (page instanceof PhotoPickerPage)
					{
						PhotoPickerPage pickerPage = (PhotoPickerPage)page;
						// A returning photo picker only resets its image page; its limits stay as
						// they were.
						pickerPage.resetImagePage();
					}
				}
				break;
			case 3://拼图页面
				if(params != null)
				{
					if (page instanceof PuzzlesPage)
					{
						PuzzlesPage puzzlesPage = (PuzzlesPage)page;
						RotationImg[] images = (RotationImg[])params[0];
						StyleBean styleBean = (StyleBean)params[1];
						// A new page takes only the photos and style. A reused one reads slots 2
						// through 8: template, rotation, shape, ground colour, theme path,
						// thumbnail flag and polygon infos.
						if (isNew)
						{
							puzzlesPage.resumeImages(images, styleBean);
						}
						else
						{
							PolygonTemplate template = (PolygonTemplate)params[2];
							int rota = (int)params[3];
							int shape = (int)params[4];
							int groundcolor = (int)params[5];
							String themePath = (String)params[6];
							boolean isThumb = (boolean)params[7];
							PolygonImageInfo[] polygonImageInfos = (PolygonImageInfo[])params[8];
							puzzlesPage.setImages(images, polygonImageInfos, styleBean, template, rota, shape, groundcolor, themePath, isThumb);
						}
					}
				}
				break;
			case 12://我的作品集
				if(page instanceof PortfolioPage)
				{
					((PortfolioPage)page).initGridData();
				}
				break;
			case 13://我的草稿箱页面
				if(page instanceof DraftListPage)
				{
					((DraftListPage)page).initGrid();
				}
				break;
			case 10://订单页面
				if(page instanceof OrderGridviewPage)
				{
					((OrderGridviewPage)page).refreshPages();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPageReady(IPage page, Object[] params)
	{
	}

	@Override
	protected IPage createPage(int pageId, Object[] params)
	{

		// The page comes from showPage and is then configured from the saved args. The method
		// returns null in every case.
		IPage view = showPage(pageId, true);

		switch (pageId)
		{
			case 2:
				PhotoPickerPage photoPickerPage = (PhotoPickerPage)view;
				// Slot 0 holds the images recorded by the listener's onChoose; limits are then
				// worked out and capped the same way as in attachPage.
				ImageStore.ImageInfo[] infos = (ImageStore.ImageInfo[])params[0];
				int mode = (int) params[1];
				int maxPhotoSelector = (int) params[2];
				int minPhotoSelector = (int) params[3];
				StyleBean style =  (StyleBean) params[4];
				if (style != null && style.templatePreview != null) {
					List<res_arr> array = style.templatePreview.getRes_arr();
					if (array != null && array.size() > 0) {
						res_arr res = array.get(0);
						if (res != null) {
							maxPhotoSelector = res.getMaxPicNum();
							minPhotoSelector = res.getMinPicNum();
						}
					}

					//根据内存大小限制照片数量
					long avail = Runtime.getRuntime().maxMemory() / (1024l*1024l);

					int themeType = style.templatePreview.getTheme();
					if(themeType == 2 && avail <= 128 && maxPhotoSelector > 8) {
						maxPhotoSelector = 8;
					}
					params[2] = maxPhotoSelector;
					params[3] = minPhotoSelector;
				}

				// The background is decoded from screenBg.img to fit the screen size, or left null
				// when that file is absent.
				Bitmap bg = FileUtils.isFileOnSdCard(Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img")?
						BitmapFactoryUtils.decodeFitBitmap(appContext,
								Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img", ShareData.screenWidth, ShareData.screenHeight) : null;

				photoPickerPage.setBackgroudBg(bg);
				// Setters run before setSelImgs and rebindPages, so the limits are already in
				// place when selections are reapplied.
				photoPickerPage.setMode(mode);
				photoPickerPage.setChooseMaxNumber(maxPhotoSelector);
				photoPickerPage.setChooseMinNumber(minPhotoSelector);
				photoPickerPage.setOnChooseListener(new PhotoPickerOnChooseImageListener());
				photoPickerPage.setStyleBean(style);
				photoPickerPage.setSelImgs(infos);
				photoPickerPage.rebindPages();
				photoPickerPage.resetImagePage();
				break;
			case 3://拼图页面
				PuzzlesPage puzzlesPage = (PuzzlesPage)view;
				RotationImg[] images = (RotationImg[])params[0];
				StyleBean styleBean = (StyleBean)params[1];

				// showPuzzlesPage stores only the photos and the style (slots 0 and 1).
				if(puzzlesPage != null)
					puzzlesPage.resumeImages(images, styleBean);
				break;
			case 8://模板列表页面
				// As in showModelListPage, the static text state is cleared before the list is
				// rebuilt.
				TextTempInfo.clearAll();
				ModelListPage modelListPage = (ModelListPage)view;
				mode = (int)params[0];
				bg = (Bitmap)params[1];
				int effectPage = (int)params[2];
				ThumbItem.Listener listener = (ThumbItem.Listener)params[3];
				boolean deleteMode = (boolean)params[4];
				TemplatePreview templatePreview = (TemplatePreview)params[5];
				boolean scrollTo = (boolean)params[6];
				int[] section = (int[])params[7];
				int[] position = (int[])params[8];
				if(modelListPage != null)
				{
					modelListPage.setRestoreFlags(true, true);
					modelListPage.setSavedPositions(section, position);
					modelListPage.setCurSelTemplatePreview(null);
					modelListPage.init(mode, bg, effectPage, listener, deleteMode);
				}
				break;
			case 12:
				PortfolioPage portfolioPage = (PortfolioPage) view;
				portfolioPage.refresh();
				portfolioPage.initGridData();
				break;
			case 0://主页
				Main3DPage main3DPage = (Main3DPage)view;
				// The effect page defaults to 0 when no args were saved.
				int args = 0;
				if (params != null && params.length > 0)
				{
					args = (int)params[0];
				}
				main3DPage.setEffectPage(args);

				break;
			case 1:
				((SelectThemePage)view).setSelection(selectedTheme);
				break;
			case 22:
				CloudAlbumMainPage mainPage = (CloudAlbumMainPage)view;
				Drawable pageDrawable = (Drawable)params[0];
				Map<String,Integer> filleds = (Map<String,Integer>)params[1];
				mainPage.init(pageDrawable, filleds);
				break;
			case 23:
				CloudAlbumInnerPage1 innerPage1 = (CloudAlbumInnerPage1)view;
				Drawable parentDrawable = (Drawable)params[0];
				FolderInfo folder = (FolderInfo)params[1];
				List<String> photoList = (List<String>)params[2];
				// The resource map is in slot 4; slot 3 is skipped.
				filleds = (Map<String,Integer>)params[4];
				Drawable deleteBgDrawable = (Drawable)params[5];
				innerPage1.init(parentDrawable, folder, photoList, filleds, deleteBgDrawable);
				break;
			case 11:
				PlazaPage plazaPage = (PlazaPage)view;
				plazaPage.showWithBackground((int)params[0], (Bitmap)params[1]);
				break;
			case 31:
				H5PreviewPageNetAll netAll = (H5PreviewPageNetAll)view;
				PLazaInfo info = (PLazaInfo)params[0];
				File shareImage = (File)params[1];

				netAll.setUrl(info.portfolioUrl);
				// Parses isApply as in showPlazaH5Preview, with the same NumberFormatException on
				// non-numeric text.
				netAll.updateShareButtons(false, Integer.parseInt(info.isApply) > 0);
				if(shareImage != null)
				{
					netAll.setShareInfo(info.portfolioName, info.nickname, info.portfolioUrl, false, shareImage.getAbsolutePath());
				}

				break;
			case 32:
				netAll = (H5PreviewPageNetAll)view;
				PortfolioInfo pInfo = (PortfolioInfo)params[0];
				File shareImage1 = (File)params[1];
				String shareData = (String)params[2];
				netAll.setUrl(pInfo.portfolioUrl);

				netAll.updateShareButtons(true, pInfo.isApply > 0);

				if(shareImage1 != null)
				{
					// After a status update, a new PortfolioPage is built, refreshed and loaded
					// for the current uid.
					netAll.setOnUpdateStatusCallBack(new H5PreviewPageNetAll.OnUpdateStatusCallBack() {
						@Override
						public void onStatusUpdated() {
							//重置列表数据
							PortfolioPage p = new PortfolioPage(appContext);
							p.refresh();
							p.initGridData();
							p.loadPortfolios(Configure.getPocoUid());
						}
					});
					netAll.setWorkIds(Configure.getPocoUid(), pInfo.portfolioId, Configure.getPocoAccessToken());
					netAll.setShareInfo(pInfo.portfolioName, shareData, pInfo.portfolioUrl, pInfo.isPrivate > 0, shareImage1.getAbsolutePath());
				}

				break;
			case 6:
				((h5AddPage2)view).setData(false);
				break;

			case 30:
				SuitSquarePage suitSquarePage = (SuitSquarePage)view;
				// Only the page id is available, so the background is null.
				int pID = (Integer)params[0];
				if(suitSquarePage != null)
				{
					suitSquarePage.setPageBackground(pID, (Bitmap)null);
				}
				break;
			default:
				break;
		}

		return null;
	}

	@Override
	protected void onPrepareBack()
	{

	}

	@Override
	protected void onExit()
	{
		// When goBackUnlessIn returns false, the press is treated as an exit attempt and handled
		// by handleBackPress.
		if (!goBackUnlessIn(new int[] { pendingPageId }))
		{
			handleBackPress(appContext);
		}
	}

	@Override
	protected void onNavigateBack()
	{
		// Same flow as onExit, but through goBackTabUnless.
		if (!goBackTabUnless(new int[] { pendingPageId }))
		{
			handleBackPress(appContext);
		}
	}

	@Override
	public void onResume()
	{
		if(MainNetResourceManager.peekInstance() != null)
		{
			// The package update time is reset to 0 before asking for updates, and then the main
			// ad is updated; all of this runs before super.onResume.
			MainNetResourceManager.peekInstance().setPkgUpdateTime(0);
			MainNetResourceManager.peekInstance().updatePkgAndTheme(false);
			MainNetResourceManager.peekInstance().updateMainAd(false);
		}

		super.onResume();
		//百度统计活动初始化
		StatService.onResume(activity);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		//百度统计活动终止
		StatService.onPause(activity);
	}

	private void handleBackPress(Context context)
	{
		// The first press shows a toast and opens a 3000 ms window. A second press inside that
		// window cancels loaders, destroys ImageLoader, saves config, stops TJService and ends the
		// process.
		if (!backPressedOnce)
		{
			Toast.makeText(context, "再按一次返回键退出简客", Toast.LENGTH_SHORT).show();
			backPressedOnce = true;
			// This Handler binds to the calling thread, the UI thread for back presses.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedOnce = false;
				}
			}, 3000);
		}
		else
		{
			if(UserInfoLoader.getInstance() != null)UserInfoLoader.getInstance().cancel();
			if(MainNetResourceManager.peekInstance() != null)MainNetResourceManager.peekInstance().cancelUpdates();
			if(ImageLoader.getInstance() != null) ImageLoader.getInstance().destroy();

			Configure.saveConfig(appContext);

			TJService.stop(this);
			finish();
			System.exit(0);
		}
	}

	public void openModelListPage(TemplatePreview templatePreview, int mode,
	                              Bitmap bg, int effectPage, ThumbItem.Listener listener, boolean deleteMode)
	{

		// Pop-page version of the model list: no page id, no stored args and no TextTempInfo
		// clear.
		ModelListPage modelListPage = new ModelListPage(appContext);
		if (modelListPage != null)
		{

			if (null != templatePreview)
			{
				modelListPage.setCurSelTemplatePreview(templatePreview);
			}
			modelListPage.init(mode, bg, effectPage, listener, deleteMode);
			activity.showPopPage(modelListPage);
		}


	}

	/**
	 * 展示草稿箱
	 */
	public void openDraftList()
	{
		// The screen is captured before page 13 is shown, so the bitmap is the screen the user
		// came from.
		Bitmap bit = Utils.captureActivityBitmap((Activity)appContext);
		DraftListPage page = (DraftListPage)showPage(13, false);
		page.setData(bit, 0, false);
		page.initGrid();
	}

	/**
	 * The constructor decides the mode: without arguments it is a single template, and with a list
	 * of StyleBean it is batch mode. onChoose branches on that.
	 */
	class PhotoPickerOnChooseImageListener implements PhotoPickerPage.OnChooseImageListener
	{
		private boolean batchMode = false;
		private ProgressDialog progressDialog = null;
		private Handler uiHandler = new Handler(Looper.getMainLooper());
		private boolean busy = false;
		private List<StyleBean> styleBeans;

		public PhotoPickerOnChooseImageListener()
		{
			batchMode = false;
		}
		public PhotoPickerOnChooseImageListener(List<StyleBean> styleBeans)
		{
			batchMode = true;
			this.styleBeans = styleBeans;
		}
		@Override
		public void onChoose(String classify, String[] paths, StyleBean styleBean)

		{
			// Null or empty path arrays are ignored.
			if (null != paths && paths.length > 0)
			{
				if(batchMode)
				{
					// In batch mode, a screenshot and the paths go to the H5 suit init page
					// together with the beans given to the constructor.
					Bitmap blurbmp = Utils.captureActivityBitmap((Activity)appContext);
					activity.setH5SuitInitData(blurbmp,paths,styleBeans);
				}
				else
				{
					// If the picker is the current page, its selected images go into slot 0 of
					// page 2's args, which createPage case 2 passes to setSelImgs.
					if(getCurrentPageId() == 2)
					{
						Object[] args = getPageArgs(2);
						ImageStore.ImageInfo[] imagesInfos = null;
						imagesInfos = ((PhotoPickerPage)getCurrentPage()).getSelImgs();
						if(args != null) args[0] = imagesInfos;
						putPageArgs(2, args);
					}
					// Each path gets its EXIF rotation before the puzzle page opens with onlyBack
					// false.
					RotationImg[] images = new RotationImg[paths.length];
					for (int i = 0; i < paths.length; i++)
					{
						images[i] = new RotationImg();
						images[i].path = paths[i];
						images[i].rotation = Utils.getExifRotation(paths[i]);
					}
					if (images.length > 0)
					{
						showPuzzlesPage(images, styleBean, false);
					}
				}
			}
		}

	}
}
