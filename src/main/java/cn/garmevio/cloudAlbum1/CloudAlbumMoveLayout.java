/*
 * Abstract screen that lists the user's folders so photos can be moved into one, or so a folder
 * can be picked, with the behaviour chosen by mode. init stores the current folder id, the target
 * ids and mode, calls onSelectionChanged, then initViews inflates the list, sets the title and
 * fetches folders when credentials are present. A non-empty fetch result is filtered by
 * onModeChanged and passed to onReady, which builds a fresh adapter and routes row taps either to
 * moveToFolder or to onFolderSelected. Mode 4097 selects a folder; modes 12289 and 20481 call
 * movePhotos and report through onMoveSuccess or onCopySuccess.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumMoveAdapter;
import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.widget.PressedButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumMoveLayout extends CloudAlbumBaseLayout
{
	protected LinearLayout rootLayout;
	protected RelativeLayout titleBar;
	protected TextView titleText;
	protected ListView listView;

	protected PressedButton cancelButton;
	protected PressedButton actionButton;

	protected Map<String, Integer> resIds;
	protected int mode;

	protected CloudAlbumMoveAdapter adapter;
	protected List<FolderInfo> folderInfos;
	protected List<String> folderNames;
	protected FolderInfo selectedFolder;
	protected String currentFolderId;
	protected String targetIds = "";

	public CloudAlbumMoveLayout(Context context)
	{
		super(context);
	}

	/**
	 * onSelectionChanged runs after the fields are set but before initViews, so a subclass may
	 * read mode and the ids there but no view fields yet.
	 */
	public void init(Drawable background, Map<String, Integer> resIds, String folderId, String targetIds, int mode)
	{
		if(background != null)
		{
			this.placeholder = background;
			setBackgroundDrawable(background);
		}
		else
		{
			setBackgroundColor(0xFFF7AFB2);
		}
		this.resIds = resIds;
		this.currentFolderId = folderId;
		this.targetIds = targetIds;
		this.mode = mode;
		onSelectionChanged();
		initViews();
	}

	@Override
	protected void initViews()
	{
		rootLayout = (LinearLayout)inflater.inflate(resIds.get(config.moveLayout), null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(rootLayout, params);

		//头部
		{
			titleBar = (RelativeLayout)rootLayout.findViewById(resIds.get(config.moveTopBar));

			cancelButton = (PressedButton)titleBar.findViewById(resIds.get(config.cancelButton));
			cancelButton.setOnClickListener(clickListener);

			actionButton = (PressedButton)titleBar.findViewById(resIds.get(config.confirmButton));
			// actionButton is hidden and gets no click listener, so the cancel button is the only
			// header control handled by clickListener.
			actionButton.setVisibility(View.GONE);

			titleText = (TextView)titleBar.findViewById(resIds.get(config.titleText));
			// In mode 4097 the same title is set again by showSelectTitle once data arrives.
			if(mode == 4097)
			{
				titleText.setText(R.string.cloudalbummovelayout_select_album);
			}
			else
			{
				titleText.setText(R.string.cloudalbummovelayout_move_image_to_album);
			}
		}
		//头部结束

		//主体
		{
			listView = (ListView)rootLayout.findViewById(resIds.get(config.folderList));
		}
		//主体结束

		if(userId != null && accessToken != null)
		{
			setProgressVisible(true);
		}
	}

	@Override
	protected void setProgressVisible(boolean visible)
	{
		AlbumDataDealt.fetchFolderInfos(context, userId, accessToken, handler, visible, new AlbumDataCallBack<FolderInfos>()
		{
			@Override
			public void onStart()
			{
				onDataError();
			}

			@Override
			public void onSuccess(FolderInfos data)
			{
				// An empty result does nothing: onReady is not called and the list keeps no
				// adapter.
				if(data.mFolderInfos.size() > 0)
				{
					folderInfos = data.mFolderInfos;
					folderNames = new ArrayList<String>();
					for(int i = 0; i < folderInfos.size(); i++)
					{
						folderNames.add(folderInfos.get(i).mFolderName);
					}

					// Filtering runs before onReady, so in the move modes the adapter never
					// receives the current folder.
					onModeChanged(mode);

					onReady();
				}
			}

			@Override
			public void onFinish()
			{

			}
		});
	}

	protected void onModeChanged(int mode)
	{
		//4097 为选择相册模式, 其余两种模式从列表中去掉当前相册
		switch(mode)
		{
			case 4097:
				showSelectTitle();
				break;
			case 12289:
				removeCurrentFolder();
				break;
			case 20481:
				removeCurrentFolderAfterMove();
				break;
			default:
				break;
		}
	}

	protected void showSelectTitle()
	{
		titleText.setText(R.string.cloudalbummovelayout_select_album);
	}

	protected void removeCurrentFolder()
	{
		// Drops only the first entry whose id equals currentFolderId, and currentFolderId must be
		// non-null or equals throws. The break ends the loop right after the removal, so the index
		// shift never skips an element.
		for(int i = 0; i < folderInfos.size(); i++)
		{
			if(currentFolderId.equals(folderInfos.get(i).mFolderId))
			{
				folderInfos.remove(folderInfos.get(i));
				break;
			}
		}
	}

	protected void removeCurrentFolderAfterMove()
	{
		// Same removal as removeCurrentFolder, reached through mode 20481.
		for(int i = 0; i < folderInfos.size(); i++)
		{
			if(currentFolderId.equals(folderInfos.get(i).mFolderId))
			{
				folderInfos.remove(folderInfos.get(i));
				break;
			}
		}
	}

	@Override
	protected void onReady()
	{
		// If filtering emptied the list, for example when the current folder was the only one, a
		// single entry named -1 is added so the adapter still has a row.
		if(folderInfos.size() == 0)
		{
			FolderInfo folderInfo = new FolderInfo();
			folderInfo.mFolderName = "-1";
			folderInfos.add(folderInfo);
		}
		// Unlike the main layout, a new adapter is built on every call.
		adapter = new CloudAlbumMoveAdapter(inflater, imageLoader, resIds, config);
		adapter.setData(folderInfos, buildDisplayOptions(Bitmap.Config.RGB_565, resIds.get(config.defaultImage)));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// mode is read at tap time; in any mode other than these three, a tap does
				// nothing.
				if(mode == 12289 || mode == 20481)
				{
					moveToFolder(folderInfos.get(position).mFolderId);
				}
				else if(mode == 4097)
				{
					selectedFolder = folderInfos.get(position);
					onFolderSelected(selectedFolder);
				}
			}
		});

		adapter.setClickListener(createListener);

		getPageDate();
	}

	protected void moveToFolder(String folderId)
	{
		// Moves targetIds from currentFolderId to folderId. Both move modes send this same request
		// and differ only in which success hook runs.
		AlbumDataDealt.movePhotos(context, userId, accessToken, currentFolderId, folderId, targetIds, handler, new AlbumDataCallBack<BaseResponseInfo>()
		{
			@Override
			public void onStart()
			{
				onDataError();
			}

			@Override
			public void onSuccess(BaseResponseInfo data)
			{
				// In mode 4097 neither hook runs.
				if(mode == 12289)
				{
					onMoveSuccess();
				}
				if(mode == 20481)
				{
					onCopySuccess();
				}
			}

			@Override
			public void onFinish()
			{

			}
		});
	}

	protected CloudAlbumMoveAdapter.CreateClickListener createListener = new CloudAlbumMoveAdapter.CreateClickListener()
	{
		@Override
		public void onCreateClick()
		{
			onCreateFolderClick();
		}
	};

	protected View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == cancelButton)
			{
				onCancelClick();
			}
		}
	};

	protected abstract void getPageDate();

	protected abstract void onDataError();

	protected abstract void onCancelClick();

	protected abstract void onCopySuccess();

	protected abstract void onMoveSuccess();

	protected abstract void onSelectionChanged();

	protected abstract void onFolderSelected(FolderInfo selectedFolder);

	protected abstract void onCreateFolderClick();
}
