/*
 * Stacks a shadow image, a PolygonPuzzlesView and a HotLinkEditView, centred and in that order
 * from bottom to top, sized to the aspect ratio given by setRatio. initViews creates these
 * children, but only onSizeChanged attaches them; it posts that layout step and skips it while the
 * ratio is still 0, so setRatio has to come before the frame is first sized. Most public methods
 * forward to puzzlesView. Hot links are DragScaleView children of hotLinkEditView: addHotLink and
 * setHotLinks create them, and getHotLinkInfos reads their rectangles back as fractions of the
 * layer and as positions on a 750x1334 canvas.
 */
package cn.garmevio.puzzle;

import cn.garmevio.utils.UtilsIni;

import cn.garmevio.tianutils.ShareData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class PolygonPuzzlesFrame extends FrameLayout
{

	/**
	 * Receives every touch on puzzlesView together with the hot-link layer, before puzzlesView
	 * handles the event itself.
	 */
	public interface PolygonPuzzlesViewOnTouchListener
	{
		public void onViewTouch(View v, MotionEvent event, ViewGroup viewGroup);

	}

	private ImageView shadowView;
	private float ratio = 0.0f;
	/**
	 * Each hot-link view is laid out in a 110dp square.
	 */
	private int cellWidth = UtilsIni.dpToPx(110);
	private int cellHeight = UtilsIni.dpToPx(110);

	private PolygonPuzzlesViewOnTouchListener touchListener = null;
	/**
	 * Set by the posted layout step in onSizeChanged; 0 until that step has run.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;

	public PolygonPuzzlesView puzzlesView;
	public HotLinkEditView hotLinkEditView;

	public PolygonPuzzlesFrame(Context context)
	{
		super(context);
		initViews(context);
	}


	public PolygonPuzzlesFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public PolygonPuzzlesFrame(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context)
	{
		// None of these views is added here; onSizeChanged attaches them once the ratio is known.
		puzzlesView = new PolygonPuzzlesView(context);
		shadowView = new ImageView(getContext());
		hotLinkEditView = new HotLinkEditView(getContext());
		hotLinkEditView.setVisibility(View.INVISIBLE);
		shadowView.setBackgroundResource(R.drawable.img_shadow);
		shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		shadowView.setVisibility(View.INVISIBLE);
		puzzlesView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(touchListener != null)
				{
					touchListener.onViewTouch(v, event, hotLinkEditView);
				}
				// Returning false lets puzzlesView's own touch handling run after the listener.
				return false;
			}
		});
	}

	public void setPolygonPuzzlesViewOnTouchListener(PolygonPuzzlesViewOnTouchListener onTouchListener)
	{
		this.touchListener = onTouchListener;
	}

	/**
	 * INVISIBLE hides the hot-link layer but keeps its size, so its children keep their layout.
	 */
	public void setInitFinished(boolean visible)
	{
		if(visible)
		{
			hotLinkEditView.setVisibility(View.VISIBLE);
		}
		else
		{
			hotLinkEditView.setVisibility(View.INVISIBLE);
		}
	}

	public HotLinkEditView getHotLinkEditView()
	{
		return hotLinkEditView;
	}

	public List<HotLinkInfo> getHotLinkInfos()
	{
		List<HotLinkInfo> mHotLinkInfos = new ArrayList<>(); //热点数据集
		if(hotLinkEditView != null)
		{
			// Only DragScaleView children with a non-null cut rectangle are reported; any other
			// child is skipped.
			for(int i = 0; i < hotLinkEditView.getChildCount(); i++)
			{
				View child = hotLinkEditView.getChildAt(i);
				if(child instanceof DragScaleView)
				{
					DragScaleView dsv = (DragScaleView)child;
					Rect rect = dsv.getCutRect();
					if(rect != null)
					{
						// The rectangle is stored as fractions of the layer size, which
						// setHotLinks later passes back through setCutRectF; for example, left 75
						// on a 300-pixel-wide layer becomes 0.25.
						RectF rectF = new RectF(rect.left / (float)hotLinkEditView.getWidth(), rect.top / (float)hotLinkEditView.getHeight(), rect.right / (float)hotLinkEditView.getWidth(), rect.bottom / (float)hotLinkEditView.getHeight());
						// positions are scaled to a 750x1334 reference canvas
						final int SCREEN_W = 750;
						final int SCREEN_H = 1334;
						float screen_w = SCREEN_W;
						float screen_h = SCREEN_H;
						int x = (int)((rectF.left) * screen_w);
						int y = (int)((rectF.top) * screen_h);
						// width and height first hold the scaled right and bottom edges, and the
						// lengths are taken below. With left 0.25 and right 0.75, x is 187 (0.25 x
						// 750 = 187.5, truncated), the right edge is 562 and the stored width is
						// 375.
						int width = (int)(rectF.right * screen_w);
						int height = (int)(rectF.bottom * screen_h);
						HotLinkInfo hotLinkInfo = new HotLinkInfo();
						hotLinkInfo.rectF = rectF;
						hotLinkInfo.x = x;
						hotLinkInfo.y = y;
						hotLinkInfo.width = width - x;
						hotLinkInfo.height = height - y;
						hotLinkInfo.text = dsv.getText();
						hotLinkInfo.showHandle = dsv.isShowHandle();
						mHotLinkInfos.add(hotLinkInfo);
					}
				}
			}
		}
		return mHotLinkInfos;
	}

	public void setHotLinks(List<HotLinkInfo> linkInfos, DragScaleView.onDragScaleViewClick onDragScaleViewClick)
	{
		// A null or empty list adds nothing and entries without a rectangle are skipped; existing
		// hot-link views are not removed, so the new ones are added beside them.
		if(linkInfos != null && linkInfos.size() > 0)
		{
			for(int i = 0; i < linkInfos.size(); i++)
			{
				HotLinkInfo hotLinkInfo = linkInfos.get(i);
				if(hotLinkInfo != null && hotLinkInfo.rectF != null)
				{
					DragScaleView dragScaleView = new DragScaleView(getContext());
					FrameLayout.LayoutParams dragScaleViewParams = new FrameLayout.LayoutParams(cellWidth, cellHeight);
					dragScaleView.setBorderResourId(R.drawable.hot_link_select);
					dragScaleView.setCenterResourceId(R.drawable.hot_link_icon);
					dragScaleView.setDelResourId(R.drawable.hot_link_del);
					dragScaleView.setRectColorInt(0x80ff3b00);
					dragScaleView.setShowHandle(hotLinkInfo.showHandle);
					dragScaleView.setOnDragViewClickListener(onDragScaleViewClick);
					// The saved fractional rectangle places the view, so restoring works at
					// whatever size the layer has now.
					dragScaleView.setCutRectF(hotLinkInfo.rectF);
					dragScaleView.setText(hotLinkInfo.text);
					hotLinkEditView.addView(dragScaleView, dragScaleViewParams);
				}
			}
		}
	}

	public void addHotLink(DragScaleView.onDragScaleViewClick onDragScaleViewClick)
	{
		if(hotLinkEditView != null)
		{
			DragScaleView dragScaleView = new DragScaleView(getContext());
			FrameLayout.LayoutParams dragScaleViewParams = new FrameLayout.LayoutParams(cellWidth, cellHeight);
			dragScaleView.setBorderResourId(R.drawable.hot_link_select);
			dragScaleView.setCenterResourceId(R.drawable.hot_link_icon);
			dragScaleView.setDelResourId(R.drawable.hot_link_del);
			dragScaleView.setRectColorInt(0x80ff3b00);
			dragScaleView.setOnDragViewClickListener(onDragScaleViewClick);
			// Reads the layer's current size, so this needs the layer laid out first. The view is
			// centred and its rectangle is inset by the border offset on each side: width 600,
			// cell 300 and horOffset 20 give x 170 and right edge 430, about 0.283 to 0.717.
			int width = hotLinkEditView.getWidth();
			int height = hotLinkEditView.getHeight();
			int horOffset = dragScaleView.getBorderHorOffset();
			int verOffset = dragScaleView.getBorderVerOffset();
			int imageWidth = dragScaleViewParams.width;
			int imageHeight = dragScaleViewParams.height;
			int x = (width - imageWidth) / 2 + horOffset;
			int y = (height - imageHeight) / 2 + verOffset;
			RectF rectf = new RectF((float)x / width, (float)y / height, (float)(x + imageWidth - horOffset * 2) / width, (float)(y + imageHeight - verOffset * 2) / height);
			dragScaleView.setCutRectF(rectf);
			hotLinkEditView.addView(dragScaleView, dragScaleViewParams);

			// The tip image is handed to the layer and grown in by startScaleAnimation.
			if(Configure.isShowHotTip())
			{
				ImageView tip = new ImageView(getContext());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tip.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				tip.setVisibility(View.VISIBLE);
				tip.setImageResource(R.drawable.hot_link_tip);
				hotLinkEditView.setTipView(tip, params);
				startScaleAnimation(tip);
			}
		}
	}

	public void startScaleAnimation(View view)
	{
		AnimationSet animSet = new AnimationSet(true);
		// Scales both axes from 0 to 1 about the view's horizontal centre and bottom edge, so it
		// grows upward over 250 ms.
		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
		scale.setDuration(250);
		animSet.addAnimation(scale);
		view.startAnimation(animSet);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// onSizeChanged runs on the UI thread, so the handler posts there, and adding the children
		// waits until the current layout pass is over.
		Handler handler = new Handler();
		if(this.ratio != 0.0f)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					int width = 0;
					int height = 0;
					// ratio is width over height, and the space is the frame less 40 real pixels
					// per side horizontally and 30 vertically. A space of 1000x1440 has ratio
					// 0.694, so ratio 0.6 fills the height (864x1440) while 0.75 fills the width
					// (1000x1333).
					if(ratio < 1)
					{
						float viewRatio = (float)(PolygonPuzzlesFrame.this.getWidth() - UtilsIni.getRealPixel(40) * 2) / (float)(PolygonPuzzlesFrame.this.getHeight() - UtilsIni.getRealPixel(30) * 2);
						if(ratio < viewRatio)
						{
							height = PolygonPuzzlesFrame.this.getHeight() - UtilsIni.getRealPixel(30) * 2;
							width = (int)((float)height * ratio);
						}
						else
						{
							width = PolygonPuzzlesFrame.this.getWidth() - UtilsIni.getRealPixel(40) * 2;
							height = (int)((float)width / ratio);
						}
					}
					else
					{
						width = PolygonPuzzlesFrame.this.getWidth() - UtilsIni.getRealPixel(40) * 2;
						height = (int)((float)width / ratio);
					}
					// Clearing first means a repeated size change re-adds the same three views
					// instead of duplicating them.
					removeAllViews();

					float screenRatio = (float) ShareData.screenHeight / (float) ShareData.screenWidth;

					FrameLayout.LayoutParams shadowLp;
					// Screens with a height-to-width ratio between about 1.23 and 1.43 get a
					// shadow border half as wide as on other screens.
					if(Math.abs(screenRatio - 1.33) < 0.1)
					{// 4:3屏幕
						shadowLp = new FrameLayout.LayoutParams(width + UtilsIni.getRealPixel(17), height + UtilsIni.getRealPixel(17));
					}
					else
					{
						shadowLp = new FrameLayout.LayoutParams(width + UtilsIni.getRealPixel(34), height + UtilsIni.getRealPixel(34));
					}

					shadowLp.gravity = Gravity.CENTER;
					// The add order sets the drawing order: shadow lowest, hot-link layer on top,
					// so the top layer is offered touches first.
					addView(shadowView, shadowLp);
					contentWidth = width;
					contentHeight = height;
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
					lp.gravity = Gravity.CENTER;
					addView(puzzlesView, lp);
					FrameLayout.LayoutParams linkLp = new FrameLayout.LayoutParams(width, height);
					linkLp.gravity = Gravity.CENTER;
					addView(hotLinkEditView, linkLp);
				}
			});
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public int getViewUIWidth()
	{
		return this.contentWidth;
	}

	public int getViewUIHeight()
	{
		return this.contentHeight;
	}

	/**
	 * Centring offset of the puzzle view within the frame, meaningful only after the posted layout
	 * has run.
	 */
	public int getOffsetX()
	{
		return (getWidth() - puzzlesView.getWidth()) / 2;
	}

	public int getOffsetY()
	{
		return (getHeight() - puzzlesView.getHeight()) / 2;
	}

	public void setRatio(float ratio)
	{
		this.ratio = ratio;
	}

	/**
	 * Returns the aspect ratio set by setRatio.
	 */
	public float getPicSize()
	{
		return this.ratio;
	}

	public void setImages(RotationImg[] src, boolean isOut)
	{
		puzzlesView.setImages(src, isOut);
	}

	public void setImageInfos(PolygonImageInfo[] infos, RotationImg[] src, boolean isOut)
	{
		puzzlesView.setImagesInfo(infos, src, isOut);
	}

	public void setLoadFinished(boolean visible)
	{
		if(visible)
		{
			shadowView.setVisibility(View.VISIBLE);
		}
		else
		{
			shadowView.setVisibility(View.INVISIBLE);
		}
	}

	public void setQRCode(int index, String text, Bitmap bitmap)
	{
		puzzlesView.setQRCodeImage(index, text, bitmap);
	}

	public void setCardInfos(int index, List<CardInfo> infos, int selectIndex)
	{
		puzzlesView.setCardChoices(index, infos, selectIndex);
	}

	public void setTemplate(PolygonTemplate data)
	{
		puzzlesView.setTemplate(data);
	}

	public void setEditable(boolean isCanDown)
	{
		puzzlesView.setIsCanDown(isCanDown);
	}


	public PolygonTemplate getTemplate()
	{
		return puzzlesView.getTemplate();
	}

	public void setOnInitializeListener(PolygonPuzzlesView.OnInitializeListener listener)
	{
		puzzlesView.setInitializeListener(listener);
	}

	public void setOnItemClickListener(PolygonPuzzlesView.OnItemClickListener listener)
	{
		puzzlesView.setOnItemClickListener(listener);
	}

	public void setOnTextClickListener(PolygonPuzzlesView.OnTextClickListener listener)
	{
		puzzlesView.setOnTextClickListener(listener);
	}

	public RotationImg[] getImages()
	{
		return puzzlesView.getImages();
	}

	public PolygonImageInfo[] getImagesInfo()
	{
		return puzzlesView.getImagesInfo();
	}

	public boolean isInitialized()
	{
		return puzzlesView.isLoading();
	}

	public Rect getItemRect(int index)
	{
		return puzzlesView.getImageRect(index);
	}

	public void setImage(int index, RotationImg img)
	{
		puzzlesView.setRotationImage(index, img);
	}

	public void rotate(int index)
	{
		puzzlesView.reloadImage(index);
	}

	public void setTemplateData(HashMap<String, Object> effectSRC, Bitmap maskBitmap, float alph, Bitmap fg)
	{
		puzzlesView.setEffectParams(effectSRC, maskBitmap, alph, fg);
	}

	public void setEditMode(int size)
	{
		puzzlesView.setOutputSize(size);
	}

	public void setSelectedIndex(int index)
	{
		puzzlesView.setSelected(index);
	}

	public int getSelectedIndex()
	{
		return puzzlesView.getSelected();
	}

	public Bitmap getSelectedBitmap()
	{
		return puzzlesView.getSelectedImageBitmap();
	}

	public Bitmap getItemBitmap(int index)
	{
		return puzzlesView.getImageBitmap(index);
	}

	public int getSelectedEffectIndex()
	{
		return puzzlesView.getSelectImageEffectIndex();
	}

	public int getSelectedEffectAlpha()
	{
		return puzzlesView.getSelectImageEffectAlph();
	}

	public void applyEffectToAll(int srcIndex, int distIndex)
	{
		puzzlesView.setEffectForAll(srcIndex, distIndex);
	}

	public void setEffectBitmap(int index, int offsetX, int offsetY, Bitmap bitmap)
	{
		puzzlesView.setMaskImage(index, offsetX, offsetY, bitmap);
	}

	public void swapImages(int index1, int index2)
	{
		puzzlesView.swapImages(index1, index2, true);
	}

	public void zoomIn(int index)
	{
		puzzlesView.zoomIn(index);
	}

	public void zoomOut(int index)
	{
		puzzlesView.zoomOut(index);
	}

	public void setEffectAlpha(int index, int alph)
	{
		puzzlesView.setEffectAlpha(index, alph);
	}

	public OnePageBean makeOnePageBean(String root, String outPath, int effectIndex, boolean isOut, boolean isCache)
	{
		return puzzlesView.renderPage(root, outPath, effectIndex, isOut, isCache);
	}

	public void clearState()
	{
		puzzlesView.releaseBitmapsLight();
	}

	/**
	 * Drops the shadow drawable, then asks puzzlesView to release its resources.
	 */
	public void release()
	{
		shadowView.setBackgroundDrawable(null);
		puzzlesView.releaseResources();
	}

	private boolean interceptTouch = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// While interceptTouch is true the frame takes every touch event, so neither the puzzle
		// view nor the hot links receive any; setApplyingAll switches this on and off.
		return interceptTouch ? interceptTouch : super.onInterceptTouchEvent(ev);
	}

	public void setApplyingAll(boolean interceptTouch)
	{
		this.interceptTouch = interceptTouch;
	}

	public void stopEditing()
	{
		puzzlesView.refresh();
	}

}
