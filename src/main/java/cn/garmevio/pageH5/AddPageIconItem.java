/*
 * Builds and binds one tile in a list of page items: a RelativeLayout whose stacked sublayers are
 * shown or hidden by setItemInfo according to an AddPageItemInfo's type. initViews must run before
 * setItemInfo, because setItemInfo and the listeners use the views it creates; only the (Context,
 * int) constructor calls it. Taps and long presses on the child views all pass through the shared
 * clickListener and longClickListener. These check which view was touched and forward to whichever
 * outside listener is registered, passing the bound itemInfo. A blurred preview bitmap built by
 * setImgRblurByPath belongs to the tile and is freed through recycleBitmap after a delete, a copy
 * or a rebind to a non-local image.
 */
package cn.garmevio.pageH5;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.image.filter;
import cn.garmevio.janeplus.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;

import cn.garmevio.widget.ImageViewX;

public class AddPageIconItem extends RelativeLayout
{
	/**
	 * Public so outside code can load content into it; setItemInfo only changes its visibility and
	 * alpha.
	 */
	public ImageViewX imageView;
	/**
	 * Item from the last setItemInfo call, which every listener callback passes on; it is null
	 * until the first bind.
	 */
	private AddPageItemInfo itemInfo;
	
	/**
	 * Blurred preview owned by this tile; only setImgRblurByPath sets it, and recycleBitmap
	 * releases it.
	 */
	private Bitmap bitmap = null;
	/**
	 * Holds the item's position, not its type, from the last TYPE_IMAGE bind; it is compared with
	 * deleteType and copyType and passed to onImgClick. It stays -1 until such a bind.
	 */
	private int currentType = -1;
	/**
	 * Item index from the last TYPE_IMAGE bind, which the badge shows one-based.
	 */
	private int currentIndex = -1;
	public OnImgClickListerer imgClickListener;
	private onPlusClickLitener plusClickListener;
	private OnDelClickListener delClickListener;
	private onImgLongClickListener imgLongClickListener;
	
	private ImageView addImage;
	private ImageView bitmapView;
	private ImageButton deleteButton;
	private ImageButton copyButton;
	private ImageButton removeButton;
	private TextView countText;
	
	private RelativeLayout topLayout;
	public RelativeLayout imageContainer;
	private RelativeLayout addLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout buttonLayout;
	private RelativeLayout badgeLayout;
	/**
	 * Only this constructor builds the child views; the XML constructors leave them null, so
	 * initViews has to be called before setItemInfo when those are used.
	 */
	public AddPageIconItem(Context context, int i)
	{
		super(context);
		
		this.initViews();
	}
	
	public AddPageIconItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public AddPageIconItem(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
    }
	/**
	 * Receives image taps, with the bound item's position (currentType) as the first argument.
	 */
	public interface OnImgClickListerer
	{
		void onImgClick(int position, AddPageItemInfo itemInfo);
	}
	public void setImgClickListener(OnImgClickListerer listener)
	{
		imgClickListener = listener;
	}
	
	public interface onPlusClickLitener
	{
		void onPlusClick();
	}
	
	public void setPlusClickListener(onPlusClickLitener listener)
	{
		plusClickListener = listener;
	}
	
	/**
	 * Callbacks for the delete, remove and copy buttons and for taps on the blurred preview; in
	 * clickListener each call is followed by recycleBitmap.
	 */
	public interface OnDelClickListener
	{
		void onDelete(AddPageItemInfo itemInfo);
		void onCopy(AddPageItemInfo itemInfo);
		void onConfirmDelete(AddPageItemInfo itemInfo);
	}
	
	public void setOnDelClickListener(OnDelClickListener listener)
	{
		delClickListener = listener;
	}
	
	public interface onImgLongClickListener {
		void onImgLongClick(AddPageItemInfo itemInfo);
	}
	
	public void setImgOnLongClickListener(onImgLongClickListener imgLongClickListener) {
		this.imgLongClickListener = imgLongClickListener;
	}
	
	/**
	 * Sizes every child as a fraction of the ShareData screen dimensions, so ShareData must be
	 * filled first. On a 1334 px tall screen the image container is (int)(1334*0.3948)=526 px, the
	 * image 499 px and the button column (int)(1334*0.3743*0.4682)=233 px. Every layer is created
	 * here; later code only changes visibility and alpha.
	 */
	public void initViews()
	{
		LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(ShareData.screenHeight * 0.07477));
		topLayout = new RelativeLayout(getContext());
		this.addView(topLayout, textParams);
		
		LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(ShareData.screenHeight * 0.3948));
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageContainer = new RelativeLayout(getContext());
		this.addView(imageContainer, containerParams);
		
		LayoutParams imageParams = new LayoutParams((int)(ShareData.screenWidth * 0.3742), (int)(ShareData.screenHeight * 0.3743));
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// imageView and bitmapView get the same size and centre, so they overlap; bitmapView is
		// added later, so it draws on top.
		imageView = new ImageViewX(getContext());
		imageView.setOnClickListener(clickListener);
		imageView.setOnLongClickListener(longClickListener);
		imageContainer.addView(imageView, imageParams);
		
		LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (ShareData.screenWidth * 0.07));
		badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		badgeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		badgeParams.rightMargin = (int)(ShareData.screenWidth * 0.1);
		
		badgeLayout = new RelativeLayout(getContext());
		// Hidden until a TYPE_IMAGE bind with an enabled item.
		badgeLayout.setVisibility(View.GONE);
		badgeLayout.setLayoutParams(badgeParams);
		this.addView(badgeLayout);
		
		LayoutParams badgeParm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		badgeParm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		badgeParm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		RelativeLayout countImage = new RelativeLayout(getContext());
		countImage.setBackgroundResource(R.drawable.circle_green);
		badgeLayout.addView(countImage, badgeParm);
		
		LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		countText = new TextView(getContext());
		countText.setGravity(Gravity.CENTER);
		countText.setTextSize(10);
		countText.setTextColor(Color.WHITE);
		countImage.addView(countText, textLayoutParams);
		LayoutParams bitmapParams = new LayoutParams((int)(ShareData.screenWidth * 0.3742), (int)(ShareData.screenHeight * 0.3743));
		bitmapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bitmapView = new ImageView(getContext());
		bitmapView.setOnClickListener(clickListener);
		imageContainer.addView(bitmapView, bitmapParams);
		
		// The button column is 46.82% of the image height; copy is pinned to its top and delete to
		// its bottom.
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(ShareData.screenHeight * 0.3743 * 0.4682));
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonLayout = new RelativeLayout(getContext());
		imageContainer.addView(buttonLayout, buttonParams);
		
		LayoutParams copyButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		copyButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		copyButton = new ImageButton(getContext());
		copyButton.setImages(R.drawable.model_copy, R.drawable.model_copyhover);
		copyButton.setOnClickListener(clickListener);
		
		buttonLayout.addView(copyButton, copyButtonParams);
		
		LayoutParams deleteButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		deleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		deleteButton = new ImageButton(getContext());
		deleteButton.setImages(R.drawable.model_delete, R.drawable.model_delete);
		deleteButton.setOnClickListener(clickListener);
		
		buttonLayout.addView(deleteButton, deleteButtonParams);
		
		LayoutParams removeButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		removeButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// removeButton sits alone in the centre of the container, outside buttonLayout, and is
		// shown instead of the pair for deleteType items.
		removeButton = new ImageButton(getContext());
		removeButton.setImages(R.drawable.model_delete, R.drawable.model_delete);
		removeButton.setOnClickListener(clickListener);
		
		imageContainer.addView(removeButton, removeButtonParams);
		
		// addLayout and bottomLayout are added after imageContainer, so they draw above it when
		// visible.
		LayoutParams addParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(ShareData.screenHeight * 0.267));
		addParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addLayout = new RelativeLayout(getContext());
		this.addView(addLayout, addParams);
		
		LayoutParams plusParams = new LayoutParams((int)(ShareData.screenWidth * 0.3742), LayoutParams.WRAP_CONTENT);
		plusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addImage = new ImageView(getContext());
		addImage.setImageResource(R.drawable.add_model);
		addImage.setOnClickListener(clickListener);
		
		addLayout.addView(addImage, plusParams);

		LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(ShareData.screenHeight * 0.2681));
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bottomLayout = new RelativeLayout(getContext());
		this.addView(bottomLayout, progressParams);
	}
	
	/**
	 * Returning false leaves the long press unconsumed, so the view's click listener can still
	 * fire when the finger lifts.
	 */
	public OnLongClickListener longClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Only imageView is registered for long presses; nothing is sent when no listener is
			// set.
			if(v == imageView) {
				if (imgLongClickListener != null)
					imgLongClickListener.onImgLongClick(itemInfo);
			}
			return false;
		}
	};
	
	/**
	 * One listener serves all clickable children. It compares the source view with each field, and
	 * each branch does nothing when its listener is null.
	 */
	public OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Both delete-style buttons open a confirmation dialog. The negative button calls
			// onDelete and the positive button calls onConfirmDelete, and each then recycles the
			// preview bitmap; only the positive path dismisses the dialog explicitly.
			if(v == deleteButton || v == removeButton){
				new UIAlertViewDialog(getContext())
						.setMessage("是否删除？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(delClickListener != null){
									delClickListener.onDelete(itemInfo);
									recycleBitmap();
								}
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (delClickListener != null) {
							delClickListener.onConfirmDelete(itemInfo);
							recycleBitmap();
							dialog.dismiss();
						}
					}
				}).create().show();

			}
			// Copying also recycles this tile's preview, so the tile needs a new setItemInfo
			// before it can show one again.
			if(v == copyButton){
				if(delClickListener != null){
					delClickListener.onCopy(itemInfo);
					recycleBitmap();
				}
			}
			// A tap on the blurred preview itself deletes without confirmation.
			if(v == bitmapView){
				if(delClickListener != null){
					delClickListener.onDelete(itemInfo);
					recycleBitmap();
				}
			}
			if(v == imageView)
			{
				if(imgClickListener != null)
				{
					// currentType carries the item position, so the listener gets -1 if no image
					// item has been bound yet.
					imgClickListener.onImgClick(currentType, itemInfo);
				}
			}
			if(v == addImage)
			{
				if(plusClickListener != null)
				{
					plusClickListener.onPlusClick();
				}
			}
		}
	};
	
	/**
	 * Decodes a local image sized from a quarter of the screen width with a 750:1334 aspect, runs
	 * it through filter.applyFakeGlass, and shows the result in bitmapView in place of imageView.
	 * With screenWidth 750 the target is 187 by 187*1334/750=332 px, since the divisions are
	 * integer and truncate before Math.ceil.
	 */
	public void setImgRblurByPath(String path) {
		// Cuts the first seven characters whenever the string contains the file scheme, so the
		// scheme is expected only as a prefix.
		if(path.contains("file://")){
			path = path.substring("file://".length(), path.length());
		}
		int maxSize = ShareData.screenWidth;
		Bitmap bmp = BitmapFactoryUtils.decodeFitBitmap(getContext(), path, (int) Math.ceil(maxSize / 4), (int) Math.ceil(maxSize / 4 * 1334 / 750));
		imageView.setVisibility(View.GONE);
		// Detaches the current image from the view before the bitmap field is reassigned.
		bitmapView.setImageDrawable(null);
		bitmap = filter.applyFakeGlass(bmp, 0);
		bitmapView.setImageBitmap(bitmap);
		bitmapView.setVisibility(View.VISIBLE);

	}

	/**
	 * Repeated calls do nothing once the field is null or the bitmap is already recycled; setting
	 * the field to null marks the preview as gone.
	 */
	public void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * info must be non-null. Each known type sets the visibility of every top-level layer, so a
	 * reused tile shows only its own state. An unknown type, such as the default -1, stores the
	 * item but leaves all views as they were.
	 */
	public void setItemInfo(AddPageItemInfo info)
	{
		itemInfo = info;
		if(itemInfo.getType() == AddPageItemInfo.TYPE_EMPTY)
		{
			topLayout.setVisibility(View.VISIBLE);
			imageContainer.setVisibility(View.GONE);
			addLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			badgeLayout.setVisibility(View.GONE);
		}
		else if(itemInfo.getType() == AddPageItemInfo.TYPE_IMAGE)
		{
			
			currentType = itemInfo.getPosition();
			currentIndex = itemInfo.getIndex();
			if (itemInfo.getEnabled()) {
				// badge shows the one-based page number
				badgeLayout.setVisibility(View.VISIBLE);
				countText.setText(""+(currentIndex + 1));
			}else{
				badgeLayout.setVisibility(View.GONE);
			}
			topLayout.setVisibility(View.GONE);
			imageContainer.setVisibility(View.VISIBLE);
			
			// Local items show the blurred preview with delete controls; other items show
			// imageView and drop any preview bitmap.
			if(info.getLocalImage())
			{
				setImgRblurByPath(info.getPath());
				imageView.setVisibility(View.GONE);
				bitmapView.setVisibility(View.VISIBLE);
				// With the default deleteType 0 and copyType 1, position 0 gets the single centred
				// remove button and position 1 gets the copy and delete pair. Any other position
				// keeps the button visibility from the previous bind.
				if(currentType == itemInfo.deleteType)
				{
					removeButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					copyButton.setVisibility(View.GONE);
				}
				else if(currentType == itemInfo.copyType)
				{
					deleteButton.setVisibility(View.VISIBLE);
					removeButton.setVisibility(View.GONE);
					copyButton.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				imageView.setVisibility(View.VISIBLE);
				if(itemInfo.getDimmed())
				{
					// ImageView.setAlpha(int) takes 0 to 255, so dimmed items draw at about 24%
					// opacity (60/255).
					imageView.setAlpha(60);
				}
				else
				{
					imageView.setAlpha(255);
				}
				
				bitmapView.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.GONE);
				copyButton.setVisibility(View.GONE);
				// A non-local bind frees any preview left from an earlier local bind of this tile.
				recycleBitmap();
			}
			addLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
		else if(itemInfo.getType() == AddPageItemInfo.TYPE_ADD)
		{
			badgeLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			imageContainer.setVisibility(View.GONE);
			addLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			// Disabled add tiles fade to alpha 100 of 255 but keep their click listener, so
			// onPlusClick still fires.
			if(itemInfo.addDisabled)
			{
				addImage.setAlpha(100);
			}
			else
			{
				addImage.setAlpha(255);
			}
		}
		else if(itemInfo.getType() == AddPageItemInfo.TYPE_LOADING)
		{
			// Loading hides every layer but bottomLayout, the badge included.
			badgeLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			imageContainer.setVisibility(View.GONE);
			addLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}
}
