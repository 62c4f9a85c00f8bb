/*
 * Abstract screen that lists a user's cloud album folders in a grid and hands every user action to
 * subclass hooks. init stores the background and resource-id map, then initViews inflates the
 * layout, wires click handling and, when both userId and accessToken are set, starts a fetch
 * through setProgressVisible. A fetch that returns folders puts a synthetic cover entry at the
 * front of the list and calls onReady, which binds the adapter, routes grid taps and finally calls
 * getPageData. An empty result shows the empty-state layout instead. Every view id comes from
 * resIds, keyed by names held in config.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumMainAdapter;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.widget.PressedButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumMainLayout extends CloudAlbumBaseLayout
{
	protected Map<String, Integer> resIds;

	protected int mode = 0;

	protected RelativeLayout rootLayout;
	protected RelativeLayout topBar;
	protected LinearLayout emptyLayout;
	protected GridView gridView;
	protected RelativeLayout bottomBar;
	protected RelativeLayout overlayLayout;
	protected LinearLayout hintLayout;

	protected ImageButton backButton;
	protected PressedButton cancelButton;
	protected PressedButton confirmButton;
	protected ImageButton moreButton;
	protected PressedButton overlayActionButton;
	protected TextView overlayText;

	protected CloudAlbumMainAdapter adapter;
	protected List<FolderInfo> folderInfos;
	protected List<String> folderNames;

	public CloudAlbumMainLayout(Context context)
	{
		super(context);
	}

	/**
	 * Must run before the view is used, because it sets resIds, which initViews needs for every
	 * lookup. The drawable is also kept in placeholder, and a null background falls back to a
	 * fixed opaque color.
	 */
	public void init(Drawable background, Map<String, Integer> resIds)
	{
		placeholder = background;
		this.resIds = resIds;
		if(background != null)
		{
			setBackgroundDrawable(null);
			setBackgroundDrawable(background);
		}
		else
		{
			setBackgroundColor(0xFFF7AFB2);
		}
		initViews();
	}

	@Override
	protected void initViews()
	{
		// Each resIds.get here unboxes to an int, so resIds must map every config key used in this
		// method; a missing key throws a NullPointerException.
		rootLayout = (RelativeLayout)inflater.inflate(resIds.get(config.mainLayout), null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(rootLayout, params);

		//头部
		{
			topBar = (RelativeLayout)rootLayout.findViewById(resIds.get(config.mainTopBar));
			topBar.setVisibility(VISIBLE);

			cancelButton = (PressedButton)topBar.findViewById(resIds.get(config.cancelButton));
			cancelButton.setOnClickListener(clickListener);

			confirmButton = (PressedButton)topBar.findViewById(resIds.get(config.confirmButton));
			confirmButton.setOnClickListener(clickListener);
		}
		//头部结束

		//空状态
		{
			emptyLayout = (LinearLayout)rootLayout.findViewById(resIds.get(config.createNewAlbumTip));

			moreButton = (ImageButton)emptyLayout.findViewById(resIds.get(config.moreButton));
			moreButton.setOnClickListener(clickListener);
		}
		//空状态结束

		//蒙板
		{
			overlayLayout = (RelativeLayout)rootLayout.findViewById(resIds.get(config.overlayLayout));
			overlayLayout.setOnClickListener(clickListener);
			overlayLayout.setVisibility(GONE);

			overlayActionButton = (PressedButton)overlayLayout.findViewById(resIds.get(config.overlayActionButton));
			overlayActionButton.setOnClickListener(clickListener);

			overlayText = (TextView)overlayLayout.findViewById(resIds.get(config.overlayText));
		}
		//蒙板结束

		//主体
		{
			gridView = (GridView)rootLayout.findViewById(resIds.get(config.folderGrid));
			gridView.setVisibility(VISIBLE);

			hintLayout = (LinearLayout)rootLayout.findViewById(resIds.get(config.hintLayout));
			hintLayout.setVisibility(GONE);
		}
		//主体结束

		//返回层级
		{
			backButton = (ImageButton)rootLayout.findViewById(resIds.get(config.renameBtn));
			backButton.setOnClickListener(clickListener);
		}
		//返回层级结束

		//底部
		{
			bottomBar = (RelativeLayout)rootLayout.findViewById(resIds.get(config.bottomBar));
			bottomBar.setOnClickListener(clickListener);
			bottomBar.setVisibility(VISIBLE);
		}
		//底部结束


		if(userId != null & accessToken != null)
		{
			setProgressVisible(true);
		}
	}

	@Override
	protected void setProgressVisible(boolean visible)
	{
		// The visible flag is passed straight to fetchFolderInfos; results arrive through the
		// callback, which drives the view state below.
		AlbumDataDealt.fetchFolderInfos(context, userId, accessToken, handler, visible, new AlbumDataCallBack<FolderInfos>()
		{
			@Override
			public void onStart()
			{
				onLoadError();
			}

			@Override
			public void onSuccess(FolderInfos data)
			{
				if(data.mFolderInfos.size() > 0)
				{
					topBar.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					bottomBar.setVisibility(View.VISIBLE);

					// folderInfos is the same list object as data.mFolderInfos, so the insert
					// below also changes data.mFolderInfos. folderNames is built before the
					// insert, so it holds only fetched names, and its index i matches folderInfos
					// index i + 1.
					folderInfos = data.mFolderInfos;
					folderNames = new ArrayList<String>();
					for(int i = 0; i < folderInfos.size(); i++)
					{
						folderNames.add(folderInfos.get(i).mFolderName);
					}
					FolderInfo infoPhoto = createCoverFolder("" + String.valueOf(resIds.get(config.newFolderCover)));
					folderInfos.add(0, infoPhoto);

					// After the insert, index 0 is the cover entry and index 1 is the first
					// fetched folder; size is at least 2, so get(1) cannot fail. Example: one
					// fetched folder named 我的相片 gives size 2 and an empty name at index 0, so the
					// hint shows; two fetched folders give size 3 and hide it.
					if(data.mFolderInfos.get(1).mFolderName.equals("我的相片") && data.mFolderInfos.size() == 2 && data.mFolderInfos.get(0).mFolderName.equals(""))
					{
						hintLayout.setVisibility(VISIBLE);
					}
					else
					{
						hintLayout.setVisibility(GONE);
					}

					onReady();
				}
				else
				{
					// An empty result replaces the list with a new empty one and skips onReady, so
					// the adapter keeps whatever data it last held.
					folderInfos = new ArrayList<FolderInfo>();
					emptyLayout.setVisibility(View.VISIBLE);
					hintLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish()
			{

			}
		});
	}

	@Override
	protected void onReady()
	{
		// The adapter is built once and reused; later calls only refresh its data, display options
		// and screen width.
		if(adapter == null)
		{
			adapter = new CloudAlbumMainAdapter(resIds, inflater, imageLoader, config);
		}
		adapter.setData(folderInfos, buildDisplayOptions(Bitmap.Config.RGB_565, resIds.get(config.defaultImage)), screenWidth);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The empty name marks the cover entry from createCoverFolder, so tapping the
				// first cell starts folder creation instead of opening a folder.
				if(position == 0 && folderInfos.get(position).mFolderName.equals(""))
				{
					onCreateClick();
				}
				else
				{
					onFolderClick(folderInfos.get(position), folderNames);
				}
			}
		});

		// Runs last, after the adapter and tap handling are in place.
		getPageData();
	}

	/**
	 * Dispatches by view identity, so each compared field must already be assigned by initViews;
	 * views that match none of them are ignored.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == cancelButton)
			{
				onAddClick();
			}
			else if(v == confirmButton)
			{
				onRetryClick();
			}
			else if(v == moreButton)
			{
				onMoreClick(moreButton);
			}
			else if(v == overlayActionButton)
			{
				onEmptyAction();
			}
			else if(v == backButton)
			{
				// Hides the folder views before the subclass handles navigation; a later
				// successful fetch shows topBar and the grid again.
				topBar.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				hintLayout.setVisibility(View.GONE);
				onBackClick(backButton);
			}
			else if(v == overlayLayout)
			{
				onOverlayClick();
			}
			else if(v == bottomBar)
			{
				onNewFolderClick();
			}
		}
	};

	/**
	 * onReady's tap handler and the hint check both recognise this entry by its empty mFolderName.
	 * The URL string passed in by the fetch callback is the resource id written as decimal text.
	 */
	protected FolderInfo createCoverFolder(String mCoverImgUrl)
	{
		FolderInfo infoPhoto = new FolderInfo();
		infoPhoto.mFolderName = "";
		infoPhoto.mPhotoCount = "0";
		infoPhoto.mCoverImgUrl = mCoverImgUrl;
		return infoPhoto;
	}

	protected abstract void getPageData();

	protected abstract void onAddClick();

	protected abstract void onEmptyAction();

	protected abstract void onRetryClick();

	protected abstract void onMoreClick(View v);

	protected abstract void onLoadError();

	protected abstract void onNewFolderClick();

	protected abstract void onFolderClick(FolderInfo info, List<String> folderNames);

	protected abstract void onBackClick(View v);

	protected abstract void onCreateClick();

	protected abstract void onOverlayClick();
}
