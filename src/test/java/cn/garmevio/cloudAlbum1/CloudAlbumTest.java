package cn.garmevio.cloudAlbum1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.cloudStorage.StorageReceiver;
import cn.garmevio.cloudStorage.StorageService;
import cn.garmevio.config.ConfigInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumInnerPage1;
import cn.garmevio.pageCloudAlbum.TransPortManager;
import cn.garmevio.pagePhotoPicker.CountUploadLayout;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.storage.AliyunStorage;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.userCenterPage.PortfolioPage;
import cn.garmevio.utils.NetworkMonitor;

/** The cloud album's jobs from MainActivity against the backend stand-in, for a user logged in through the app, folders and photos the test makes. */
@RunWith(RobolectricTestRunner.class)
public class CloudAlbumTest
{
	private LoginInfo user;
	private String home, trip;

	@Before
	public void setUp() throws Exception
	{
		// Each test is a new run, and these last the process: the transfer queue, its listener, the network receiver, the wifi-only default.
		ConfigInfo.wifiTransportImgs = true;
		TransPortManager.instance = null;
		TransPortManager.transInfoMap.clear();
		TransPortManager.callBacks.clear();
		ReflectionHelpers.setStaticField(NetworkMonitor.class, "instance", null);
		((List<?>)ReflectionHelpers.getStaticField(StorageReceiver.class, "listeners")).clear();
		user = AppStart.logIn(AppStart.start());
		AlbumRequest.createAlbumWithCategory(user.userId, user.accessToken, "Trip", 0, "", "");
		AlbumRequest.createAlbumWithCategory(user.userId, user.accessToken, "Home", 1, "", ""); // the list is newest first
		List<FolderInfo> folders = AlbumRequest.getFolderList(user.userId, user.accessToken).mFolderInfos;
		home = folders.get(0).mFolderId;
		trip = folders.get(1).mFolderId;
	}

	@After
	public void tearDown()
	{
		StubServer.stop();
		APIConfig.serverBaseUrl = "";
		APIConfig.reset();
	}

	/** The phone's media store, holding the photos of the test. */
	public static class Media extends android.content.ContentProvider
	{
		static String[] paths;

		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order)
		{
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
			for(String path : paths) cursor.addRow(new Object[]{path, "Camera", 0, new File(path).length(), 1});
			return cursor;
		}
		public String getType(android.net.Uri uri) { return null; }
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Photo files of the test, put into a folder through the app's uploader. */
	private void addPhotos(String folderId, int count) throws Exception
	{
		AliyunStorage.AliUploadStruct s = new AliyunStorage.AliUploadStruct();
		s.userId = user.userId;
		s.accessToken = user.accessToken;
		s.folderId = Integer.parseInt(folderId);
		s.isAlbum = true;
		s.appKey = APIConfig.getInstance().getOssTokenUrl();
		s.paths = new String[count];
		for(int i = 0; i < count; i++)
		{
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".jpg");
			java.nio.file.Files.write(f.toPath(), ("photo " + i).getBytes());
			s.paths[i] = f.getPath();
		}
		final CountDownLatch done = new CountDownLatch(count);
		new AliyunStorage(RuntimeEnvironment.getApplication(), s, new AliyunStorage.Callback()
		{
			public void onProgress(int index, long current, long amount) {}
			public void onComplete(int index, String serverPath) { done.countDown(); }
			public void onUpdate(int index, String retry) {}
			public void onFail(int index, String msg) {}
			public void onError() {}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
	}

	private List<PhotoInfo> photos(String folderId)
	{
		return AlbumRequest.getPhotoList(user.userId, user.accessToken, folderId, 1, 1).photoInfos;
	}

	/** Puts the phone on this network (wifi or mobile data). */
	private static void network(int type)
	{
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Opens Trip, picks the phone's one photo (these bytes, or a file gone from the phone if null) in its picker and taps upload. */
	private CloudAlbumInnerPage1 pickAndUpload(String bytes) throws Exception
	{
		return pickAndUpload(openFolder(1, 0), bytes);
	}

	/** In this open folder, picks the phone's one photo (these bytes, or a file gone from the phone if null) in its picker and taps upload. */
	private CloudAlbumInnerPage1 pickAndUpload(CloudAlbumInnerPage1 page, String bytes) throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		if(bytes != null) java.nio.file.Files.write(file.toPath(), bytes.getBytes());
		Media.paths = new String[]{file.getPath()};
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ImageStore.clearCache();
		page.footerLayout.performClick();
		PhotoPickerPage picker = AppStart.find(MainActivity.activity.getWindow().getDecorView(), PhotoPickerPage.class);
		AppStart.find(picker, GridView.class).performItemClick(null, 0, 0);
		AppStart.find(picker, CountUploadLayout.class).uploadBtn.performClick();
		return page;
	}

	/** Runs the main looper while the app's request threads work, until done (at most 10 s). */
	private static void waitFor(BooleanSupplier done) throws Exception
	{
		for(int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Starts the services the app asked for, as Android would. */
	private static boolean runStartedServices()
	{
		Intent intent;
		while((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
		{
			if(intent.getComponent() != null && StorageService.class.getName().equals(intent.getComponent().getClassName()))
			{
				Robolectric.buildService(StorageService.class, intent).create().startCommand(0, 1);
			}
		}
		return false;
	}

	private static <T> T ancestor(View view, Class<T> type)
	{
		while(!type.isInstance(view)) view = (View)view.getParent();
		return type.cast(view);
	}

	private static View view(int id)
	{
		return MainActivity.activity.findViewById(id);
	}

	/** Pop pages left open over the current page. */
	private static int pops()
	{
		return ((List<?>)ReflectionHelpers.getField(MainActivity.activity, "popRecords")).size();
	}

	/** On the album home's create page: names a folder, confirms, picks the 5th category and confirms. */
	private static void createFolder(String name) throws Exception
	{
		((EditText)view(R.id.album_name)).setText(name);
		view(R.id.right_createbtn).performClick();
		ListView categories = (ListView)view(R.id.classified_listview);
		waitFor(() -> categories.getChildCount() > 4);
		categories.getChildAt(4).performClick();
		view(R.id.right_confirmbtn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.left_text_btn) != null);
	}

	/** Home's head button opens the portfolio (12), whose 云相册 button opens the album home (22). */
	private GridView showHome() throws Exception
	{
		AppStart.click(AppStart.find(MainActivity.activity.getWindow().getDecorView(), Main3DPage.class), "headButton");
		AppStart.click(AppStart.find(MainActivity.activity.getWindow().getDecorView(), PortfolioPage.class), "cloudAlbumLayout");
		GridView grid = (GridView)view(R.id.cloud_album_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		return grid;
	}

	/** Opens the folder at this position of the home grid (after the create tile). */
	private CloudAlbumInnerPage1 openFolder(int index, int photoCount) throws Exception
	{
		GridView grid = showHome();
		grid.performItemClick(grid, index + 1, index + 1);
		CloudAlbumInnerPage1 page = ancestor(view(R.id.photolist), CloudAlbumInnerPage1.class);
		waitFor(() -> page.photoInfos != null && page.photoInfos.size() == photoCount);
		return page;
	}

	/** The photo grid of the folder's first date row, once the list has laid it out. */
	private static GridView photoGrid()
	{
		ListView list = (ListView)view(R.id.photolist);
		AppStart.idleUntil(() -> list.getChildCount() > 0, 5000);
		return AppStart.find(list.getChildAt(0), GridView.class);
	}

	/** Enters select mode through the page's menu and taps the photo cell at this position; returns its id. */
	private static String selectPhoto(CloudAlbumInnerPage1 page, int position)
	{
		GridView grid = photoGrid();
		page.editButton.performClick();
		page.popUpWindow.getContentView().findViewById(R.id.window_msg_btn).performClick();
		AppStart.idleUntil(() -> page.doneButton.isShown() && grid.getChildCount() > position && grid.getChildAt(position).findViewById(R.id.item_gridImage).hasOnClickListeners(), 5000);
		grid.getChildAt(position).findViewById(R.id.item_gridImage).performClick();
		return CloudAlbumOperationCallback.selectedPhotoIds.get(0);
	}

	/** The album home lists the user's folders after the create tile. */
	@Test
	public void homeListsFolders() throws Exception
	{
		GridView grid = showHome();
		assertEquals("Home", ((FolderInfo)grid.getAdapter().getItem(1)).mFolderName);
		assertEquals("Trip", ((FolderInfo)grid.getAdapter().getItem(2)).mFolderName);
	}

	/** An empty name is refused; a folder is created with its category and 回首页 goes home; inside it, it is renamed and deleted. */
	@Test
	public void createRenameAndDeleteFolder() throws Exception
	{
		showHome().performItemClick(null, 0, 0);
		view(R.id.right_createbtn).performClick();
		assertEquals(MainActivity.activity.getString(R.string.mydialog_input_album_name), ShadowToast.getTextOfLatestToast());
		createFolder("Cats");
		ShadowDialog.getLatestDialog().findViewById(R.id.left_text_btn).performClick();
		GridView grid = (GridView)view(R.id.cloud_album_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals(0, pops());
		FolderInfo cats = (FolderInfo)grid.getAdapter().getItem(1);
		assertEquals("Cats", cats.mFolderName);
		assertEquals("4", cats.mCatId);

		grid.performItemClick(grid, 1, 1);
		CloudAlbumInnerPage1 page = ancestor(view(R.id.photolist), CloudAlbumInnerPage1.class);
		page.editButton.performClick();
		page.popUpWindow.getContentView().findViewById(R.id.window_rename_btn).performClick();
		((EditText)view(R.id.album_name)).setText("Dogs");
		view(R.id.right_createbtn).performClick();
		waitFor(() -> view(R.id.right_confirmbtn) != null);
		view(R.id.right_confirmbtn).performClick();
		waitFor(() -> pops() == 0);
		assertEquals(23, MainActivity.activity.getCurrentPageId());
		assertEquals("Dogs", page.titleText.getText().toString());
		assertEquals("Dogs", AlbumRequest.getFolderList(user.userId, user.accessToken).mFolderInfos.get(0).mFolderName);

		page.editButton.performClick();
		page.popUpWindow.getContentView().findViewById(R.id.window_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		waitFor(() -> MainActivity.activity.getCurrentPageId() == 22);
		assertEquals(22, MainActivity.activity.getCurrentPageId());
		assertEquals(0, pops());
		assertEquals(2, AlbumRequest.getFolderList(user.userId, user.accessToken).mFolderInfos.size());
	}

	/** A folder opens by upload time, the other tab lists by shot time, pull-up loads the next page; a long press selects. */
	@Test
	public void openFolderByUploadAndShotTime() throws Exception
	{
		addPhotos(home, 23);
		CloudAlbumInnerPage1 page = openFolder(0, 20);
		assertEquals(1, page.listType);
		Object byUpload = page.photoInfos;
		page.leftTab.performClick();
		waitFor(() -> page.photoInfos != byUpload && page.photoInfos.size() == 20);
		assertEquals(2, page.listType);
		AppStart.idleUntil(() -> page.refreshLayout.getHeight() > 0, 5000);
		// a finger drags the list up past its end
		long t = android.os.SystemClock.uptimeMillis();
		int y = page.refreshLayout.getHeight() - 1;
		page.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for(; y > -5000; y -= 10)
		{
			page.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		page.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
		waitFor(() -> page.photoInfos.size() == 23);
		assertEquals(23, page.photoInfos.size());
		// a long press on a photo selects it and the title counts the selection
		photoGrid().getChildAt(0).performLongClick();
		assertEquals("已选中1张", page.titleText.getText().toString());
	}

	/** Selected photos are deleted, moved into another folder, and moved into a folder made on the move sheet's 新建相册. */
	@Test
	public void deleteAndMoveSelectedPhotos() throws Exception
	{
		addPhotos(home, 3);
		CloudAlbumInnerPage1 page = openFolder(0, 3);
		selectPhoto(page, 0);
		page.copyButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		waitFor(() -> photos(home).size() == 2);
		assertEquals(2, photos(home).size());

		AppStart.idleUntil(() -> page.photoInfos.size() == 2 && !CloudAlbumOperationCallback.isSelectMode, 5000);
		String moved = selectPhoto(page, 1);
		page.moveButton.performClick();
		ListView targets = (ListView)view(R.id.album_folders);
		waitFor(() -> targets.getAdapter() != null && targets.getAdapter().getCount() == 1);
		targets.performItemClick(targets, 0, 0);
		waitFor(() -> photos(trip).size() == 1);
		assertEquals(moved, photos(trip).get(0).photoId);

		// 新建相册 on the move sheet: the new folder, named and given a category, takes the photo
		AppStart.idleUntil(() -> page.photoInfos.size() == 1 && !CloudAlbumOperationCallback.isSelectMode, 5000);
		String last = selectPhoto(page, 0);
		page.moveButton.performClick();
		ListView sheet = (ListView)view(R.id.album_folders);
		AppStart.idleUntil(() -> sheet.getChildCount() == 1, 5000);
		sheet.getChildAt(0).findViewById(R.id.item_create_btn).performClick();
		((EditText)view(R.id.album_name)).setText("Pets");
		view(R.id.right_createbtn).performClick();
		ListView categories = (ListView)view(R.id.classified_listview);
		waitFor(() -> categories.getChildCount() > 4);
		categories.getChildAt(4).performClick();
		view(R.id.right_confirmbtn).performClick();
		waitFor(() -> photos(home).isEmpty());
		FolderInfo pets = AlbumRequest.getFolderList(user.userId, user.accessToken).mFolderInfos.stream().filter(f -> f.mFolderName.equals("Pets")).findFirst().get();
		assertEquals(1, photos(pets.mFolderId).size());
		assertEquals(last, photos(pets.mFolderId).get(0).photoId);
		assertEquals(1, photos(trip).size());
	}

	/** After 好 on a new folder, two photos picked are uploaded into it; a tapped one shows big, its own pixels on screen. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoOpensInPager() throws Exception
	{
		network(ConnectivityManager.TYPE_WIFI);
		Media.paths = new String[2];
		for(int i = 0; i < 2; i++)
		{
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
			Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
			try(java.io.OutputStream out = new java.io.FileOutputStream(f)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
			Media.paths[i] = f.getPath();
		}
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ImageStore.clearCache();
		showHome().performItemClick(null, 0, 0);
		createFolder("Pets");
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		waitFor(() -> AppStart.find(MainActivity.activity.getWindow().getDecorView(), PhotoPickerPage.class) != null);
		assertEquals(23, MainActivity.activity.getCurrentPageId());
		PhotoPickerPage picker = AppStart.find(MainActivity.activity.getWindow().getDecorView(), PhotoPickerPage.class);
		AppStart.find(picker, GridView.class).performItemClick(null, 0, 0);
		AppStart.find(picker, GridView.class).performItemClick(null, 1, 1);
		AppStart.find(picker, CountUploadLayout.class).uploadBtn.performClick();
		CloudAlbumInnerPage1 page = ancestor(view(R.id.photolist), CloudAlbumInnerPage1.class);
		waitFor(() -> runStartedServices() || page.photoInfos.size() == 2);
		assertEquals(0, pops());

		photoGrid().performItemClick(null, 1, 1);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)view(R.id.big_pager);
		assertEquals(page.photoInfos.get(1), ancestor(pager, CloudAlbumPagerLayout.class).photos.get(pager.getCurrentItem()));
		int colour = BitmapFactory.decodeStream(new java.net.URL(page.photoInfos.get(1).bigPhotoUrl).openStream()).getPixel(0, 0);
		View screen = MainActivity.activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		waitFor(() -> { screen.draw(new Canvas(shot)); return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2) == colour; });
		assertTrue(colour == Color.RED || colour == Color.BLUE);
		assertEquals(colour, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
	}

	/** A photo picked in the folder's picker is queued, put on OSS through the storage service and saved into its folder. */
	@Test
	public void uploadSavesPhotoIntoFolder() throws Exception
	{
		network(ConnectivityManager.TYPE_WIFI);
		pickAndUpload("jpeg bytes");
		waitFor(() -> runStartedServices() || (photos(trip).size() == 1 && TransPortManager.transInfoMap.get(32770).isEmpty()));
		assertEquals(1, photos(trip).size());
		assertEquals("10", photos(trip).get(0).photoVolume);
		assertTrue(TransPortManager.transInfoMap.get(32770).isEmpty());
	}

	/** Saving a cloud photo to the phone downloads it into the camera folder; leaving select mode by back brings the upload button back. */
	@Test
	public void downloadSavesPhotoOnPhone() throws Exception
	{
		network(ConnectivityManager.TYPE_WIFI);
		addPhotos(home, 1);
		String url = photos(home).get(0).sourcePhotoUrl;
		CloudAlbumInnerPage1 page = openFolder(0, 1);
		selectPhoto(page, 0);
		MainActivity.activity.onBackPressed();
		AppStart.idleUntil(() -> page.backButton.isShown(), 5000);
		assertTrue(page.footerLayout.isShown());
		selectPhoto(page, 0);
		page.downloadButton.performClick();
		File saved = new File(Configure.getCameraDirectory(), url.replaceAll(".*/|\\.[^.]*$", "") + ".img");
		waitFor(() -> runStartedServices() || (saved.exists() && TransPortManager.transInfoMap.get(36866).isEmpty()));
		assertEquals("photo 0", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
	}

	/** A picked photo gone from the phone fails to upload; the folder's red status bar opens the transfer list, which shows it under 上传失败, and still only there after 编辑, 完成. */
	@Test
	public void transferListShowsFailedUploads() throws Exception
	{
		network(ConnectivityManager.TYPE_WIFI);
		CloudAlbumInnerPage1 page = pickAndUpload(null);
		waitFor(() -> runStartedServices() || page.selectionTitleText.getText().toString().equals("1张照片上传失败"));
		assertEquals("1张照片上传失败", page.selectionTitleText.getText().toString());
		page.selectionBar.performClick();
		ExpandableListView list = (ExpandableListView)view(R.id.transportlist_expendlist);
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("上传失败", ((TransGroupInfo)list.getExpandableListAdapter().getGroup(0)).getTitle());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		// 编辑 then 完成: the failed photo stays only under 上传失败, not put back under 正在上传
		View transfers = ancestor(list, CloudAlbumTransportLayout.class);
		transfers.findViewById(R.id.right_deletebtn).performClick();
		AppStart.idleUntil(() -> transfers.findViewById(R.id.right_cancelbtn).isShown(), 5000);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount()); // listed, so it can be picked for deletion
		transfers.findViewById(R.id.right_cancelbtn).performClick();
		AppStart.idleUntil(() -> transfers.findViewById(R.id.right_deletebtn).isShown(), 5000);
		assertEquals("上传失败", ((TransGroupInfo)list.getExpandableListAdapter().getGroup(0)).getTitle());
		assertEquals("1张照片上传失败", page.selectionTitleText.getText().toString());
	}

	/** Settings show the used volume; turning wifi-only off takes effect after confirming and is kept. */
	@Test
	public void settingsShowVolumeAndWifiOnly() throws Exception
	{
		ancestor(showHome(), CloudAlbumMainLayout.class).confirmButton.performClick();
		TextView used = (TextView)view(R.id.text_usedvolume);
		waitFor(() -> used.getText().length() > 0);
		assertEquals("0MB", used.getText().toString());
		((ToggleButton)view(R.id.toggle_btn)).setChecked(false);
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		assertEquals(false, ConfigInfo.wifiTransportImgs);
		Configure.loadConfig(MainActivity.activity); // the next start reads it back
		assertEquals(false, ConfigInfo.wifiTransportImgs);
	}

	/** A photo uploaded on mobile data waits for wifi (the default), is still queued when the transfer list is opened, and goes into its folder when the phone joins a wifi network. A photo uploaded and saved to the phone on wifi before is not queued again when edit mode (编辑, 完成) ends, and wifi sends each photo once. */
	@Test
	public void waitingUploadResumesOnWifi() throws Exception
	{
		network(ConnectivityManager.TYPE_WIFI);
		CloudAlbumInnerPage1 page = pickAndUpload("done bytes");
		waitFor(() -> runStartedServices() || (page.photoInfos.size() == 1 && TransPortManager.transInfoMap.get(32770).isEmpty()));
		selectPhoto(page, 0);
		page.downloadButton.performClick();
		waitFor(() -> runStartedServices() || (TransPortManager.transInfoMap.containsKey(36866) && TransPortManager.transInfoMap.get(36866).isEmpty()));
		AppStart.idleUntil(() -> !CloudAlbumOperationCallback.isSelectMode, 5000);
		network(ConnectivityManager.TYPE_MOBILE);
		pickAndUpload(page, "jpeg bytes");
		waitFor(() -> runStartedServices() || page.selectionTitleText.getText().toString().equals("1张照片等待wifi上传"));
		assertEquals("1张照片等待wifi上传", page.selectionTitleText.getText().toString());
		assertEquals(32769, TransPortManager.transInfoMap.get(32769).get(0).getState());
		assertEquals(1, photos(trip).size());
		// the status bar opens the transfer list: edit mode's done button is hidden and the task stays queued
		page.selectionBar.performClick();
		ExpandableListView list = (ExpandableListView)view(R.id.transportlist_expendlist);
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		View transfers = ancestor(list, CloudAlbumTransportLayout.class);
		assertEquals(View.GONE, transfers.findViewById(R.id.right_cancelbtn).getVisibility());
		assertEquals(1, TransPortManager.transInfoMap.get(32769).size());
		// 编辑 then 完成: only the waiting photo is listed, nothing is uploading or downloading again
		transfers.findViewById(R.id.right_deletebtn).performClick();
		AppStart.idleUntil(() -> transfers.findViewById(R.id.right_cancelbtn).isShown(), 5000);
		transfers.findViewById(R.id.right_cancelbtn).performClick();
		AppStart.idleUntil(() -> transfers.findViewById(R.id.right_deletebtn).isShown(), 5000);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertTrue(((TransGroupInfo)list.getExpandableListAdapter().getGroup(0)).getTitle().startsWith("等待上传"));
		transfers.findViewById(R.id.transportlist_download_btn).performClick();
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		network(ConnectivityManager.TYPE_WIFI);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> runStartedServices() || (photos(trip).size() >= 2 && TransPortManager.transInfoMap.get(32770).isEmpty()));
		assertEquals(2, photos(trip).size());
		assertEquals(0, TransPortManager.transInfoMap.get(32769).size());
	}

	/** Wifi-only, turned off and then on again on the switch, is on after the next start. */
	@Test
	public void wifiOnlyTurnedBackOnIsKept() throws Exception
	{
		ancestor(showHome(), CloudAlbumMainLayout.class).confirmButton.performClick();
		ToggleButton toggle = (ToggleButton)view(R.id.toggle_btn);
		toggle.setChecked(false);
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		toggle.setChecked(true);
		Configure.loadConfig(MainActivity.activity); // the next start reads it back
		assertEquals(true, ConfigInfo.wifiTransportImgs);
	}
}
