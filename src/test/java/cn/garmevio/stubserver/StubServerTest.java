/*
 * Each test starts a fresh stub server, points APIConfig at it and drives the app's request
 * helpers against it. The five tests cover accounts and credit, cloud folders and photo upload,
 * portfolios and the plaza, material lists, and notices and app updates. The register helper
 * chains the SMS code, registration, password setting and password login, and most tests start
 * from the login it returns. The await helper turns an asynchronous listener call into a return
 * value by pumping the main looper until the success callback fires. No state carries from one
 * test to the next, because setUp and tearDown rebuild and clear the shared APIConfig.
 */
package cn.garmevio.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.api.listener.SimpleReqListener;
import cn.garmevio.api.req.appupdate.AppUpdateInfo;
import cn.garmevio.api.req.appupdate.AppUpdateReq;
import cn.garmevio.api.req.notice.NoticeListInfo;
import cn.garmevio.api.req.notice.NoticeReq;
import cn.garmevio.api.req.notice.UnReadCountInfo;
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.Portfolio.entity.GetPlazaPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.apiManage.credit.CreditRequest;
import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;
import cn.garmevio.httpService.HttpExecutor;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.VerifyCodeHelper;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.pageH5.MusicInfo;
import cn.garmevio.storage.AliyunStorage;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.suits.OneSuitsTheme;
import cn.garmevio.suits.h5SuitsUtils;

/** The backend stand-in through the app's own request code: one round trip per service group. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest
{
	/**
	 * Rebuilt in each setUp; it supplies the URLs, version and platform that the static request
	 * helpers take as arguments.
	 */
	private APIConfig c;

	@Before
	public void setUp()
	{
		// The stub's address goes into serverBaseUrl before reset and init run, so the instance
		// that getInstance returns afterwards is created with it in place.
		APIConfig.serverBaseUrl = StubServer.start();
		APIConfig.reset();
		APIConfig.init(RuntimeEnvironment.getApplication(), "1.0", "prod");
		c = APIConfig.getInstance();
	}

	@After
	public void tearDown()
	{
		// Clearing the base URL and resetting after the stop keeps the next test from starting
		// with the stopped stub's address.
		StubServer.stop();
		APIConfig.serverBaseUrl = "";
		APIConfig.reset();
	}

	/** Registers a phone with its SMS code (OAuth/Register), sets its password (OAuth/BindMobile), logs in with it. */
	private LoginInfo register(String phone, String password)
	{
		// The send must succeed (mCode 0) before the stub holds a code for this number; smsCode
		// then reads that code straight from the stub.
		assertEquals(0, VerifyCodeHelper.getVerifyCode(c.getSendSmsVerifyCodeUrl(), c.getVersion(), c.getPlatform(), "86", phone, "register").mCode);
		String code = StubServer.smsCode("86", phone);
		// Logging in by phone code is what registers the number; the userId it returns is needed
		// by resetPassword.
		LoginInfo reg = LoginBiz.loginByPhoneCodeWithConfig("86", phone, code);
		assertEquals(0, LoginBiz.resetPassword(c.getBindMobileUrl(), c.getVersion(), c.getPlatform(), reg.userId, "86", phone, code, password).mCode);
		// Returns the password login rather than the code login, so the caller's tokens come from
		// the password it just set.
		return LoginBiz.loginByPhonePassword(c.getLoginUrl(), c.getVersion(), c.getPlatform(), "86", phone, password);
	}

	@Test
	public void accounts_registerLogInRefreshAndEarnCredit()
	{
		LoginInfo login = register("13800000001", "secret1");
		assertEquals(0, login.mCode);
		// A wrong password returns 10005, and asking again for a register code for the already
		// registered number returns 10100.
		assertEquals(10005, LoginBiz.loginByPhonePassword(c.getLoginUrl(), c.getVersion(), c.getPlatform(), "86", "13800000001", "wrong").mCode);
		assertEquals(10100, VerifyCodeHelper.getVerifyCode(c.getSendSmsVerifyCodeUrl(), c.getVersion(), c.getPlatform(), "86", "13800000001", "register").mCode);

		// A negative lifetime makes the tokens from the next login already expired, so fetching
		// user info with them returns 205.
		StubServer.setTokenLifetime(-1);
		LoginInfo expired = LoginBiz.loginByPhonePassword(c.getLoginUrl(), c.getVersion(), c.getPlatform(), "86", "13800000001", "secret1");
		assertEquals(205, LoginBiz.fetchUserInfoWithConfig(expired.userId, expired.accessToken).mCode);
		// Restored before the refresh, otherwise the refreshed token would be expired too and the
		// phone lookup would fail.
		StubServer.setTokenLifetime(7200);
		LoginInfo refreshed = LoginBiz.loginByRefreshTokenWithConfig(expired.userId, expired.refreshToken);
		assertEquals("13800000001", LoginBiz.fetchUserInfoWithConfig(refreshed.userId, refreshed.accessToken).phone);
		// A refresh token works once: reusing the one already spent returns 216.
		assertEquals(216, LoginBiz.loginByRefreshTokenWithConfig(expired.userId, expired.refreshToken).mCode);

		// Codes 1008 and 1009 together give a total of 20; asking for 1009 again leaves the total
		// at 20, and its first entry reports a nonzero code.
		CreditIncomeInfo first = CreditRequest.requestCreditIncome(c.getCreditIncomeUrl(), c.getVersion(), c.getPlatform(), refreshed.userId, refreshed.accessToken, "1008,1009");
		CreditIncomeInfo again = CreditRequest.requestCreditIncome(c.getCreditIncomeUrl(), c.getVersion(), c.getPlatform(), refreshed.userId, refreshed.accessToken, "1009");
		assertEquals(20, first.totalCredit);
		assertEquals(20, again.totalCredit);
		assertNotEquals(0, again.credits.get(0).code);
	}

	@Test
	public void cloud_foldersAndPhotoUpload() throws Exception
	{
		LoginInfo u = register("13800000002", "pw");
		assertEquals(0, AlbumRequest.createAlbum(u.userId, u.accessToken, "Home", "", "").mCode);
		assertEquals(0, AlbumRequest.createAlbumWithCategory(u.userId, u.accessToken, "Trip", 2, "", "").mCode); // newest first
		FolderInfos folders = AlbumRequest.getFolderList(u.userId, u.accessToken);
		assertEquals("Trip", folders.mFolderInfos.get(0).mFolderName);
		assertEquals("2", folders.mFolderInfos.get(0).mCatId);
		// Index 1 is "Home", the older folder; it is renamed "House" with category 3, and Trip at
		// index 0 is deleted, so one folder remains.
		String id = folders.mFolderInfos.get(1).mFolderId;
		assertEquals(0, AlbumRequest.updateAlbum(u.userId, u.accessToken, id, "House", 3, "", "").mCode);
		assertEquals(0, AlbumRequest.deleteFolder(u.userId, u.accessToken, folders.mFolderInfos.get(0).mFolderId).mCode);
		folders = AlbumRequest.getFolderList(u.userId, u.accessToken);
		assertEquals(1, folders.mFolderInfos.size());
		assertEquals("House", folders.mFolderInfos.get(0).mFolderName);
		// Listing photos of a folder id the user lacks ("999") returns 10304.
		assertEquals(10304, AlbumRequest.getPhotoList(u.userId, u.accessToken, "999", 1, 1).mCode);

		// a photo goes up through AliyunStorage (OSS token, OSS PUT, SavePhoto) and is listed and served back
		File photo = File.createTempFile("photo", ".jpg");
		// 2048 zero bytes; the served "_s260" copy later has to come back with the same length.
		java.nio.file.Files.write(photo.toPath(), new byte[2048]);
		AliyunStorage.AliUploadStruct s = new AliyunStorage.AliUploadStruct();
		s.userId = u.userId;
		s.accessToken = u.accessToken;
		s.folderId = Integer.parseInt(id);
		s.isAlbum = true;
		s.paths = new String[]{photo.getPath()};
		// In this upload, appKey carries the OSS token URL.
		s.appKey = c.getOssTokenUrl();
		// The latch is released on completion, failure or error, so the wait ends on any outcome;
		// url stays null unless onComplete ran.
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<String> url = new AtomicReference<>();
		new AliyunStorage(RuntimeEnvironment.getApplication(), s, new AliyunStorage.Callback()
		{
			public void onProgress(int index, long current, long amount) {}
			public void onComplete(int index, String serverPath) { url.set(serverPath); done.countDown(); }
			public void onUpdate(int index, String retry) {}
			public void onFail(int index, String msg) { done.countDown(); }
			public void onError() { done.countDown(); }
		});
		// The wait is bounded at 20 seconds and its result is ignored; a timeout shows up in the
		// assertions that follow.
		done.await(20, TimeUnit.SECONDS);
		assertEquals(url.get(), AlbumRequest.getPhotoList(u.userId, u.accessToken, id, 1, 1).photoInfos.get(0).photoUrl);
		assertEquals(2048, fetch(url.get() + "_s260").length);
		assertEquals("1", AlbumRequest.getVolumeInfo(u.userId, u.accessToken, "MB").photoCount);
	}

	@Test
	public void portfolio_addListPlazaAndDelete()
	{
		LoginInfo u = register("13800000003", "pw");
		// Category 2 matters: the plaza query for category 2 lists this work, and the one for
		// category 1 lists nothing.
		PortfolioInfo work = PortfolioRequest.createPortfolio(u.userId, u.accessToken, "http://w/1", "http://w/1", "p", "My work", "http://w/c.jpg", 2, 0, 1);
		assertEquals("My work", PortfolioRequest.getPortfolio(u.userId, u.accessToken).portfolios.get(0).portfolioName);
		GetPlazaPortfolioInfo plaza = PortfolioRequest.getPlazaPortfolios(2, 1, 20);
		assertEquals(work.portfolioId, plaza.plazaList.get(0).portfolioId);
		// The nickname comes from the last four digits of the phone: 13800000003 gives "用户0003".
		assertEquals("用户0003", plaza.plazaList.get(0).nickname);
		assertEquals(0, PortfolioRequest.getPlazaPortfolios(1, 1, 20).plazaList.size());
		assertEquals(0, PortfolioRequest.deletePortfolio(c.getDelPortfolioUrl(), c.getVersion(), c.getPlatform(), u.userId, u.accessToken, work.portfolioId).mCode);
		assertEquals(0, PortfolioRequest.getPortfolio(u.userId, u.accessToken).portfolios.size());
	}

	@Test
	public void materials_listsNameFilesTheServerHolds() throws Exception
	{
		HttpExecutor http = new HttpExecutor();
		// Both material lists sit under this path and are fetched by POST with a 5000 ms timeout
		// and no extra headers or body.
		String lists = APIConfig.serverBaseUrl + "/jane_admin/material/app_api/";
		OneSuitsTheme theme = h5SuitsUtils.parseThemeJson(http.requestWithTimeout(lists + "theme/android.php?version=1.0", "POST", 5000, null, null, null, null)).get(0);
		MusicInfo music = h5SuitsUtils.parseMusicJson(http.requestWithTimeout(lists + "music/android.php?version=1.0", "POST", 5000, null, null, null, null)).get(0);
		try(ZipInputStream zip = new ZipInputStream(new URL(theme.getThemeDownPath()).openStream()))
		{
			// The theme's zip must open with an entry named after its id plus ".json".
			assertEquals(theme.getThemeId() + ".json", zip.getNextEntry().getName());
		}
		// The lyrics file has to be exactly 417 * 38 = 15846 bytes long.
		assertEquals(417 * 38, fetch(music.lyricsUrl).length);
	}

	@Test
	public void noticesAndUpdate_throughApiReq() throws Exception
	{
		LoginInfo u = register("13800000004", "pw");
		// The unread count is 1 until the list is fetched; after the fetch it reads 0.
		assertEquals(1, await(l -> NoticeReq.unReadCount(u.userId, u.accessToken, l), UnReadCountInfo.class).getCount());
		assertEquals(1, await(l -> NoticeReq.getNoticeList(u.userId, u.accessToken, "1", "20", l), NoticeListInfo.class).getList().size());
		assertEquals(0, await(l -> NoticeReq.unReadCount(u.userId, u.accessToken, l), UnReadCountInfo.class).getCount());

		// Before any release is published, the update type is 0.
		assertEquals(0, await(AppUpdateReq::requestAppUpdate, AppUpdateInfo.class).getUpdateType());
		StubServer.publishRelease("1.2.0", "faster");
		AppUpdateInfo update = await(AppUpdateReq::requestAppUpdate, AppUpdateInfo.class);
		assertEquals("1.2.0", update.getVersion().getValue());
		java.net.URLConnection apk = new URL(update.getDownloadUrlBtn().getValue()).openConnection();
		// The APK download must match the Content-Length header the server sends for it.
		assertEquals(apk.getContentLength(), fetch(update.getDownloadUrlBtn().getValue()).length);
	}

	/**
	 * Lets a lambda or method reference stand for one ApiReq call that takes the listener.
	 */
	private interface Req<T extends BaseRespInfo>
	{
		void send(SimpleReqListener<T> l);
	}

	/** Sends through ApiReq (Retrofit, reply on the main looper) and waits for its success. */
	private <T extends BaseRespInfo> T await(Req<T> req, Class<T> type) throws Exception
	{
		final AtomicReference<T> result = new AtomicReference<>();
		req.send(new SimpleReqListener<T>()
		{
			@Override
			public void onSuccess(T info)
			{
				result.set(info);
			}
		});
		// Polls at most 500 times, 10 ms apart (about 5 seconds), idling the main looper each time
		// because replies are posted there; only onSuccess sets result, so a failure or a timeout
		// returns null.
		for(int k = 0; k < 500 && result.get() == null; k++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return result.get();
	}

	private static byte[] fetch(String url) throws Exception
	{
		try(InputStream in = new URL(url).openStream())
		{
			// Reads the whole body into memory, which suits the small files the stub serves.
			return in.readAllBytes();
		}
	}
}
