/*
 * Category picker for an album. After init, it inflates a title bar and a list from resource ids
 * found in iconIdMap under keys from config, then fills the list with seven fixed categories, each
 * with an icon and a name. Picking a row records its index as catId and enables the confirm
 * button. Depending on mode, confirm either updates the existing folder's category or hands off to
 * onConfirmClick. Server calls go through AlbumDataDealt with the handler, and results go to
 * abstract hooks that subclasses implement.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumClassifiedPagerAdapter;
import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.utils.StringUtils;
import cn.garmevio.widget.PressedButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumClassifiedLayout extends CloudAlbumBaseLayout {


	protected Button actionButton;
	protected TextView titleText;
	protected LinearLayout listLayout;
	protected LinearLayout contentLayout;
	protected PressedButton backButton;
	protected PressedButton extraButton;
	protected RelativeLayout titleBar;
	protected ListView listView;
	protected List<Integer> iconIds;
	protected List<String> categoryNames;
	protected List<String> folderNames;
	protected Map<String,Integer> iconIdMap;
	/**
	 * A mode code chosen by the caller. It decides the confirm label, any preselected row, and
	 * what confirm does.
	 */
	protected int mode;
	/**
	 * The index of the chosen category row, which also serves as the category id sent to the
	 * server.
	 */
	protected int catId;
	protected FolderInfo folderInfo;
	protected String albumTitle;
	protected String folderTitle;
	protected CloudAlbumClassifiedPagerAdapter adapter;
	/**
	 * Confirm does nothing until a row has been picked or showClassifyView has preselected one.
	 */
	private boolean hasSelection = false;

	public CloudAlbumClassifiedLayout(Context context){
		super(context);
	}
	/**
	 * Must be called after construction. It sets the background to the placeholder or a fixed
	 * color, lets the subclass adjust it, and then builds the views.
	 */
	public void init(Drawable placeholder, Map<String, Integer> iconIdMap, String albumTitle, FolderInfo folderInfo,String folderTitle,int mode){
		this.placeholder = placeholder;
		this.iconIdMap = iconIdMap;
		this.albumTitle = albumTitle;
		this.folderInfo = folderInfo;
		this.folderTitle=folderTitle;
		this.mode = mode;
		if (placeholder != null) {
			setBackgroundDrawable(placeholder);
		} else {
			setBackgroundColor(0xfff7afb2);
		}
		setupBackground();
		initViews();
	}

	@Override
	protected void initViews() {
		// Map.get returns null for a missing key, and unboxing that null fails, so every layout
		// key read from config must be present in iconIdMap.
		contentLayout = (LinearLayout) inflater.inflate(iconIdMap.get(config.classifiedLayout), null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(contentLayout, layoutParams);

		listLayout = (LinearLayout) contentLayout.findViewById(iconIdMap.get(config.classifiedBody));
		listLayout.setVisibility(View.VISIBLE);
		titleBar = (RelativeLayout) contentLayout.findViewById(iconIdMap.get(config.classifiedTitle));
		titleBar.setVisibility(View.VISIBLE);
		backButton = (PressedButton) titleBar.findViewById(iconIdMap.get(config.leftBtn));
		backButton.setOnClickListener(clickListener);
		extraButton = (PressedButton) titleBar.findViewById(iconIdMap.get(config.rightBtn));
		extraButton.setVisibility(View.GONE);

		actionButton = (Button) titleBar.findViewById(iconIdMap.get(config.rightConfirmBtn));
		actionButton.setOnClickListener(clickListener);
		actionButton.setVisibility(View.VISIBLE);
		titleText = (TextView) titleBar.findViewById(iconIdMap.get(config.centerTitleTxt));
		titleText.setText(R.string.cloudalbumclassifiedlayout_album_classify);

		listView = (ListView) contentLayout.findViewById(iconIdMap.get(config.classifiedListView));
		// Runs last because it needs listView, titleText and actionButton to exist.
		getClassified();
	}

	/**
	 * Back always calls goBack. Confirm is ignored without a selection; it updates the folder in
	 * mode 12290, calls onConfirmClick in the four listed modes, and does nothing in any other
	 * mode.
	 */
	protected View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				goBack();
			} else if (v == actionButton) {
				if (hasSelection) {
					if (mode == 12290) {
						updateFolder();
					} else if ((mode == 4096 || mode == 4097)	|| (mode == 12289) || (mode == 20481)) {
						onConfirmClick();
					}
				}
				
			}
		}
	};

	protected abstract void goBack();

	/**
	 * The icon list and the name list are filled in the same fixed order, so row i pairs icon i
	 * with name i, and i is the category id. Both lists always hold seven entries, so the adapter
	 * is always created.
	 */
	protected void getClassified() {
		iconIds = new ArrayList<Integer>();
		iconIds.add(iconIdMap.get(config.travelIcon));
		iconIds.add(iconIdMap.get(config.deliciousFoodIcon));
		iconIds.add(iconIdMap.get(config.parentingIcon));
		iconIds.add(iconIdMap.get(config.personIcon));
		iconIds.add(iconIdMap.get(config.petIcon));
		iconIds.add(iconIdMap.get(config.shopIcon));
		iconIds.add(iconIdMap.get(config.otherIcon));
		//测试数据
		for (int i = 0; i < iconIds.size(); i++) {
			Log.e("mIconList.get(" + i + ").Id = ", "" + iconIds.get(i));
		}
		categoryNames = new ArrayList<String>();
		categoryNames.add(StringUtils.getString(context, R.string.cloudalbumclassifiedlayout_travel));
		categoryNames.add(StringUtils.getString(context, R.string.cloudalbumclassifiedlayout_food));
		categoryNames.add(StringUtils.getString(context, R.string.cloudalbumclassifiedlayout_family));
		categoryNames.add(StringUtils.getString(context, R.string.cloudalbumclassifiedlayout_people));
		categoryNames.add(StringUtils.getString(context, R.string.cloudalbumclassifiedlayout_pets));
		categoryNames.add(StringUtils.getString(context, R.string.cloudalbumclassifiedlayout_items));
		categoryNames.add(StringUtils.getString(context, R.string.cloudalbumclassifiedlayout_others));

		if (iconIds != null && iconIds.size() > 0) {
			if (categoryNames != null && categoryNames.size() > 0) {
				// Adapter images are decoded as RGB_565 and show the emptyImg resource while
				// loading, for empty URIs and on failure.
				adapter = new CloudAlbumClassifiedPagerAdapter(inflater, iconIdMap, config, imageLoader,buildDisplayOptions(Bitmap.Config.RGB_565, iconIdMap.get(config.emptyImg)));
				adapter.setData(iconIds, categoryNames);
				adapter.setSelectCallBack(new CloudAlbumClassifiedPagerAdapter.SelectCallBack() {
					
					@Override
					public void onSelect(int select) {
						// The subclass shows its selection UI, confirm is enabled, and the row
						// index becomes the category.
						showSelectList();
						hasSelection = true;
						catId = select;//即catId的值
					}
				});
				listView.setAdapter(adapter);
				// applyMode runs after the adapter is set because showClassifyView changes the
				// adapter's selected position.
				applyMode(mode);
				adapter.notifyDataSetChanged();

			}
		}
	}

	@Override
	protected void onReady() {

	}
	/**
	 * Modes 4096, 4097 and 12289 only relabel the confirm button, and 12290 preselects the
	 * folder's current category. Mode 20481 and all other values keep the defaults.
	 */
	protected void applyMode(int mode) {
		switch (mode) {

			case 4096:
				showCreateLabel();
				break;
			case 4097:
				showCreateLabel();
				break;
			case 12290:
				showClassifyView();
				break;
			case 12289:
				showCreateLabel();
				break;
			default:
				break;
		}
	}


	/**
	 * Preselects the folder's stored category, parsed from its string, or row 0 when there is no
	 * folder. If mCatId is not numeric, Integer.valueOf throws NumberFormatException.
	 */
	protected void showClassifyView() {
		titleText.setText(R.string.cloudalbumclassifiedlayout_album_classify_inner);
		if (folderInfo != null) {
			adapter.setSelectedPosition(Integer.valueOf(folderInfo.mCatId));
			catId = Integer.valueOf(folderInfo.mCatId);
		} else {
			adapter.setSelectedPosition(Integer.valueOf(0));
			catId = 0;//当为空的时候，catId应该为0
		}
		showSelectList();
		hasSelection = true;
	}

	protected void showCreateLabel() {
		actionButton.setText(R.string.cloudalbumclassifiedlayout_create);
	}

	protected abstract void showSelectList();

	/**
	 * Creates an album named albumTitle in the given category. On success, the subclass is told of
	 * the upload and then asked to refresh. onStart forwards to showError.
	 */
	protected void saveAlbum(final int catId) {
		AlbumDataDealt.createAlbumInCategory(context, userId, accessToken,albumTitle,catId, null, null, handler, new AlbumDataCallBack<BaseResponseInfo>() {

			@Override
			public void onStart() {
				showError();
			}

			@Override
			public void onSuccess(BaseResponseInfo info) {
				onUploadSuccess();
				onRefresh();
			}

			@Override
			public void onFinish() {

			}
		});
	}

	protected abstract void onUploadSuccess();

	protected abstract void onRefresh();

	/**
	 * Names are appended and never cleared, so each call adds the fetched list again. The first
	 * folder, if any, is selected.
	 */
	protected void getFolderInfos(){
		AlbumDataDealt.fetchFolderInfos(context,userId,accessToken, handler, true, new AlbumDataCallBack<FolderInfos>() {
			@Override
			public void onStart() {
				showError();
			}

			@Override
			public void onSuccess(FolderInfos info) {
				if (folderNames == null) {
					folderNames = new ArrayList<String>();
				}
				for (int i = 0; i < info.mFolderInfos.size(); i++) {
					folderNames.add(info.mFolderInfos.get(i).mFolderName);
				}
				if (!info.mFolderInfos.isEmpty()) {
					onFolderSelected(info.mFolderInfos.get(0));
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}
	
	/**
	 * Sends the folder's id, the chosen category and albumTitle to the server, so folderInfo must
	 * not be null.
	 */
	protected void updateFolder(){
		AlbumDataDealt.updateAlbum(context, userId, accessToken, folderInfo.mFolderId, catId,
				albumTitle, null, null, handler, new AlbumDataCallBack<BaseResponseInfo>() {
					@Override
					public void onStart() {
						showError();
					}

					@Override
					public void onSuccess(BaseResponseInfo info) {
						// On success in mode 12290, the new title and category are copied into the
						// local folderInfo before onFolderUpdated runs, so the hook sees the
						// updated values.
						if (mode == 12290) {
							folderInfo.mFolderName = albumTitle;
							// Stored as a string, the same form that showClassifyView parses back
							// into a row index.
							folderInfo.mCatId = String.valueOf(catId);
							onFolderUpdated();
						}
					}

					@Override
					public void onFinish() {

					}
				});
	}

	protected abstract void onFolderUpdated();

	protected abstract void onFolderSelected(FolderInfo folderInfo);

	protected abstract void showError();

	protected abstract void setupBackground();

	protected abstract void onConfirmClick();

	@Override
	protected void setProgressVisible(boolean visible) {

	}

}
