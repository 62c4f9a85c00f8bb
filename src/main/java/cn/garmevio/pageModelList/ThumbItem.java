/*
 * One cell of a template grid: a thumbnail with a download badge or icon, red debug labels in
 * debug mode, and an operation overlay and draft tip that are built only when first needed.
 * bindData takes a ThumbInfo, gets a TemplatePreview from its data (directly or through a
 * StyleBean), sizes the cell and picks the download indicator from getNeedDown, getDownedSuccess
 * and viewType. Taps go through one shared clickListener that ignores repeat taps for 2560 ms,
 * then clears the grid selection, starts a download or unlock page, or calls Listener.onUse. A
 * long press shows a blurred copy/delete overlay and records this cell as the selection in its
 * AnimGridView parent; templatePreview.mStyleResDownLoad carries a running download across
 * rebinds.
 */
package cn.garmevio.pageModelList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.res_arr;
import cn.garmevio.download.DownCallback;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.gridview.AnimGridView;
import cn.garmevio.image.filter;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageShare.UnlockSharePage2;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import cn.garmevio.widget.ImageViewX;

import java.util.List;

public class ThumbItem extends RelativeLayout
{
	/**
	 * Fixed cell width from Utils.getRealPixel(333), reused for the cell, contentLayout,
	 * thumbImage and the operation overlay.
	 */
	private int itemWidth = Utils.getRealPixel(333);
	
	/**
	 * Last state passed to bindData; the value 8 disables bindData's same-item shortcut and lets a
	 * long press act on the item matching ModelManageUtils.pendingPath.
	 */
	private int state = 0;
	private ThumbInfo thumbInfo;
	private TemplatePreview templatePreview;
	public int position = 0;
	/**
	 * Chooses the indicator layout in bindData (1 uses downloadIcon, 3 uses the top-right badge);
	 * 2 disables the same-item shortcut, and 3 disables the long-press overlay.
	 */
	public int viewType;
	
	public RelativeLayout contentLayout;
	public ImageViewX thumbImage;

	/**
	 * 右上角的提示图标
	 */
	public ImageView downloadBadge;
	/**
	 * 右下角的下载图标
	 */
	public ImageView downloadIcon;
	/**
	 * The three debug labels exist only when Configure.isDebugMode() held during initView,
	 * otherwise they stay null.
	 */
	public TextView orderText;
	public TextView fidText;
	public TextView idText;
	
	/**
	 * Overlay and its buttons stay null until the first long press calls showOperationLayer.
	 */
	public RelativeLayout operationLayout;
	public ImageButton copyButton;
	public ImageButton deleteButton;
	
	/**
	 * Created on first need by showDraftTip; null until then.
	 */
	public RelativeLayout draftTipLayout;
	public TextView draftTipText;
	
	/**
	 * Receives the user's choices; ThumbItem only reports them and does not change the list
	 * itself.
	 */
	public interface Listener
	{
		void onUse(TemplatePreview info, StyleBean template);
		
		void onCopy(TemplatePreview info);
		
		void onDelete(TemplatePreview info, ThumbInfo thumbItemInfo);
	}
	
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			TongJi.SensorsData.trackClick(R.string.模板列表页_模板操作_长按模板,context);
			// Any earlier selection in the grid is cleared first, so at most one cell shows its
			// overlay at a time.
			ViewParent parent = self.getParent();
			final AnimGridView gridView = (parent != null && parent instanceof AnimGridView)? (AnimGridView)parent : null;
			if(gridView != null)
			{
				gridView.setSelThumbItem(null);
			}
			
			// Acts only on contentLayout inside an AnimGridView with viewType not 3, and only when
			// the item does not match ModelManageUtils.pendingPath unless state is 8 or viewType
			// is 2.
			if(contentLayout == v && gridView != null && viewType != 3 && 
					(templatePreview != null && (!templatePreview.getFile_tracking_id().equals(ModelManageUtils.pendingPath) || state == 8 || viewType == 2)))
			{
				TongJi.SensorsData.trackTemplate(templatePreview.getRestype(),templatePreview.getTracking_code().toString(),"长按模板",context);
				// Only items that are already downloaded (getNeedDown false) and whose type is not
				// -2 get the overlay.
				if(!templatePreview.getNeedDown() && templatePreview.getType() != -2){
					showOperationLayer();
					
					// The drawing cache is read while enabled and turned off again right after, so
					// the overlay gets a frozen snapshot of the current thumbnail.
					thumbImage.setDrawingCacheEnabled(true);
					Bitmap bmp = Bitmap.createBitmap(thumbImage.getDrawingCache());
					thumbImage.setDrawingCacheEnabled(false);
					
					Bitmap bitmap = filter.applyFakeGlass(bmp, 0);
					BitmapDrawable apply = new BitmapDrawable(bitmap);
					if(apply != null)
					{
						operationLayout.setVisibility(VISIBLE);
						operationLayout.setBackgroundDrawable(apply);
					}
					// Drafts get both copy and delete buttons; other items get delete only. For
					// drafts the overlay height follows the blurred bitmap when there is one, else
					// the template height.
					if(templatePreview.draft != null)
					{
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)operationLayout.getLayoutParams();
						layoutParams.width = itemWidth;
						layoutParams.height = templatePreview.getHeight();
						
						if(bitmap != null)
						{
							layoutParams.height = bitmap.getHeight();
						}
						operationLayout.setLayoutParams(layoutParams);
						
						operationLayout.setVisibility(VISIBLE);
						copyButton.setVisibility(VISIBLE);
						deleteButton.setVisibility(VISIBLE);
					}
					else
					{
						operationLayout.setVisibility(VISIBLE);
						copyButton.setVisibility(GONE);
						deleteButton.setVisibility(VISIBLE);
					}
					
					// Recording this cell as selected makes the next tap in clickListener only
					// clear the selection instead of acting on the item.
					gridView.setSelThumbItem(self);
				}
			}
			// Returning true consumes the long press so contentLayout's click does not also fire.
			return true;
		}
	};
	
	/**
	 * Handler() binds to the looper of the thread that constructs the view; it runs the delayed
	 * listener re-attach in clickListener.
	 */
	private Handler handler = new Handler();
	
	public OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Debounce: the tapped view loses its listener, and contentLayout and downloadIcon
			// lose theirs together since they trigger the same action; all are restored 2560 ms
			// later, so a second tap at 1000 ms is ignored.
			v.setOnClickListener(null);
			if(v == contentLayout || v == downloadIcon)
			{
				contentLayout.setOnClickListener(null);
				downloadIcon.setOnClickListener(null);
			}
			
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(v != null)
					{
						if(v == contentLayout || v == downloadIcon)
						{
							contentLayout.setOnClickListener(clickListener);
							downloadIcon.setOnClickListener(clickListener);
						}
						v.setOnClickListener(clickListener);
					}
				}
			}, 2560);
			
			// Delete hides the overlay before notifying the listener; the callback needs both
			// templatePreview and thumbInfo.
			if(v == deleteButton)
			{
				TongJi.SensorsData.trackClick(R.string.模板列表页_模板操作_删除模板,context);
				if(templatePreview != null)
				{
					TongJi.SensorsData.trackTemplate(templatePreview.getRestype(),templatePreview.getTracking_code().toString(),"删除模板",context);
					
					operationLayout.setVisibility(GONE);
					copyButton.setVisibility(GONE);
					deleteButton.setVisibility(GONE);
					
					if(listener != null && templatePreview != null && thumbInfo != null)
					{
						listener.onDelete(templatePreview, thumbInfo);
					}
				}
			}
			else if(v == copyButton)
			{
				if(listener != null && templatePreview != null)
				{
					listener.onCopy(templatePreview);
				}
			}
			
			// While a cell is selected, any tap, including copy or delete, also clears the
			// selection and skips the use/download handling below.
			ViewParent parent = self.getParent();
			final AnimGridView gridView = (parent != null && parent instanceof AnimGridView)? (AnimGridView)parent : null;
			if(gridView != null && gridView.getSelThumbItem() != null)
			{
				gridView.setSelThumbItem(null);
			}
			else
			{
				if((v == contentLayout || v == downloadIcon) && templatePreview != null)
				{
					if(templatePreview != null)
					{
						String file_tracking_id = templatePreview.getFile_tracking_id();
					}
					
					// For items still to download, a non-empty previewLock on the first res_arr
					// entry opens the unlock page; otherwise, or when there is no res_arr or
					// previewDic, the download starts with isUseDown true.
					if(templatePreview.getNeedDown())
					{
						TongJi.SensorsData.trackTemplate(templatePreview.getRestype(),templatePreview.getTracking_code().toString(),"下载模板",context);
						
						List<res_arr> res_arr1 = templatePreview.getRes_arr();
						res_arr res_arr2 = null;
						if(res_arr1 != null && res_arr1.size() > 0)
						{
							res_arr2 = res_arr1.get(0);
						}
						previewDic previewDic1 = res_arr2 != null? res_arr2.getPreviewDic() : null;
						if(previewDic1 != null)
						{
							if(previewDic1.getPreviewLock() != null && !previewDic1.getPreviewLock().isEmpty())
							{
								showUnlockPage(templatePreview, self);
							}
							else
							{
								download(templatePreview, self, true, ThumbItem.this.gridView);
							}
						}
						else
						{
							download(templatePreview, self, true, ThumbItem.this.gridView);
						}
					}
					else if(listener != null)
					{
						TongJi.SensorsData.trackTemplate(templatePreview.getRestype(),templatePreview.getTracking_code().toString(),"使用模板",context);
						listener.onUse(templatePreview, null);
					}
				}
				else if(v == draftTipText || v == draftTipLayout)
				{
					//返回
					hideDraftTip();
				}
			}
		}
	};
	
	/**
	 * Stays null until setListener; every callback is skipped while it is null.
	 */
	private Listener listener = null;
	/**
	 * Alias of this, used in the anonymous listeners and passed to download callbacks.
	 */
	public ThumbItem self = this;
	
	private Context context;
	/**
	 * Grid given at construction and handed to DownCallbackAction; separate from the AnimGridView
	 * parent looked up on each tap.
	 */
	private GridView gridView;
		
	/**
	 * initView runs last because it needs context and the listeners.
	 */
	public ThumbItem(Context context, int viewType, GridView gridView)
	{
		super(context);
		this.viewType = viewType;
		this.context = context;
		this.gridView = gridView;
		initView();
	}
	
	/**
	 * Builds the view tree and adds new children on every call, so it is meant to run once from
	 * the constructor.
	 */
	public void initView()
	{
		int visibility = Configure.isDebugMode()? View.VISIBLE : View.INVISIBLE;
		
		//self
		{
			// AbsListView.LayoutParams are required because the cell is a GridView child; bindData
			// casts back to this type.
			this.setLayoutParams(new AbsListView.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
		}
		
		//contentLayout
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
			contentLayout = new RelativeLayout(context);
			this.addView(contentLayout, layoutParams);
		}
		
		//thumbImage
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
			thumbImage = new ImageViewX(context);
			contentLayout.addView(thumbImage, layoutParams);
		}
		
		//downloadBadge
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(32), Utils.getRealPixel(32));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//右对齐；
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			downloadBadge = new ImageView(context);
			contentLayout.addView(downloadBadge, layoutParams);
			downloadBadge.setImageResource(R.drawable.downloader_yindao_material);
			downloadBadge.setVisibility(GONE);
		}
		//downloadIcon
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(80), Utils.getRealPixel(80));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			downloadIcon = new ImageView(context);
			contentLayout.addView(downloadIcon, layoutParams);
			downloadIcon.setImageResource(R.drawable.downloader_yindao);
			downloadIcon.setVisibility(GONE);
		}
		//fidText
		if(visibility == View.VISIBLE)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//左对齐
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			fidText = new TextView(context);
			fidText.setTextColor(Color.RED);
			fidText.setVisibility(visibility);
			contentLayout.addView(fidText, layoutParams);
		}
		//orderText
		if(visibility == View.VISIBLE)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//左对齐；
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中
			
			orderText = new TextView(context);
			orderText.setTextColor(Color.RED);
			orderText.setVisibility(visibility);
			contentLayout.addView(orderText, layoutParams);
		}
		//idText
		if(visibility == View.VISIBLE)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//右对齐
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			idText = new TextView(context);
			idText.setVisibility(visibility);
			idText.setTextColor(Color.RED);
			contentLayout.addView(idText, layoutParams);
		}
		
		// Only contentLayout gets the long-press handler; downloadIcon just shares the click path.
		contentLayout.setOnClickListener(clickListener);
		contentLayout.setOnLongClickListener(longClickListener);
		
		downloadIcon.setOnClickListener(clickListener);
	}
	
	public ThumbInfo getThumbItemInfo()
	{
		return thumbInfo;
	}
	
	public TemplatePreview getTemplatePreview(){
		return this.templatePreview;
	}
	
	/**
	 * Rebinding the same ThumbInfo object (with state not 8 and viewType not 2) only refreshes
	 * templatePreview and skips resizing and indicator reset; the early-return branch sets
	 * templatePreview to null when data is neither type.
	 */
	public void bindData(int state, ThumbInfo thumbItemInfo)
	{
		if(thumbInfo != null && this.thumbInfo == thumbItemInfo 
				&& this.state != 8 && this.viewType != 2)
		{
			templatePreview = null;
			if(thumbItemInfo.data != null)
			{
				if(thumbItemInfo.data instanceof TemplatePreview)
				{
					TemplatePreview temp = (TemplatePreview)thumbItemInfo.data;
					templatePreview = temp;
				}
				else if(thumbItemInfo.data instanceof StyleBean)
				{
					StyleBean temp = (StyleBean)thumbItemInfo.data;
					templatePreview = temp.templatePreview;
				}
			}
			
			return;
		}
		this.state = state;
		this.thumbInfo = thumbItemInfo;
		
		if(thumbInfo != null)
		{
			// The cell height is read from thumbInfo.uniqueId, so uniqueId 500 gives a cell
			// itemWidth wide and 500 pixels tall.
			int viewHeight = this.thumbInfo.uniqueId;
			//this
			{
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)this.getLayoutParams();
				layoutParams.width = itemWidth;
				layoutParams.height = viewHeight;
				this.setLayoutParams(layoutParams);
			}
			
			//thumbImage
			{
				// These params are changed in place without setLayoutParams; they take effect
				// through the layout request from the cell's own setLayoutParams above.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)thumbImage.getLayoutParams();
				layoutParams.width = itemWidth;
				layoutParams.height = viewHeight;
			}
			
			//数据
			if(thumbItemInfo.data != null)
			{
				// If data is neither a TemplatePreview nor a StyleBean, templatePreview keeps the
				// value from the previous bind.
				if(thumbItemInfo.data instanceof TemplatePreview)
				{
					templatePreview = (TemplatePreview)thumbItemInfo.data;
				}
				else if(thumbItemInfo.data instanceof StyleBean)
				{
					StyleBean temp = (StyleBean)thumbItemInfo.data;
					templatePreview = temp.templatePreview;
				}
			}
			
			if(thumbItemInfo.data != null && templatePreview != null)
			{
				// Indicators are reset first because a recycled cell may still show the previous
				// item's icon or animation.
				downloadIcon.clearAnimation();
				downloadIcon.setAnimation(null);
				downloadIcon.setImageDrawable(null);
				downloadIcon.setVisibility(GONE);
				downloadBadge.setVisibility(View.INVISIBLE);
				
				if(templatePreview != null)
				{
					// contentLayout height comes from the template, which may differ from the cell
					// height taken from uniqueId.
					int h = templatePreview.getHeight();
					//contentLayout
					{
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layoutParams.width = itemWidth;
						layoutParams.height = h;
						contentLayout.setLayoutParams(layoutParams);
					}
					
					// When the first res_arr has info, a running download is re-attached to this
					// cell via download(..., false); otherwise viewType 1 shows the bottom-right
					// icon and 3 the 32-pixel top-right badge; without info both stay hidden.
					if(templatePreview.getNeedDown()){
						List<res_arr> res_arr1 = templatePreview.getRes_arr();
						res_arr res_arr2 = null;
						if(res_arr1 != null && res_arr1.size() > 0){
							res_arr2 = res_arr1.get(0);
						}
						
						if((res_arr2 != null? res_arr2.getInfo(): null) != null)
						{	
							if(templatePreview.mStyleResDownLoad != null){
								download(templatePreview, self, false, gridView);
							}else{
								if(viewType == 1){
									downloadBadge.setVisibility(View.GONE);
									downloadIcon.clearAnimation();
									downloadIcon.setImageResource(R.drawable.downloader_yindao);
									downloadIcon.setVisibility(View.VISIBLE);
								}
								else if(viewType == 3){
									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)downloadBadge.getLayoutParams();
									layoutParams.width = Utils.getRealPixel(32);
									layoutParams.height = Utils.getRealPixel(32);
									layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									downloadBadge.setLayoutParams(layoutParams);
									downloadBadge.setImageResource(R.drawable.downloader_yindao_material);
									downloadBadge.setVisibility(View.VISIBLE);
									downloadIcon.clearAnimation();
									downloadIcon.setVisibility(View.GONE);
								}
							}
						}
					}else{
						downloadIcon.clearAnimation();
						downloadIcon.setVisibility(View.GONE);
						downloadBadge.setVisibility(View.GONE);
						// Downloaded items: viewType 3 shows success in downloadIcon, viewType 1
						// shows a larger 46-pixel success badge at top right.
						if(templatePreview.getDownedSuccess()){
							if(viewType == 3){
								downloadBadge.setVisibility(View.GONE);
								downloadIcon.setVisibility(View.VISIBLE);
								downloadIcon.setImageResource(R.drawable.materail_downed_success);
							}
							
							else if(viewType == 1){
								downloadBadge.setVisibility(View.VISIBLE);
								downloadIcon.setImageBitmap(null);
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadBadge.getLayoutParams();
								layoutParams.width = Utils.getRealPixel(46);
								layoutParams.height = Utils.getRealPixel(46);
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								downloadBadge.setLayoutParams(layoutParams);
								downloadIcon.setVisibility(View.GONE);
								downloadBadge.setImageResource(R.drawable.materail_downed_success_new);
							}
						}
					}
					
					//打印fid和id
					if(fidText != null && orderText != null && idText != null)
					{
						fidText.setText("fid " + templatePreview.getFile_tracking_id());
						orderText.setText("Or=" + templatePreview.getOrder());
						idText.setText("id:" + templatePreview.getId());
					}
					
					self.postInvalidate();
				}
				else
				{
					this.setVisibility(GONE);
				}	
				
				// Runs on each full bind, but the tip shows at most once per help flag (see
				// showDraftTip).
				showDraftTip();
			}
		}
	}
	
	//inject help tips
	private void showDraftTip()
	{
		// Only a draft marked selected shows the tip, and the help flag is added before showing so
		// later binds skip it.
		if(templatePreview != null && templatePreview.draft != null 
				&& templatePreview.draft.selected
				&& Configure.isHelpFlagUnset("draftcopydeltip"))
		{
			Configure.addHelpFlag("draftcopydeltip");
			
			if(draftTipLayout == null)
			{
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				draftTipLayout = new RelativeLayout(context);
				draftTipLayout.setVisibility(View.GONE);
				contentLayout.addView(draftTipLayout, layoutParams);
				
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				draftTipText = new TextView(context);
				draftTipText.setBackgroundResource(R.drawable.long_press_tip_bg);
				draftTipText.setText("长按可删除或复制");
				draftTipText.setGravity(Gravity.CENTER);
				draftTipText.setTextColor(Color.WHITE);
				draftTipText.setVisibility(View.GONE);
				draftTipLayout.addView(draftTipText, layoutParams2);
			}
			// Listeners are set again on every show because clickListener's debounce may have
			// cleared them.
			draftTipLayout.setOnClickListener(clickListener);
			draftTipText.setOnClickListener(clickListener);
			
			draftTipLayout.setVisibility(View.VISIBLE);
			draftTipText.setVisibility(View.VISIBLE);
			
			AnimationSet animationSet = new AnimationSet(true);
			
			int dur = 500;
			// Scales in from the top centre over 500 ms, then the alpha fade starts at 3500 ms and
			// ends at 4500 ms; fillAfter keeps the text faded while both views stay VISIBLE and
			// clickable until hideDraftTip.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
			scaleAnimation.setDuration(dur);
			
			animationSet.addAnimation(scaleAnimation);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
			alphaAnimation.setDuration(1000);
			alphaAnimation.setStartOffset(3500);
			animationSet.addAnimation(alphaAnimation);
			
			animationSet.setFillAfter(true);
			draftTipText.startAnimation(animationSet);
		}
	}
	
	private void hideDraftTip()
	{
		// Reached only from taps on the tip views, which exist only after showDraftTip created
		// them.
		if(draftTipText.getVisibility() == View.VISIBLE)
		{
			AnimationSet animationSet = new AnimationSet(true);
			
			int dur = 250;
			// Shrinks toward the top centre over 250 ms; the views are set to GONE only when the
			// animation ends.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
			scaleAnimation.setDuration(dur);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					if(templatePreview != null && templatePreview.draft != null)
					{
						// Clearing selected stops a later bindData from showing the tip again for
						// this draft.
						templatePreview.draft.selected = false;
					}
					
					if(draftTipLayout != null && draftTipText != null)
					{
						draftTipText.setVisibility(View.GONE);
						draftTipLayout.setVisibility(View.GONE);
					}
				}
			});
			
			animationSet.addAnimation(scaleAnimation);
			draftTipText.startAnimation(animationSet);
		}
	}
	
	/**
	 * Creates the overlay on first use, then on every call resizes it to itemWidth by the template
	 * height and re-attaches the button listeners; the buttons start GONE and the long-press
	 * handler decides which to show.
	 */
	private void showOperationLayer()
	{
		//operationLayout
		if(operationLayout == null)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			operationLayout = new RelativeLayout(context);
			operationLayout.setVisibility(GONE);
			contentLayout.addView(operationLayout, layoutParams);
			
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

			LinearLayout linearLayout = new LinearLayout(context);
			operationLayout.addView(linearLayout, layoutParams2);
			
			//copyButton
			{
				// Both buttons are 90 real pixels square with 18-pixel side margins and equal
				// weight, centred as a pair in the overlay.
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(Utils.getRealPixel(90), Utils.getRealPixel(90));
				layoutParams3.weight = 1f;
				layoutParams3.leftMargin = Utils.getRealPixel(18);
				layoutParams3.rightMargin = Utils.getRealPixel(18);
				copyButton = new ImageButton(context,R.drawable.copy,R.drawable.copyhover);
				copyButton.setVisibility(View.GONE);
				linearLayout.addView(copyButton, layoutParams3);
			}
			
			//deleteButton
			{
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(Utils.getRealPixel(90), Utils.getRealPixel(90));
				layoutParams3.weight = 1f;
				layoutParams3.leftMargin = Utils.getRealPixel(18);
				layoutParams3.rightMargin = Utils.getRealPixel(18);
				deleteButton = new ImageButton(context,R.drawable.delete,R.drawable.deletehover);
				deleteButton.setVisibility(View.GONE);
				linearLayout.addView(deleteButton, layoutParams3);
			}
		}
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)operationLayout.getLayoutParams();
		
		layoutParams.width = itemWidth;
		layoutParams.height = templatePreview.getHeight();
		operationLayout.setLayoutParams(layoutParams);
		
		copyButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Two modes: a user tap (isUseDown true) with no download yet checks the network, showing a
	 * toast and stopping when offline, and then creates StyleResDownLoad; a rebind (false) with a
	 * running download moves its callback to this cell and calls onStart. Other combinations do
	 * nothing, so a second tap during a download changes nothing.
	 */
	public void download(TemplatePreview info, ThumbItem self, boolean isUseDown, GridView gridView)
	{
		DownCallback callback = new DownCallbackAction(context, self, info, gridView);
		if(isUseDown && info.mStyleResDownLoad == null)
		{
			if(!NetWorkUtils.isNetworkAvailable(context))
			{
				Toast.makeText(context, "无网络连接,无法下载！", Toast.LENGTH_LONG).show();
				return;
			}
			info.mStyleResDownLoad = new StyleResDownLoad(context, info, callback);
		}
		else if(!isUseDown && info.mStyleResDownLoad != null)
		{
			info.mStyleResDownLoad.setCallback(callback);
			callback.onStart();
		}
	}
	
	/**
	 * The context must be an Activity for the screen capture; the captured bitmap and a
	 * DownCallbackAction for this cell go to the unlock page shown through MainActivity.activity.
	 */
	private void showUnlockPage(final TemplatePreview info, final ThumbItem self)
	{
		Bitmap blur = Utils.captureActivityBitmap((Activity)context);
		UnlockSharePage2 page = new UnlockSharePage2(context, info, blur, new DownCallbackAction(context, self, info, gridView));
		if(page != null)
		{
			MainActivity.activity.showPopPage((IPage)page);
		}
	}
	
	/**
	 * May be set at any time; it is read on each callback, not stored elsewhere.
	 */
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}
}
