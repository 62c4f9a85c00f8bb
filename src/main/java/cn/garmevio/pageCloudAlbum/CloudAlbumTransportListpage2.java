/*
 * Lists cloud album transfers in an expandable list: uploads on the first tab, downloads on the
 * second, each split into waiting, active and failed groups. The groups are read directly from the
 * shared TransportImgs instance. The constructor registers a status callback with that instance;
 * the listed status codes rebuild the current tab, and onClose unregisters it. Tapping an item
 * whose retryCount matches certain codes sends it again, by uploadImgs on the upload tab or
 * saveToLocal on the download tab, then rebuilds the list. Back handling is the same as on the
 * settings page: a one-time slide-out animation, then onBackPressed.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;

import cn.garmevio.cloudAlbum.CloudAlbumTransportLayout2;
import cn.garmevio.cloudAlbum.GroupItemInfo;
import cn.garmevio.cloudAlbum.LayoutAnimtion;
import cn.garmevio.cloudAlbum.TransportImgsInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbumTransportListpage2 extends CloudAlbumTransportLayout2 implements IPage{
	private TransportImgs transportImgs = null;
	/**
	 * Kept in a field so the same instance can be removed in onClose. The path argument is
	 * ignored.
	 */
	private TransportImgs.Callback callback = new TransportImgs.Callback() {
		@Override
		public void onStatusChanged(int type, String path) {
			// status codes after which the transfer lists are rebuilt
			switch (type) {
				case 1024:
				case 2048:
				case 4096:
				case 8449:
				case 8450:
				case 262144:
				case 524288:
				case 1048576:
				case 2162689:
				case 2162690:
					// Rebuilds whichever tab firstTabSelected names at the moment the status
					// arrives.
					onTabSwitched();
					break;
				default:
					break;
			}
		}
	};
	TransportImgs transportImgs2;

	public CloudAlbumTransportListpage2(Context context) {
		super(context);
		userId = Configure.getUserId();
		token = Configure.getAccessToken();
		// The same singleton the settings page uses. It is given this page's credentials before
		// the callback is added.
		transportImgs2 = TransportImgs.getInstance();
		transportImgs2.setAuth(userId, token);
		transportImgs2.addCallback(callback);
		LayoutAnimtion.slideIn(getContext(),this);
	}

	private boolean firstBack = true;
	private void exitWithAnimation(){
		// Slides the page out to the right over 256 ms. onAnimationEnd goes back through the
		// activity, which reaches onBack with firstBack false.
		TranslateAnimation t = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, Utils.screenWidth,Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		t.setDuration(256);
		t.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				MainActivity.instance.onBackPressed();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		t.setFillAfter(true);
		startAnimation(t);
	}

	@Override
	protected void onViewsReady() {
		// The action button goes back through the activity, so the exit animation still plays.
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.instance.onBackPressed();
			}
		});
	}

	@Override
	protected void onTabSwitched() {
		// Both lists are rebuilt on every call and kept parallel. Empty groups are skipped, so
		// group indexes shift: if nothing is waiting and 3 are uploading, uploading is group 0.
		List<GroupItemInfo> listTitle = new ArrayList<GroupItemInfo>();
		final List<List<TransportImgsInfo>> listItem = new ArrayList<List<TransportImgsInfo>>();
		if(firstTabSelected) {
			if(transportImgs2.waitingUploadImgs.size() > 0) {
				int size = transportImgs2.waitingUploadImgs.size();
				listTitle.add(new GroupItemInfo(R.drawable.dole_waiting, "等待上传\n非wifi环境下已暂停传输\n请在云相册设置中修改权限或手动上传照片", size));
				// The singleton's own list objects are added, so the adapter shows them as they
				// change.
				listItem.add(transportImgs2.waitingUploadImgs);
			}

			if(transportImgs2.uploadingImgs.size() > 0) {
				int size = transportImgs2.uploadingImgs.size();
				listTitle.add(new GroupItemInfo(R.drawable.upload_doing, "正在上传", size));
				listItem.add(transportImgs2.uploadingImgs);
			}

			if(transportImgs2.failedUploadImgs.size() > 0) {
				int size = transportImgs2.failedUploadImgs.size();
				listTitle.add(new GroupItemInfo(R.drawable.dole_error, "上传失败", size));
				listItem.add(transportImgs2.failedUploadImgs);
			}
		}else {
			if(transportImgs2.waitingDownloadImgs.size() > 0) {
				int size = transportImgs2.waitingDownloadImgs.size();
				listTitle.add(new GroupItemInfo(R.drawable.dole_waiting, "等待下载\n非wifi环境下已暂停传输\n请在云相册设置中修改权限或手动下载照片", size));
				listItem.add(transportImgs2.waitingDownloadImgs);
			}

			if(transportImgs2.downloadingImgs.size() > 0) {
				int size = transportImgs2.downloadingImgs.size();
				listTitle.add(new GroupItemInfo(R.drawable.download_doing, "正在下载", size));
				listItem.add(transportImgs2.downloadingImgs);
			}

			if(transportImgs2.failedDownloadImgs.size() > 0) {
				int size = transportImgs2.failedDownloadImgs.size();
				listTitle.add(new GroupItemInfo(R.drawable.dole_error, "下载失败", size));
				listItem.add(transportImgs2.failedDownloadImgs);
			}
		}
		Drawable pic = context.getResources().getDrawable(R.drawable.transfer_line);
		listView.setChildDivider(pic);
		adapter.setGroupList(listTitle);
		adapter.setChildList(listItem);
		adapter.notifyDataSetChanged();
		// Each group is expanded once the adapter has the new data.
		for(int i=0; i < listTitle.size(); i++){
			listView.expandGroup(i);
		}

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so tapping a header cannot collapse a
				// group.
				return true;
			}
		});
		// The listener is replaced on every rebuild and captures that rebuild's listItem.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Bounds checks against the captured lists guard against positions that no longer
				// match them.
				if(groupPosition < listItem.size()){
					if(childPosition < listItem.get(groupPosition).size()){
						TransportImgsInfo info = listItem.get(groupPosition).get(childPosition);
						// These two codes only log an analytics event.
						if(info.retryCount == 8449){
							TongJi.trackEvent("传输列表/等待传输列点击");
						}else if(info.retryCount == 2162689){
							TongJi.trackEvent("传输列表/等待传输列点击");
						}

						if(firstTabSelected) {
							if(info.retryCount == 2048 || info.retryCount == 4096){
								List<TransportImgsInfo> listEntity = new ArrayList<TransportImgsInfo>();
								listEntity.add(info);
								// A single-item list is uploaded again. The item is then taken out
								// of the failed list, and the view is rebuilt.
								transportImgs2.uploadImgs(context, userId, token, listEntity);
								transportImgs2.failedUploadImgs.remove(info);
								onTabSwitched();
							}
						}else{
							if(info.retryCount == 524288 || info.retryCount == 1048576){
								List<TransportImgsInfo> listEntity = new ArrayList<TransportImgsInfo>();
								listEntity.add(info);
								// On the download tab, the item is handed to saveToLocal and the
								// list is rebuilt.
								transportImgs2.saveToLocal(context, listEntity);
								onTabSwitched();
							}
						}
					}
				}
				// Returns false, so the click is not marked as handled.
				return false;
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onBack() {
		if(firstBack) {
			firstBack = false;
			exitWithAnimation();
			return true;
		}
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onStop() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public void onClose() {
		// Unregisters the callback from the singleton, which would otherwise keep calling it after
		// the page closes.
		if(transportImgs2 != null) {
			transportImgs2.removeCallback(callback);
		}
		callback = null;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onRestart() {
		return false;
	}
}
