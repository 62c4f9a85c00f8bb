/*
 * Shared base for a paged photo-folder screen. It inflates a layout whose views are found through
 * the resourceIds map keyed by config entries, fetches photo pages for one folder through
 * AlbumDataDealt, groups them by date and hands them to CloudAlbumInnerListAdapter. Subclasses
 * supply screen-specific behaviour through the abstract hooks. clickListener, refreshListener and
 * the adapter callback turn user actions into tab switches, selection mode, download, move, copy
 * and paging. Selection state is held in static fields of CloudAlbumOperationCallback, so the
 * adapter and this screen share it. init must run first, because it stores the resources and
 * folder that initViews and every request read.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumInnerListAdapter;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.PullToRefreshLayout;
import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.utils.StringUtils;
import cn.garmevio.widget.PressedButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Owns the views, the paging state and the request calls; each photo fetch sends pageIndex and
 * listType together, so the selected tab and the page number both travel with every request.
 */
public abstract class CloudAlbumInnerLayout extends CloudAlbumBaseLayout {

	protected PressedButton backButton, editButton, hiddenButton, bottomCancelButton;
	protected TextView titleText, selectionTitleText, actionBarTitleText;
	protected LinearLayout emptyLayout;

	// ============================ //
	// ||Contents Layout Control|| //
	// ============================ //
	protected ListView listView;
	/**
	 * Created on the first onReady that finds at least one photo and reused afterwards; it stays
	 * null until then.
	 */
	protected CloudAlbumInnerListAdapter listAdapter;
	protected ImageView moveButton, downloadButton, copyButton;
	protected Button doneButton;
	protected PullToRefreshLayout refreshLayout;

	/**
	 * The folder on show; its mFolderId is sent with every fetch, move and delete, so it must be
	 * non-null before any of those run.
	 */
	public FolderInfo folderInfo;
	/**
	 * All photos loaded so far across pages: bindRefresh replaces it on page 1 and grows it on
	 * later pages, and onReady turns a null value into an empty list.
	 */
	public List<PhotoInfo> photoInfos;
	/**
	 * photoInfos grouped by creation or modification time according to listType; rebuilt on every
	 * non-empty onReady.
	 */
	protected Map<String, List<PhotoInfo>> groupedPhotos;
	/**
	 * getFolderInfos appends names here on each success without clearing the list first.
	 */
	protected List<String> folderNames;
	/**
	 * Maps config keys to resource ids; every view lookup, animation and icon in this class goes
	 * through it.
	 */
	protected Map<String, Integer> resourceIds;
	protected Drawable backgroundDrawable;
	protected CloudAlbumPopUpWindow popUpWindow;

	protected RelativeLayout rootLayout, topBar, contentLayout, footerLayout, actionBar, toolbarLayout, selectionBar, leftTab, rightTab;
	protected ImageView leftTabIcon, rightTabIcon;
	protected TextView leftTabText, rightTabText;
	protected View leftTabIndicator, rightTabIndicator;
	/**
	 * Height taken from the action bar's layout params, used as the list's bottom margin in select
	 * mode so the bar does not cover the last rows.
	 */
	protected int barHeight;

	// =========================== //
	// ||Request Control Property|| //
	// =========================== //
	protected int pageIndex = 1;
	/**
	 * Comma-joined ids of the selected photos, rebuilt on each move or copy click and then sent by
	 * moveSelected and deleteSelected.
	 */
	protected String selectedIds = "";
	protected int extraCount = 0;
	/**
	 * Set to false when selection starts (long click or enterSelectMode) and back to true when the
	 * done button ends it.
	 */
	protected boolean normalMode = true;
	// 1 = right tab list, 2 = left tab list
	protected int listType = 1;

	protected abstract void onLayoutReady();

	protected abstract void onFolderLoaded(FolderInfo folderInfo);

	protected abstract void onRequestFailed();

	/**
	 * Called as the last step of initViews, once every view and listener is wired.
	 */
	protected abstract void getPageData();

	protected abstract void onMoveSuccess();

	/**
	 * Receives the group id and the grouped map exactly as the adapter reports them.
	 */
	protected abstract void onItemClick(String groupId, PhotoInfo photoInfo, Map<String, List<PhotoInfo>> photos);

	/**
	 * Gets the shared selected count after each grid change in the adapter.
	 */
	protected abstract void onSelectionCountChanged(int count);

	protected abstract void onSelectionBarClick();

	protected abstract void onSelectionChanged();

	protected abstract void onFooterClick();

	protected abstract void onMoveClick();

	protected abstract void onCopyClick();

	protected abstract void onEditClick();

	/**
	 * Called only with a non-empty list of photos matched from photoInfos.
	 */
	protected abstract void downloadPhotos(List<PhotoInfo> photoInfos);

	protected abstract void onSelectionCancel();

	protected abstract void goBack();

	public CloudAlbumInnerLayout(Context context) {
		super(context);
	}

	/**
	 * Inputs are stored before initViews because it reads resourceIds, placeholder and folderInfo;
	 * onLayoutReady runs last so subclasses see fully wired views.
	 */
	public void init(Drawable placeholder, FolderInfo folderInfo, List<String> folderNames, Map<String, Integer> resourceIds, Drawable backgroundDrawable) {
		this.placeholder = placeholder;
		this.resourceIds = resourceIds;
		this.folderNames = folderNames;
		this.backgroundDrawable = backgroundDrawable;
		// Any earlier background is cleared first; the supplied background is used, or the
		// placeholder when none is given.
		setBackgroundDrawable((Drawable) null);
		if (backgroundDrawable != null) {
			this.setBackgroundDrawable(backgroundDrawable);
		} else {
			this.setBackgroundDrawable(placeholder);
		}
		this.folderInfo = folderInfo;
		initViews();
		onLayoutReady();
	}

	@Override
	protected void initViews() {
		// A config key missing from resourceIds yields null, and unboxing that null into the int
		// resource argument throws NullPointerException; the same holds for every lookup below.
		rootLayout = (RelativeLayout) (LayoutInflater.from(getContext()).inflate(resourceIds.get(config.innerPageLayout), null));
		// Inflating with a null root drops the layout params of the XML root, so explicit
		// match-parent params are supplied when adding it.
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootLayout, rootParams);
		if (placeholder != null) {
			rootLayout.setBackgroundDrawable(null);
			rootLayout.setBackgroundDrawable(placeholder);
		}
		// setup contentLayout
		contentLayout = (RelativeLayout) rootLayout.findViewById(resourceIds.get(config.innerContentLayout));
		contentLayout.setVisibility(View.VISIBLE);
		// setup topbar
		topBar = (RelativeLayout) rootLayout.findViewById(resourceIds.get(config.innerTopBar));
		topBar.setVisibility(View.VISIBLE);
		backButton = (PressedButton) topBar.findViewById(resourceIds.get(config.backButton));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(clickListener);
		hiddenButton = (PressedButton) topBar.findViewById(resourceIds.get(config.hiddenButton));
		hiddenButton.setVisibility(View.GONE);
		titleText = (TextView) topBar.findViewById(resourceIds.get(config.titleText));
		// Falls back to a fixed default title when there is no folder or no folder name; the done
		// button repeats the same expression when leaving select mode.
		titleText.setText(folderInfo != null && folderInfo.mFolderName != null ? folderInfo.mFolderName : "云相册");
		doneButton = (Button) topBar.findViewById(resourceIds.get(config.doneButton));
		doneButton.setOnClickListener(clickListener);
		doneButton.setVisibility(View.GONE);
		editButton = (PressedButton) topBar.findViewById(resourceIds.get(config.editButton));
		editButton.setOnClickListener(clickListener);
		editButton.setVisibility(View.VISIBLE);
		leftTab = (RelativeLayout) rootLayout.findViewById(resourceIds.get(config.leftTab));
		leftTab.setOnClickListener(clickListener);
		leftTabIcon = (ImageView) leftTab.findViewById(resourceIds.get(config.leftTabIcon));
		leftTabText = (TextView) leftTab.findViewById(resourceIds.get(config.leftTabText));
		leftTabIndicator = leftTab.findViewById(resourceIds.get(config.leftTabIndicator));
		rightTab = (RelativeLayout) rootLayout.findViewById(resourceIds.get(config.rightTab));
		rightTab.setOnClickListener(clickListener);
		rightTabIcon = (ImageView) rightTab.findViewById(resourceIds.get(config.rightTabIcon));
		rightTabText = (TextView) rightTab.findViewById(resourceIds.get(config.rightTabText));
		rightTabIndicator = rightTab.findViewById(resourceIds.get(config.rightTabIndicator));
		// setup list refreshView
		refreshLayout = (PullToRefreshLayout) rootLayout.findViewById(resourceIds.get(config.refreshLayout));
		refreshLayout.setResources(resourceIds, config);
		refreshLayout.setOnRefreshListener(refreshListener);
		// Stays hidden until onReady finds at least one photo, while emptyLayout shows instead.
		refreshLayout.setVisibility(View.GONE);
		listView = (ListView) rootLayout.findViewById(resourceIds.get(config.listView));
		selectionBar = (RelativeLayout) rootLayout.findViewById(resourceIds.get(config.selectionBar));
		selectionBar.setOnClickListener(clickListener);
		selectionBar.setVisibility(View.GONE);
		selectionTitleText = (TextView) selectionBar.findViewById(resourceIds.get(config.selectionTitleText));
		bottomCancelButton = (PressedButton) selectionBar.findViewById(resourceIds.get(config.bottomCancelButton));
		bottomCancelButton.setOnClickListener(clickListener);
		// setup bottombar
		actionBar = (RelativeLayout) rootLayout.findViewById(resourceIds.get(config.actionBar));
		barHeight = actionBar.getLayoutParams().height;
		actionBar.setVisibility(View.GONE);
		downloadButton = (PressedButton) actionBar.findViewById(resourceIds.get(config.downloadButton));
		downloadButton.setOnClickListener(clickListener);
		moveButton = (PressedButton) actionBar.findViewById(resourceIds.get(config.moveButton));
		moveButton.setOnClickListener(clickListener);
		actionBarTitleText = (TextView) actionBar.findViewById(resourceIds.get(config.actionBarTitleText));
		copyButton = (PressedButton) actionBar.findViewById(resourceIds.get(config.copyButton));
		copyButton.setOnClickListener(clickListener);
		toolbarLayout = (RelativeLayout) rootLayout.findViewById(resourceIds.get(config.toolbarLayout));
		footerLayout = (RelativeLayout) toolbarLayout.findViewById(resourceIds.get(config.footerLayout));
		footerLayout.setOnClickListener(clickListener);
		emptyLayout = (LinearLayout) rootLayout.findViewById(resourceIds.get(config.emptyLayout));
		// contain empty view
		emptyLayout.setVisibility(View.VISIBLE);

		// The first page is only requested when userId, accessToken and folderInfo are set.
		if (userId != null & accessToken != null && folderInfo != null) {
			// The refresh callbacks are empty because this initial load has no pull gesture to
			// finish.
			bindRefresh(new CloudAlbumRefreshInterface() {
				@Override
				public void startRefresh() {
				}

				@Override
				public void finishRefresh() {
				}

				@Override
				public void resetRefresh() {
				}
			}, true);
		}
		// Pressing any one of move, copy or download disables the other two until the finger
		// lifts, so one touch cannot trigger two actions; returning false lets the normal click
		// handling still run.
		moveButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					copyButton.setEnabled(false);
					downloadButton.setEnabled(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					copyButton.setEnabled(true);
					downloadButton.setEnabled(true);
				}
				return false;
			}
		});
		copyButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					moveButton.setEnabled(false);
					downloadButton.setEnabled(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					moveButton.setEnabled(true);
					downloadButton.setEnabled(true);
				}
				return false;
			}
		});
		downloadButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					moveButton.setEnabled(false);
					copyButton.setEnabled(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					moveButton.setEnabled(true);
					copyButton.setEnabled(true);
				}
				return false;
			}
		});
		// Subclass loading starts only after every listener above is attached.
		getPageData();
	}

	/**
	 * Dispatch is by identity against the stored view fields, so each of these must be assigned in
	 * initViews before clicks can arrive.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i;
			if (v == backButton) {
				goBack();
			} else if (v == leftTab) {
				// Tab switches are refused with a toast while the shared select-mode flag is set.
				if (!CloudAlbumOperationCallback.isSelectMode) {
					// Clicking the tab already shown (listType 2) does nothing; otherwise paging
					// resets to page 1 before the fetch, so bindRefresh replaces the list instead
					// of merging.
					if (listType != 2) {
						pageIndex = 1;
						selectLeftTab();
						bindRefresh(new CloudAlbumRefreshInterface() {
							@Override
							public void startRefresh() {
							}

							@Override
							public void finishRefresh() {
							}

							@Override
							public void resetRefresh() {
							}
						}, true);
					}
				} else {
					ToastUtils.showToast(context, StringUtils.getString(context, R.string.cloudalbuminnerlayout_cannot_click_change));
				}
			} else if (v == rightTab) {
				if (!CloudAlbumOperationCallback.isSelectMode) {
					// Same rule for the right tab, which is already shown when listType is 1.
					if (listType != 1) {
						pageIndex = 1;
						selectRightTab();
						bindRefresh(new CloudAlbumRefreshInterface() {
							@Override
							public void startRefresh() {
							}

							@Override
							public void finishRefresh() {
							}

							@Override
							public void resetRefresh() {
							}
						}, true);
					}
				} else {
					ToastUtils.showToast(context, StringUtils.getString(context, R.string.cloudalbuminnerlayout_cannot_click_change));
				}
			} else if (v == doneButton) {
				// Acts only while the title contains the selected-count text, which onGridChanged
				// and onPhotoLongClick build from this same string resource.
				if (titleText.getText().toString().contains(StringUtils.getString(context, R.string.cloudalbuminnerlayout_selected))) {
					normalMode = true;
					CloudAlbumOperationCallback.isSelectMode = false;
					if (CloudAlbumOperationCallback.selectedPhotoIds != null && CloudAlbumOperationCallback.selectedPhotoIds.size() > 0) {
						// Passing the list to its own removeAll empties it in place, so every
						// holder of the shared list sees it cleared.
						CloudAlbumOperationCallback.selectedPhotoIds.removeAll(CloudAlbumOperationCallback.selectedPhotoIds);
					}
					// Clearing each selected flag lets the adapter redraw with no checks once
					// notifyDataSetChanged runs.
					for (i = 0; i < photoInfos.size(); i++) {
						photoInfos.get(i).selected = false;
					}
					// Removes the bottom margin that enterSelectMode added for the action bar and
					// allows pull-down refresh again.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
					params.setMargins(0, 0, 0, 0);
					refreshLayout.setLayoutParams(params);
					PullToRefreshLayout.setCanPullDown(true);
					listAdapter.notifyDataSetChanged();
					doneButton.setVisibility(View.GONE);
					// Both bars animate out; 200 ms later the top bar returns with the folder
					// title, back and edit buttons, and the footer slides back in.
					actionBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.actionBarOutAnim)));
					actionBar.setVisibility(View.GONE);
					topBar.setVisibility(View.GONE);
					topBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.topBarOutAnim)));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							titleText.setText(folderInfo != null && folderInfo.mFolderName != null ? folderInfo.mFolderName : "云相册");
							topBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.topBarInAnim)));
							topBar.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
							editButton.setVisibility(View.VISIBLE);
							footerLayout.setVisibility(View.VISIBLE);
							footerLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.footerInAnim)));
						}
					}, 200);
				}
			} else if (v == editButton) {
				onEditClick();
			} else if (v == selectionBar) {
				onSelectionBarClick();
			} else if (v == bottomCancelButton) {
				onSelectionCancel();
			} else if (v == downloadButton) {
				// Each selected id is matched to its PhotoInfo by a nested scan that keeps the
				// first match, and ids with no photo in photoInfos are skipped; for example,
				// selected [b, z] against photos [a, b, c] gives [b].
				if (CloudAlbumOperationCallback.selectedPhotoIds != null && CloudAlbumOperationCallback.selectedPhotoIds.size() > 0) {
					List<PhotoInfo> selectedInfos = new ArrayList<>();
					for (int x = 0; x < CloudAlbumOperationCallback.selectedPhotoIds.size(); x++) {
						for (int y = 0; y < photoInfos.size(); y++) {
							if (CloudAlbumOperationCallback.selectedPhotoIds.get(x).equals(photoInfos.get(y).photoId)) {
								selectedInfos.add(photoInfos.get(y));
								break;
							}
						}
					}
					if (selectedInfos != null && selectedInfos.size() > 0) {
						downloadPhotos(selectedInfos);
					}
				} else {
					ToastUtils.showToast(context, StringUtils.getString(context, R.string.cloudalbuminnerlayout_have_no_selected));
				}
			} else if (v == moveButton) {
				// The id string is rebuilt from scratch with a comma after every id, so ids p1 and
				// p2 give "p1,p2,"; onMoveClick runs only when at least one id is selected.
				selectedIds = "";
				if (CloudAlbumOperationCallback.selectedPhotoIds != null && CloudAlbumOperationCallback.selectedPhotoIds.size() > 0) {
					for (i = 0; i < CloudAlbumOperationCallback.selectedPhotoIds.size(); i++) {
						selectedIds += CloudAlbumOperationCallback.selectedPhotoIds.get(i) + ",";
					}
					onMoveClick();
				} else {
					ToastUtils.showToast(context, StringUtils.getString(context, R.string.cloudalbuminnerlayout_have_no_selected));
				}
			} else if (v == copyButton) {
				// The same id string is built for copy and handed on through onCopyClick.
				selectedIds = "";
				if (CloudAlbumOperationCallback.selectedPhotoIds != null && CloudAlbumOperationCallback.selectedPhotoIds.size() > 0) {
					for (i = 0; i < CloudAlbumOperationCallback.selectedPhotoIds.size(); i++) {
						selectedIds += CloudAlbumOperationCallback.selectedPhotoIds.get(i) + ",";
					}
					onCopyClick();
				} else {
					ToastUtils.showToast(context, StringUtils.getString(context, R.string.cloudalbuminnerlayout_have_no_selected));
				}
			} else if (v == footerLayout) {
				onFooterClick();
			}
		}
	};

	/**
	 * Fetches page pageIndex of the current folder for listType and merges the result into
	 * photoInfos. refreshInterface then reports what happened: startRefresh after a page-1 load,
	 * finishRefresh when a later page added photos, resetRefresh when it added none.
	 */
	@Override
	protected void bindRefresh(final CloudAlbumRefreshInterface refreshInterface, final boolean refresh) {
		AlbumDataDealt.fetchPhotoInfos(context, userId, accessToken, folderInfo.mFolderId, pageIndex, listType, handler, refresh,
			new AlbumDataCallBack<PhotoInfos>() {
				@Override
				public void onStart() {
					onRequestFailed();
				}

				@Override
				public void onSuccess(PhotoInfos model) {
					// Page 1 replaces the list outright, which is how tab switches, pull-down and
					// the reload after a delete start over.
					if (pageIndex == 1) {
						photoInfos = model.photoInfos;
						onReady();
						refreshInterface.startRefresh();
					} else {
						// On a later page with nothing held yet, the result is dropped and no
						// refresh callback runs.
						if (photoInfos.size() > 0 && photoInfos != null) {
							// The new page is placed ahead of the photos already held. For
							// example, 20 held plus a page of 20 gives 40 > 20, so the list grows
							// and finishRefresh runs; an empty page gives 20 == 20, so the list
							// stays as it was and resetRefresh runs.
							List<PhotoInfo> data = new ArrayList<>();
							data.addAll(model.photoInfos);
							data.addAll(photoInfos);
							if (pageIndex > 1 && data.size() == photoInfos.size()) {
								onReady();
								refreshInterface.resetRefresh();
							} else if (pageIndex > 1 && data.size() > photoInfos.size()) {
								photoInfos = data;
								onReady();
								refreshInterface.finishRefresh();
							}
						}
					}
				}

				@Override
				public void onFinish() {
				}
			});
	}

	/**
	 * Redraws from photoInfos: with no photos it shows emptyLayout; otherwise it groups them,
	 * syncs the tab visuals and gives the groups to the adapter.
	 */
	@Override
	protected void onReady() {
		// A null result becomes an empty list so the size checks below do not throw.
		if (photoInfos == null) {
			photoInfos = new ArrayList<>();
		}
		// setup listView
		if (photoInfos.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		} else {
			// listType 2 groups by creation time under the left tab and any other value groups by
			// modification time under the right tab; the selectXTab calls also keep listType and
			// the tab visuals in step.
			if (listType == 2) {
				groupedPhotos = CloudAlbumOperationCallback.groupByCreateTime(photoInfos);
				selectLeftTab();
			} else {
				groupedPhotos = CloudAlbumOperationCallback.groupByModifyTime(photoInfos);
				selectRightTab();
			}
			emptyLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			// The adapter is bound to the folder id current at its creation and is then reused for
			// later pages and tabs.
			if (listAdapter == null) {
				listAdapter = new CloudAlbumInnerListAdapter(context, folderInfo.mFolderId, this.imageLoader, this.resourceIds, inflater, this.config);
				listView.setAdapter(listAdapter);
			}
			// The callback is installed again each time onReady runs with photos.
			listAdapter.setCallback(new CloudAlbumInnerListAdapter.ListAdapterCallback() {
				@Override
				public void onGridChanged() {
					// The title shows the shared selected count between two string resources, and
					// the subclass receives the same count.
					titleText.setText(StringUtils.getString(context, R.string.cloudalbuminnerlayout_selected) + CloudAlbumOperationCallback.selectedPhotoIds.size()
						+ StringUtils.getString(context, R.string.cloudalbuminnerlayout_images));
					onSelectionCountChanged(CloudAlbumOperationCallback.selectedPhotoIds.size());
				}

				@Override
				public void onPhotoClick(String groupId, PhotoInfo photoInfo, Map<String, List<PhotoInfo>> photos) {
					onItemClick(groupId, photoInfo, photos);
				}

				@Override
				public void onPhotoLongClick() {
					titleText.setText(StringUtils.getString(context, R.string.cloudalbuminnerlayout_selected) + CloudAlbumOperationCallback.selectedPhotoIds.size()
						+ StringUtils.getString(context, R.string.cloudalbuminnerlayout_images));
					// A long click leaves normal mode and then notifies the subclass.
					normalMode = false;
					onSelectionChanged();
				}

			});
			// Images decode as RGB_565, with the configured default image passed into the display
			// options.
			listAdapter.setData(groupedPhotos, buildDisplayOptions(Bitmap.Config.RGB_565, resourceIds.get(config.defaultImage)));
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pull-down restarts at page 1 and hides the header once the first page arrives. Load-more
	 * asks for the next page and ends with code 0 when photos were added, or 2 when none were.
	 */
	protected PullToRefreshLayout.OnRefreshListener refreshListener = new PullToRefreshLayout.OnRefreshListener() { // 实现刷新接口

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			pageIndex = 1;
			bindRefresh(new CloudAlbumRefreshInterface() {
				@Override
				public void startRefresh() {
					refreshLayout.hideHeader(0);
				}

				@Override
				public void finishRefresh() {
				}

				@Override
				public void resetRefresh() {
				}
			}, true);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			pageIndex += 1;
			bindRefresh(new CloudAlbumRefreshInterface() {
				@Override
				public void startRefresh() {
				}

				@Override
				public void finishRefresh() {
					refreshLayout.finishLoadMore(0);
				}

				@Override
				public void resetRefresh() {
					refreshLayout.finishLoadMore(2);
				}
			}, true);
		}
	};

	/**
	 * load the folder list and collect the folder names
	 */
	protected void getFolderInfos() {
		// Folder names are appended in the order received, and the first folder, if any, goes to
		// onFolderLoaded; an empty result leaves folderNames as it was, or creates it empty if it
		// was null.
		AlbumDataDealt.fetchFolderInfos(context, userId, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>() {
			@Override
			public void onStart() {
				onRequestFailed();
			}

			@Override
			public void onSuccess(FolderInfos model) {
				if (folderNames == null) {
					folderNames = new ArrayList<>();
				}
				for (int i = 0; i < model.mFolderInfos.size(); i++) {
					folderNames.add(model.mFolderInfos.get(i).mFolderName);
				}
				// The first folder, if any, is handed on.
				if (!model.mFolderInfos.isEmpty()) {
					onFolderLoaded(model.mFolderInfos.get(0));
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * move photos into a folder
	 *
	 * @param toFolderId
	 */
	protected void moveSelected(String toFolderId) {
		// Sends the selectedIds string built by the move or copy click, moving those photos from
		// the current folder to toFolderId, so it must run after that string is filled; success is
		// left to onMoveSuccess.
		AlbumDataDealt.movePhotos(context, userId, accessToken, folderInfo.mFolderId, toFolderId, selectedIds, handler,
			new AlbumDataCallBack<BaseResponseInfo>() {
				@Override
				public void onStart() {
					onRequestFailed();
				}

				@Override
				public void onSuccess(BaseResponseInfo model) {
					onMoveSuccess();
				}

				@Override
				public void onFinish() {
				}
			});
	}

	/**
	 * delete photos
	 */
	protected void deleteSelected() {
		// Deletes the photos named in selectedIds from the current folder.
		AlbumDataDealt.deletePhotos(context, userId, accessToken, folderInfo.mFolderId, selectedIds, handler,
			new AlbumDataCallBack<BaseResponseInfo>() {
				@Override
				public void onStart() {
					onRequestFailed();
				}

				@Override
				public void onSuccess(BaseResponseInfo model) {
					// Sets the shared showCheck flag, shows a toast, leaves through goBack, then
					// reloads page 1 after 300 ms so the list no longer holds the deleted photos.
					CloudAlbumOperationCallback.showCheck = true;
					ToastUtils.showToast(context, StringUtils.getString(context, R.string.cloudalbuminnerlayout_delete_success));
					goBack();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pageIndex = 1;
							bindRefresh(new CloudAlbumRefreshInterface() {
								@Override
								public void startRefresh() {
									refreshLayout.hideHeader(0);
								}

								@Override
								public void finishRefresh() {
								}

								@Override
								public void resetRefresh() {
								}
							}, true);
						}
					}, 300);
				}

				@Override
				public void onFinish() {
					// onFinish shows the content and the action bar again.
					contentLayout.setVisibility(View.VISIBLE);
					actionBar.setVisibility(View.VISIBLE);
				}
			});
	}

	/**
	 * delete folder
	 */
	protected void deleteFolder() {
		// Only a response code of 0 counts as success: showCheck is set and goBack runs; onFinish
		// shows the content and footer again.
		AlbumDataDealt.deleteFolder(context, userId, accessToken, folderInfo.mFolderId, handler, new AlbumDataCallBack<BaseResponseInfo>() {
			@Override
			public void onStart() {
				onRequestFailed();
			}

			@Override
			public void onSuccess(BaseResponseInfo model) {
				if (model.mCode == 0) {
					CloudAlbumOperationCallback.showCheck = true;
					goBack();
				}
			}

			@Override
			public void onFinish() {
				contentLayout.setVisibility(View.VISIBLE);
				footerLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	// ===============================================//
	// =============== Helper Function ================//
	// ===============================================//

	protected void selectLeftTab() {
		// Highlights the left tab with opaque white text and its indicator, dims the right tab to
		// white at 0x33 alpha with its indicator hidden, then records listType 2, which tab
		// clicks, onReady and bindRefresh all read.
		leftTabIcon.setImageResource(resourceIds.get(config.leftTabSelectedIcon));
		leftTabText.setTextColor(0xFFFFFFFF);
		leftTabIndicator.setVisibility(View.VISIBLE);
		rightTabIcon.setImageResource(resourceIds.get(config.rightTabNormalIcon));
		rightTabText.setTextColor(0x33FFFFFF);
		rightTabIndicator.setVisibility(View.GONE);
		listType = 2;
	}

	/**
	 * Mirror of selectLeftTab for the right tab; it records listType 1.
	 */
	protected void selectRightTab() {
		rightTabIcon.setImageResource(resourceIds.get(config.rightTabSelectedIcon));
		rightTabText.setTextColor(0xFFFFFFFF);
		rightTabIndicator.setVisibility(View.VISIBLE);
		leftTabIcon.setImageResource(resourceIds.get(config.leftTabNormalIcon));
		leftTabText.setTextColor(0x33FFFFFF);
		leftTabIndicator.setVisibility(View.GONE);
		listType = 1;
	}

	/**
	 * Does nothing when no photos are loaded. Otherwise it clears any earlier selection in the
	 * shared list, sets the shared select-mode flag that blocks tab switches, hides the back, edit
	 * and footer views, and slides the action bar in.
	 */
	protected void enterSelectMode() {
		if (photoInfos != null && photoInfos.size() != 0 && photoInfos.size() > 0) {
			normalMode = false;
			CloudAlbumOperationCallback.isSelectMode = true;
			if (CloudAlbumOperationCallback.selectedPhotoIds != null && CloudAlbumOperationCallback.selectedPhotoIds.size() > 0) {
				CloudAlbumOperationCallback.selectedPhotoIds.removeAll(CloudAlbumOperationCallback.selectedPhotoIds);
			}
			backButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			footerLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.footerOutAnim)));
			footerLayout.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			topBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.topBarOutAnim)));
			actionBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.actionBarInAnim)));
			actionBar.setVisibility(View.VISIBLE);
			// After 200 ms the list gets a bottom margin of barHeight, pull-down is turned off,
			// and the top bar returns with the done button and a zero-count title.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
					params.setMargins(0, 0, 0, barHeight);
					refreshLayout.setLayoutParams(params);
					PullToRefreshLayout.setCanPullDown(false);
					topBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.topBarInAnim)));
					topBar.setVisibility(View.VISIBLE);
					doneButton.setVisibility(View.VISIBLE);
					titleText.setText(R.string.cloudalbuminnerlayout_selected_0_image);
				}
			}, 200);
		}
	}

}
