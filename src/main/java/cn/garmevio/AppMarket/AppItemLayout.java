/*
 * Builds one list row in code: an icon frame on the left, a title with up to two lines of
 * description beside it, a download button on the right and a divider along the bottom. bindInfo
 * fills the row from an AppItemInfo. It takes the icon from AppMarketCache when that bitmap is
 * already loaded; otherwise it queues a load on the current tab's queue and wakes the shared image
 * loader. Clicking the button or the row opens a confirm dialog. Confirming stores the app title
 * in AppMarketPage2.currentAppName and hands the trimmed download URL to an ACTION_VIEW intent.
 */
package cn.garmevio.AppMarket;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.PickImages.AsynImageInfo;
import cn.garmevio.PickImages.CacheImages;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.AlertDialog;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;

public class AppItemLayout extends RelativeLayout
{
	/**
	 * Set by bindInfo; AppMarketLayout.updateItemImage reads its icon URL to find the row a loaded
	 * bitmap belongs to, then sets iconView directly.
	 */
	public AppItemInfo info;
	public ImageView iconView;
	public TextView titleView;
	public TextView descriptionView;
	public ImageButton downloadButton;
	
	public AppItemLayout(Context context) 
	{
		super(context);
		// All child views exist once the constructor returns, so bindInfo can be called right
		// away.
		buildLayout(context);
	}
	
	public void buildLayout(Context context)
	{
		// root
		RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpRoot.addRule(ALIGN_PARENT_LEFT);
		lpRoot.addRule(ALIGN_PARENT_TOP);
		RelativeLayout content = new RelativeLayout(context);
		// The numeric ids 11 to 17 let RelativeLayout rules point at views, e.g. RIGHT_OF 12
		// places the text frame to the right of the icon frame.
		content.setId(16);
		// Children cannot take focus, so the download button does not take focus away from this
		// container.
		content.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		addView(content, lpRoot);
		// icon
		RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
		lpIcon.addRule(ALIGN_PARENT_LEFT);
		lpIcon.addRule(ALIGN_PARENT_TOP);
		lpIcon.setMargins(Utils.getRealPixel(36), Utils.getRealPixel(36), 0, Utils.getRealPixel(36));
		FrameLayout ivIcon = new FrameLayout(context);
		// The frame's background is the default icon, which shows through while iconView holds no
		// bitmap.
		ivIcon.setBackgroundResource(R.drawable.recom_default_icon);
		ivIcon.setId(12);
		content.addView(ivIcon, lpIcon);
		// iconImage
		FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
		iconParam.gravity = Gravity.CENTER;
		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		iconView.setId(11);
		ivIcon.addView(iconView,iconParam);
		// text
		RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpText.addRule(RIGHT_OF, 12);
		lpText.addRule(ALIGN_PARENT_TOP);
		lpText.addRule(ALIGN_PARENT_RIGHT);
		lpText.setMargins(Utils.getRealPixel(36), 0, 0, 0);
		RelativeLayout llFrame = new RelativeLayout(context);
		llFrame.setId(13);
		content.addView(llFrame, lpText);
		
		RelativeLayout.LayoutParams lpButtonFrc = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpButtonFrc.addRule(ALIGN_PARENT_RIGHT);
		lpButtonFrc.addRule(CENTER_VERTICAL);
		RelativeLayout rlButtonFrc = new RelativeLayout(context);
		rlButtonFrc.setId(17);
		// Wraps the button so id 17 can anchor the text block to its left.
		llFrame.addView(rlButtonFrc, lpButtonFrc);

		// Download Button
		RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
		lpButton.addRule(CENTER_VERTICAL);
		lpButton.setMargins(0, 0, Utils.getRealPixel(20), 0);
		downloadButton = new ImageButton(context);
		downloadButton.setImages(R.drawable.recom_download_normal, R.drawable.recom_download_hover);
		rlButtonFrc.addView(downloadButton, lpButton);
		
		RelativeLayout.LayoutParams llMainPos = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llMainPos.addRule(RIGHT_OF, 12);
		llMainPos.addRule(LEFT_OF, 17); // 保证靠在button左侧
		llMainPos.addRule(ALIGN_PARENT_TOP);
		llMainPos.setMargins(0, 0, 0, Utils.getRealPixel(15));
		RelativeLayout llMain = new RelativeLayout(context);
		llMain.setPadding(0, 0, 0, Utils.getRealPixel(45));
		llFrame.addView(llMain, llMainPos);
		
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTitle.addRule(ALIGN_PARENT_LEFT);
		lpTitle.setMargins(0, Utils.getRealPixel(40), 0, 0);
		titleView = new TextView(context);
		titleView.setTextColor(0xff535f56);
		titleView.setTextSize(18);
		titleView.setId(14);
		llMain.addView(titleView, lpTitle);
		
		RelativeLayout.LayoutParams lpDescription = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpDescription.addRule(BELOW, 14);
		lpDescription.addRule(ALIGN_LEFT, 14);
		lpDescription.setMargins(0, Utils.getRealPixel(5), 0, 0);
		descriptionView = new TextView(context);
		descriptionView.setId(15);
		descriptionView.setTextSize(13);
		descriptionView.setTextColor(0xff8d938f);
		descriptionView.setMaxLines(2);
		descriptionView.setEllipsize(TextUtils.TruncateAt.END);
		llMain.addView(descriptionView, lpDescription);

		// item的分隔线
		RelativeLayout.LayoutParams lpDivider = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lpDivider.addRule(ALIGN_PARENT_BOTTOM);
		ImageView ivDivider = new ImageView(context);
		ivDivider.setImageResource(R.drawable.appmarket_item_split_line);
		ivDivider.setScaleType(ImageView.ScaleType.FIT_XY);
		llFrame.addView(ivDivider, lpDivider);
	}
	
	/**
	 * Replaces everything an earlier bind set (texts, icon and both click listeners), so the same
	 * row can later show another item.
	 */
	public void bindInfo(AppItemInfo itemInfo, int position)
	{
		info = itemInfo;
		titleView.setText(info.getTitle());
		descriptionView.setText(info.getDescription());
		
		// The match on the icon URL ignores case; a null URL matches nothing because
		// equalsIgnoreCase(null) is false.
		Bitmap cached = AppMarketCache.getCachedBitmap(info.getIconUrl());
		if(cached != null)
		{
			iconView.setImageBitmap(cached);
		}
		else
		{
			// Clears the previous item's icon so the default background shows until
			// updateItemImage delivers the loaded bitmap.
			iconView.setImageBitmap(null);
			
			// Goes to the queue for the tab type current at bind time (AppMarketCache.tabType), so
			// rows bound under different tabs feed different queues.
			AppMarketCache.getImageQueue().enqueue(new AsynImageInfo(info.getImageKey(), info.getIconUrl(), null, null));
			// Sent after the enqueue, so the work message arrives with the entry already queued.
			CacheImages.getImageLoader().sendWorkMessage(15);
		}
		
		// The button and the whole row behave the same; each gets its own listener holding this
		// item.
		downloadButton.setOnClickListener(new OnClick2DownloadListener(itemInfo));
		setOnClickListener(new OnClick2DownloadListener(itemInfo));
	}
	
	// 下载按钮监听
	class OnClick2DownloadListener implements View.OnClickListener
	{
		/**
		 * Captured at bind time, so a click acts on the item bound then, not on whatever the row's
		 * info field holds later.
		 */
		private AppItemInfo info;
		
		public OnClick2DownloadListener(AppItemInfo info)
		{
			this.info = info;
		}
		
		@Override
		public void onClick(View v) 
		{
			// A null download URL makes the click do nothing; otherwise surrounding whitespace is
			// trimmed before the URL is parsed.
			if(info.getDownloadUrl() != null)
			{
				showDownloadDialog(info.getDownloadUrl().trim(), info.getTitle());
			}
		}
	}
	
	// 显示弹窗
	public void showDownloadDialog(final String url, final String title)
	{
		// A new dialog is built for each click; the cancel button has no listener and the confirm
		// button opens the URL.
		AlertDialog alertDialog = new AlertDialog(getContext());
		alertDialog.setTitleText("免费下载");
		alertDialog.setMessageText("是否下载\"" + title + "\"到手机?");
		alertDialog.addButton("取消", null);
		alertDialog.addButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try 
				{
					// Set before startActivity, so it holds the title even when no activity
					// handles the intent and the exception is only printed.
					AppMarketPage2.currentAppName = title;
					getContext().startActivity(intent);
				} 
				catch (ActivityNotFoundException e) 
				{
					e.printStackTrace();
				}
			}
		});
		alertDialog.show();
	}
}
