package cn.garmevio.cloudAlbum1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.cloudStorage.StorageReceiver;
import cn.garmevio.cloudStorage.StorageService;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.pageCloudAlbum.CloudAlbumInnerPage1;
import cn.garmevio.pageCloudAlbum.TransPortManager;
import cn.garmevio.storage.AbsStorageService;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.utils.NetworkMonitor;

/**
 * K1-K10 against a small CloudPhotos server held by the test (folders and photos of one logged-in
 * user, the OSS token and the OSS object store).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAlbumTest
{
	private HttpServer server;
	private String base;
	private final List<JSONObject> folders = new ArrayList<>();
	private final List<JSONObject> photos = new ArrayList<>();
	private final Map<String, byte[]> objects = new HashMap<>();
	/** Route and param of every API request, in order. */
	private final List<Object[]> requests = new ArrayList<>();
	private int nextId = 100;

	@Before
	public void setUp() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] reply;
			try
			{
				reply = handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getQuery(), body);
			}
			catch(Exception e)
			{
				throw new java.io.IOException(e);
			}
			ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
			try(OutputStream out = ex.getResponseBody()) { if(reply != null) out.write(reply); }
		});
		server.start();
		folders.add(folder("7", "我的相片"));
		folders.add(folder("8", "Trip"));
		for(int i = 0; i < 25; i++) photos.add(photo("7", i));
		APIConfig.serverBaseUrl = base;
		APIConfig.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		Configure.setPocoUid("1001");
		Configure.setPocoAccessToken("token-1001");
		APIConfig.reset();
		APIConfig.init(MainActivity.activity, "1.0.0", "prod");
		// The app keeps these for its whole run; each test starts a new one.
		TransPortManager.instance = null;
		TransPortManager.transInfoMap.clear();
		TransPortManager.callBacks.clear();
		CloudAlbumOperationCallback.selectedPhotoIds.clear();
		CloudAlbumOperationCallback.isSelectMode = false;
		ReflectionHelpers.setStaticField(NetworkMonitor.class, "instance", null);
		ReflectionHelpers.setStaticField(AbsStorageService.class, "downloadMgr", null);
		((List<?>)ReflectionHelpers.getStaticField(StorageReceiver.class, "listeners")).clear();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
		APIConfig.serverBaseUrl = "";
	}

	private JSONObject folder(String id, String name) throws Exception
	{
		return new JSONObject().put("folder_id", id).put("user_id", "1001").put("name", name).put("photo_count", "0")
				.put("cover_img_url", "").put("summary", "").put("cat_id", "1").put("add_time", "1500000000").put("update_time", "1500000000");
	}

	private JSONObject photo(String folderId, int i) throws Exception
	{
		String url = base + "/b/photo" + i + ".jpg";
		objects.put("/b/photo" + i + ".jpg", ("photo " + i).getBytes());
		return new JSONObject().put("photo_id", "" + (nextId++)).put("folder_id", folderId).put("user_id", "1001").put("photo_url", url)
				.put("big_photo_url", url).put("source_photo_url", url).put("add_time", "" + (1500000000 + i * 86400))
				.put("create_at", "" + (1400000000 - i * 86400)).put("update_time", "1500000000").put("photo_volume", "7");
	}

	private byte[] handle(String method, String path, String query, byte[] body) throws Exception
	{
		System.out.println("DBG http " + method + " " + path + " " + query + " " + body.length);
		if(!path.endsWith("index.php"))
		{
			if(method.equals("PUT")) { objects.put(path, body); return new byte[0]; }
			return objects.get(path);
		}
		String route = query.replaceAll(".*r=([^&]*).*", "$1");
		String req = new String(body, "UTF-8");
		req = req.startsWith("req=") ? req.substring(4) : "{}";
		while(!req.startsWith("{")) req = URLDecoder.decode(req, "UTF-8");
		JSONObject param = new JSONObject(req).optJSONObject("param");
		final JSONObject p = param == null ? new JSONObject() : param;
		synchronized(requests) { requests.add(new Object[]{route, p}); }
		Object data = new JSONObject();
		switch(route)
		{
			case "CloudPhotos/GetFolderList": data = new JSONArray(folders); break;
			case "CloudPhotos/createFolder": folders.add(folder("" + (nextId++), p.getString("name")).put("cat_id", "" + p.get("cat_id"))); break;
			case "CloudPhotos/DeleteFolder": folders.removeIf(f -> f.optString("folder_id").equals(p.optString("folder_id"))); break;
			case "CloudPhotos/GetFolderImgList":
			{
				List<JSONObject> in = new ArrayList<>();
				for(JSONObject ph : photos) if(ph.getString("folder_id").equals(p.getString("folder_id"))) in.add(ph);
				int page = p.getInt("page"), count = p.getInt("page_count");
				data = new JSONObject().put("img_data", new JSONArray(in.subList(Math.min(in.size(), (page - 1) * count), Math.min(in.size(), page * count))));
				break;
			}
			case "CloudPhotos/DelPhoto": photos.removeIf(ph -> Arrays.asList(p.optString("photo_ids").split(",")).contains(ph.optString("photo_id"))); break;
			case "CloudPhotos/movePhoto":
				for(JSONObject ph : photos) if(Arrays.asList(p.getString("photo_ids").split(",")).contains(ph.getString("photo_id"))) ph.put("folder_id", p.getString("new_folder_id"));
				break;
			case "CloudPhotos/GetVolume":
				data = new JSONObject().put("user_id", "1001").put("photo_count", "" + photos.size()).put("folder_count", "" + folders.size())
						.put("used_volume", "175").put("free_volume", "849").put("max_volume", "1024").put("format_used_volume", "175")
						.put("format_max_volume", "1024").put("format_free_volume", "849").put("add_time", "0").put("update_time", "0");
				break;
			case "Common/AliyunOSSToken":
				data = new JSONObject().put("access_key_id", "id").put("access_key_secret", "secret").put("security_token", "st").put("expire_in", "3600")
						.put("bucket_name", "cloudalbum").put("endpoint", base).put("img_endpoint", base)
						.put("file_base_name_arr", new JSONArray().put("up" + nextId)).put("file_base_name_url_arr", new JSONArray().put(base + "/cloudalbum/up" + (nextId++)));
				break;
			case "CloudPhotos/SavePhoto": photos.add(photo(p.getString("folder_id"), 99).put("photo_url", p.getString("img"))); break;
		}
		JSONObject d = new JSONObject().put("ret_code", 0).put("ret_msg", "").put("ret_notice", "").put("ret_data", data);
		return new JSONObject().put("code", 200).put("message", "").put("data", d).toString().getBytes("UTF-8");
	}

	/** Runs the main looper while requests are served, until the condition holds (at most 10 s). */
	private static void waitFor(java.util.function.BooleanSupplier done) throws Exception
	{
		for(int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	private int count(String route)
	{
		int n = 0;
		synchronized(requests) { for(Object[] r : requests) if(r[0].equals(route)) n++; }
		return n;
	}

	private JSONObject last(String route)
	{
		synchronized(requests) { for(int i = requests.size() - 1; i >= 0; i--) if(requests.get(i)[0].equals(route)) return (JSONObject)requests.get(i)[1]; }
		return null;
	}

	/** Runs the services the app started, as Android would. */
	private static void runStartedServices()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while((intent = shadowOf(app).getNextStartedService()) != null)
		{
			System.out.println("DBG service " + intent + " " + intent.getExtras());
			Robolectric.buildService(StorageService.class, intent).create().startCommand(0, 1);
		}
	}

	private CloudAlbumInnerPage1 openFolder(int index) throws Exception
	{
		MainActivity.activity.showCloudAlbumMain(null);
		GridView grid = (GridView)MainActivity.activity.findViewById(R.id.cloud_album_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == folders.size() + 1);
		grid.performItemClick(grid, index + 1, index + 1);
		waitFor(() -> count("CloudPhotos/GetFolderImgList") > 0);
		waitFor(() -> false);
		return ancestor(MainActivity.activity.findViewById(R.id.photolist), CloudAlbumInnerPage1.class);
	}

	private static <T> T ancestor(View view, Class<T> type)
	{
		while(!type.isInstance(view)) view = (View)view.getParent();
		return type.cast(view);
	}

	/** K1: the album home lists the user's folders after the create tile. */
	@Test
	public void homeListsFolders() throws Exception
	{
		MainActivity.activity.showCloudAlbumMain(null);
		GridView grid = (GridView)MainActivity.activity.findViewById(R.id.cloud_album_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Trip", ((FolderInfo)grid.getAdapter().getItem(2)).mFolderName);
	}

	/** K2: a new folder is created with its category; a folder is deleted after two confirmations. */
	@Test
	public void createAndDeleteFolder() throws Exception
	{
		MainActivity.activity.showCloudAlbumCreateFolder(null, new ArrayList<>(Arrays.asList("我的相片", "Trip")), null, null, 4096);
		((EditText)MainActivity.activity.findViewById(R.id.album_name)).setText("Cats");
		MainActivity.activity.findViewById(R.id.right_createbtn).performClick();
		ListView categories = (ListView)MainActivity.activity.findViewById(R.id.classified_listview);
		waitFor(() -> categories.getChildCount() > 4);
		categories.getChildAt(4).performClick();
		MainActivity.activity.findViewById(R.id.right_confirmbtn).performClick();
		waitFor(() -> count("CloudPhotos/createFolder") > 0);
		assertEquals("Cats", folders.get(2).getString("name"));
		assertEquals("4", folders.get(2).getString("cat_id"));

		CloudAlbumInnerPage1 page = openFolder(1);
		page.editButton.performClick();
		page.popUpWindow.getContentView().findViewById(R.id.window_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		waitFor(() -> count("CloudPhotos/DeleteFolder") > 0);
		assertEquals("8", last("CloudPhotos/DeleteFolder").getString("folder_id"));
		assertEquals(2, folders.size());
	}

	/** K3: a folder opens by upload time; the other tab asks by shot time; pull-up loads page 2. */
	@Test
	public void openFolderByUploadAndShotTime() throws Exception
	{
		CloudAlbumInnerPage1 page = openFolder(0);
		assertEquals(1, last("CloudPhotos/GetFolderImgList").getInt("order_index"));
		assertEquals(20, page.photoInfos.size());
		page.leftTab.performClick();
		waitFor(() -> last("CloudPhotos/GetFolderImgList").optInt("order_index") == 2);
		page.refreshListener.onLoadMore(page.refreshLayout);
		waitFor(() -> page.photoInfos.size() == 25);
		assertEquals(2, last("CloudPhotos/GetFolderImgList").getInt("page"));
		assertEquals(25, page.photoInfos.size());
	}

	/** K4: selected photos are deleted, and moved to another folder. */
	@Test
	public void deleteAndMoveSelectedPhotos() throws Exception
	{
		CloudAlbumInnerPage1 page = openFolder(0);
		page.enterSelectMode();
		CloudAlbumOperationCallback.selectedPhotoIds.add("100");
		page.copyButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		waitFor(() -> count("CloudPhotos/DelPhoto") > 0);
		assertEquals(24, photos.size());

		CloudAlbumOperationCallback.selectedPhotoIds.add("101");
		page.moveButton.performClick();
		ListView targets = (ListView)MainActivity.activity.findViewById(R.id.album_folders);
		waitFor(() -> targets.getAdapter() != null && targets.getAdapter().getCount() == 1);
		targets.performItemClick(targets, 0, 0);
		waitFor(() -> count("CloudPhotos/movePhoto") > 0);
		assertEquals("8", photos.get(0).getString("folder_id"));
	}

	/** K5: a tapped photo opens in the big photo pager. */
	@Test
	public void photoOpensInPager() throws Exception
	{
		CloudAlbumInnerPage1 page = openFolder(0);
		((CloudAlbumInnerLayout)page).onItemClick(page.folderInfo.mFolderId, page.photoInfos.get(3), page.groupedPhotos);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)MainActivity.activity.findViewById(R.id.big_pager);
		waitFor(() -> pager.getChildCount() > 0);
		CloudAlbumPagerLayout pagerPage = ancestor(pager, CloudAlbumPagerLayout.class);
		assertEquals(page.photoInfos.size(), pager.getAdapter().getCount());
		assertEquals(page.photoInfos.get(3), pagerPage.photos.get(pager.getCurrentItem()));
		assertTrue(pager.findViewById(R.id.cloudalbum_pager_item) instanceof PhotoView);
	}

	/** K6: a picked photo is uploaded to OSS with the token's keys and saved into the folder. */
	@Test
	public void uploadSavesPhotoIntoFolder() throws Exception
	{
		cn.garmevio.config.ConfigInfo.wifiTransportImgs = false;
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		try(FileOutputStream out = new FileOutputStream(file)) { out.write("jpeg bytes".getBytes()); }
		TransPortInfo info = new TransPortInfo();
		info.setRemark("8");
		info.setFilePath(file.getPath());
		info.setSourcePath(file.getPath());
		TransPortManager.getInstance(MainActivity.activity).addTransInfos(new ArrayList<>(Arrays.asList(info)), 32770);
		waitFor(() -> { runStartedServices(); return count("CloudPhotos/SavePhoto") > 0 && TransPortManager.transInfoMap.get(32770).isEmpty(); });
		for(Object[] r : requests) System.out.println("DBG req " + r[0] + " " + r[1]);
		for(Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) System.out.println("DBG bc " + b + " " + b.getExtras());
		System.out.println("DBG map " + TransPortManager.transInfoMap + " objects " + objects.keySet());
		assertEquals("8", last("CloudPhotos/SavePhoto").getString("folder_id"));
		assertTrue(Arrays.equals("jpeg bytes".getBytes(), objects.get(new java.net.URL(last("CloudPhotos/SavePhoto").getString("img")).getPath())));
		assertTrue(TransPortManager.transInfoMap.get(32770).isEmpty());
	}

	/** K7: saving a cloud photo to the phone downloads it into the camera folder. */
	@Test
	public void downloadSavesPhotoOnPhone() throws Exception
	{
		cn.garmevio.config.ConfigInfo.wifiTransportImgs = false;
		TransPortInfo info = new TransPortInfo();
		info.setSourcePath(photos.get(0).getString("source_photo_url"));
		TransPortManager.getInstance(MainActivity.activity).addTransInfos(new ArrayList<>(Arrays.asList(info)), 36866);
		File saved = new File(Configure.getCameraDirectory(), "photo0.img");
		waitFor(() -> { runStartedServices(); return saved.exists() && TransPortManager.transInfoMap.get(36866).isEmpty(); });
		assertEquals("photo 0", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
	}

	/** K8: the transfer list shows failed uploads in their own group. */
	@Test
	public void transferListShowsFailedUploads() throws Exception
	{
		TransPortInfo info = new TransPortInfo();
		info.setState(32771);
		TransPortManager.transInfoMap.put(32771, new ArrayList<>(Arrays.asList(info)));
		MainActivity.activity.showCloudAlbumTransport(null, true, new ArrayList<String>());
		android.widget.ExpandableListView list = (android.widget.ExpandableListView)MainActivity.activity.findViewById(R.id.transportlist_expendlist);
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
	}

	/** K9: settings show the used and total volume, and turning wifi-only off is saved after confirming. */
	@Test
	public void settingsShowVolumeAndWifiOnly() throws Exception
	{
		cn.garmevio.config.ConfigInfo.wifiTransportImgs = true;
		MainActivity.activity.showCloudAlbumSetting(null, new ArrayList<String>());
		android.widget.TextView used = (android.widget.TextView)MainActivity.activity.findViewById(R.id.text_usedvolume);
		waitFor(() -> used.getText().length() > 0);
		assertTrue(used.getText().toString().contains("175"));
		((android.widget.ToggleButton)MainActivity.activity.findViewById(R.id.toggle_btn)).setChecked(false);
		ShadowDialog.getLatestDialog().findViewById(R.id.right_text_btn).performClick();
		assertEquals(false, cn.garmevio.config.ConfigInfo.wifiTransportImgs);
	}

	/** K10: an upload waiting for wifi starts when the phone joins a wifi network. */
	@Test
	public void waitingUploadResumesOnWifi() throws Exception
	{
		cn.garmevio.config.ConfigInfo.wifiTransportImgs = true;
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)MainActivity.activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
		TransPortManager manager = TransPortManager.getInstance(MainActivity.activity);
		manager.startNetworkMonitor();
		TransPortInfo info = new TransPortInfo();
		info.setRemark("8");
		info.setSourcePath("/sdcard/none.jpg");
		manager.addTransInfos(new ArrayList<>(Arrays.asList(info)), 32770);
		assertEquals(1, TransPortManager.transInfoMap.get(32769).size());
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> TransPortManager.transInfoMap.get(32769).isEmpty());
		assertEquals(0, TransPortManager.transInfoMap.get(32769).size());
		assertEquals(32770, info.getState());
	}
}
