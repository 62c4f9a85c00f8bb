package cn.garmevio.puzzle;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.utils.TimerFactory;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View
{
	private final int maxSize;
	private final String cacheKey;
	
	private PolygonTemplate mTemplate;
	public PolygonImageInfo[] mImageInfos;
	public Rect mBounds;
	private PolygonCardInfo[] mCardInfos;
	private PolygonHeaderInfo mHeaderInfo;
	PhotoPickerPage mPhotoPickerPage;
	Calendar mCalendar;
	private Handler mHandler;
	private boolean mReady;
	private boolean mLoadingPics;
	public boolean mNeedAnima;
	private int downX;
	private int downY;
	private int dragIndex;
	private int pivotOffsetY;
	private int dragOffset;
	private float dragProgress;
	private int dragTarget;
	private int currentIndex;
	private boolean isTouchHandled;
	private boolean canClick;
	private boolean isInteractive;
	private int cacheIndex;
	private int lastSelectedIndex;
	private int fgIndex;
	private long downTime;
	private long lastItemClickTime;
	private long lastFgClickTime;
	private long lastTextClickTime;//记录字体点击事件
	private float pinchStartAngle;
	private int dragStartLeft;
	private int dragStartTop;
	private boolean dragging;
	private int time;
	private TimerFactory.OnTimerListener mTimerListener;
	private TimerFactory mTimerFactory;
	private OnItemClickListener mItemClickListener;
	private OnTextClickListener mTextClickListener;
	private OnInitializeListener mInitListener;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean b = false;

		// Until images, bounds and the ready flag are all set, touches go straight to the default
		// handling.
		if(mImageInfos == null || mBounds == null || !mReady)
		{
			b = super.dispatchTouchEvent(event);
			return b;
		}

		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(action == MotionEvent.ACTION_DOWN)
		{
			// A new press clears the swap target and remembers which image was touched. Later
			// moves and the release act on that image.
			dragTarget = -1;
			cacheIndex = hitTestImage(x, y);
			currentIndex = -1;
			invalidate();
			isTouchHandled = false;
			dragging = false;
			canClick = true;
		}
		else if(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN)
		{
			dragTarget = -1;
			currentIndex = -1;
			invalidate();
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			int count = event.getPointerCount();
			if(cacheIndex >= 0 && cacheIndex < mImageInfos.length)
			{
				PolygonImageInfo logo = mImageInfos[cacheIndex];
				Rect cutRect = logo.cutRect;
				if(count == 1)
				{
					dragTarget = -1;
					int temp = hitTestImage(x, y);
					if(temp != cacheIndex)
					{
						dragTarget = temp;
					}
					isTouchHandled = false;
					if(dragging)
					{
						int dx = x - downX;
						int dy = y - downY;
						logo.offsetX = dragStartLeft + dx;
						logo.offsetY = dragStartTop + dy;

						// Movement of more than 5 px in either axis turns the gesture into a drag,
						// so no click follows.
						if(Math.abs(dx) > 5 || Math.abs(dy) > 5)
						{
							canClick = false;
						}
					}

					// The first single-finger move only records the drag origin. Dragging
					// therefore starts on a move, not on the down event.
					if(!dragging)
					{
						dragStartLeft = logo.offsetX;
						dragStartTop = logo.offsetY;
						downX = x;
						downY = y;
						dragging = true;
					}
				}
				else
				{
					dragTarget = -1;
					canClick = false;
					// Leaving drag mode makes a later one-finger move record a new start point, so
					// the image does not jump to where the first finger was.
					dragging = false;

					int x1 = (int)event.getX(0);
					int y1 = (int)event.getY(0);
					int x2 = (int)event.getX(1);
					int y2 = (int)event.getY(1);
					int width = Math.abs(x1 - x2);
					int height = Math.abs(y1 - y2);
					// The spread is the larger of the horizontal and vertical distances between
					// the fingers, not the straight-line distance.
					int len = width > height ? width : height;
					float angle = this.angleBetween(x1, y1, x2, y2);
					if(isTouchHandled)
					{
						// Scale follows the finger spread relative to the pinch start: starting at
						// 1.0 with a spread of 200 px, a spread of 300 px gives 1.5. It never
						// drops below minScale.
						logo.scale = dragProgress * len / dragOffset;
						if(logo.scale < logo.minScale)
						{
							logo.scale = logo.minScale;
						}

						// Shifts the offset so the point under the pinch centre stays put. With a
						// pivot 100 px into the image and scale going from 1.0 to 1.5, the offset
						// moves by -50.
						logo.offsetX = dragStartLeft - (int)(dragIndex * logo.scale / dragProgress - (dragIndex));
						logo.offsetY = dragStartTop - (int)(pivotOffsetY * logo.scale / dragProgress - (pivotOffsetY));

					}

					// The first two-finger move only records the baseline for the pinch.
					// isTouchHandled is cleared on every up, so lifting any finger makes the next
					// pinch start a fresh baseline.
					if(!isTouchHandled)
					{
						isTouchHandled = true;
						dragOffset = len;
						dragProgress = logo.scale;
						int x0 = x1 < x2 ? x1 : x2;
						int y0 = y1 < y2 ? y1 : y2;
						// The pivot is the midpoint of the two fingers, measured from the cut
						// rect's corner.
						int pivotX = x0 + width / 2 - cutRect.left;
						int pivotY = y0 + height / 2 - cutRect.top;
						dragIndex = pivotX - logo.offsetX;
						pivotOffsetY = pivotY - logo.offsetY;
						dragStartLeft = logo.offsetX;
						dragStartTop = logo.offsetY;
						pinchStartAngle = angle;
					}
				}
				invalidate();
			}
		}
		else if(action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_2_UP)
		{
			if(dragging)
			{
				int temp = hitTestImage(x, y);
				// Releasing over a different image than the one pressed swaps the two images. The
				// selection is cleared first.
				if(temp != cacheIndex)
				{
					lastSelectedIndex = -1;
					if(mItemClickListener != null)
					{
						mItemClickListener.onItemClick(lastSelectedIndex);
					}

					swapImages(cacheIndex, temp, false);
				}
			}
			if(canClick)
			{
				if(isInteractive)
				{
					lastSelectedIndex = hitTestImage(x, y);
					fgIndex = hitTestTemplateItem(x, y);
					int cardIndex = hitTestCard(x, y);
					int qrCodeIndex = hitTestQRCode(x, y);

					// Hit priority is template item, then card, then QR code, then header, then
					// the image itself.
					if(fgIndex != -1)
					{
						Calendar cal = Calendar.getInstance();
						// Each kind of tap is ignored if it comes within 1000 ms of the previous
						// one of the same kind.
						if(cal.getTimeInMillis() - lastTextClickTime > 1000)
						{
							lastTextClickTime = cal.getTimeInMillis();
							if(fgIndex != -1 && mTextClickListener != null)
							{
								mTextClickListener.onTextClick(fgIndex, mTemplate, mBounds);
							}
						}
						lastSelectedIndex = -1;
						if(mItemClickListener != null)
						{
							mItemClickListener.onItemClick(lastSelectedIndex);
						}
					}
					else if(cardIndex != -1)
					{
						Calendar cal = Calendar.getInstance();
						if(cal.getTimeInMillis() - lastFgClickTime > 1000)
						{
							lastFgClickTime = cal.getTimeInMillis();
							if(mItemClickListener != null && mCardInfos[cardIndex] != null && mCardInfos[cardIndex].cardData != null)
								mItemClickListener.onCardClick(cardIndex, mCardInfos[cardIndex].cardData.cardIndex, mCardInfos[cardIndex].cardData.selectedCardInfos);
						}
						lastSelectedIndex = -1;
						if(mItemClickListener != null)
						{
							mItemClickListener.onItemClick(lastSelectedIndex);
						}
					}
					else if(qrCodeIndex != -1)
					{
						Calendar cal = Calendar.getInstance();
						if(cal.getTimeInMillis() - lastItemClickTime > 1000)
						{
							lastItemClickTime = cal.getTimeInMillis();
							if(mItemClickListener != null)
								mItemClickListener.onItemLongClick(qrCodeIndex);
						}
						lastSelectedIndex = -1;
						if(mItemClickListener != null)
						{
							mItemClickListener.onItemClick(lastSelectedIndex);
						}
					}
					else if(hitTestHeader(x, y))
					{
						Calendar cal = Calendar.getInstance();
						if(cal.getTimeInMillis() - downTime > 1000)
						{
							showPhotoPicker();
						}
						lastSelectedIndex = -1;
						if(mItemClickListener != null)
						{
							mItemClickListener.onItemClick(lastSelectedIndex);
						}
					}
					else
					{
						if(mItemClickListener != null)
						{
							mNeedAnima = true;
							// A pending timer is cancelled before a new 150 ms one starts, so at
							// most one is outstanding.
							if(time != 0)
								mTimerFactory.cancelTimer(time);
							time = mTimerFactory.startTimer(mTimerListener, 150);
							mItemClickListener.onItemClick(lastSelectedIndex);
						}
					}
				}
				else
				{
					lastSelectedIndex = hitTestImage(x, y);
					if(mItemClickListener != null)
					{
						mNeedAnima = true;
						if(time != 0)
							mTimerFactory.cancelTimer(time);
						time = mTimerFactory.startTimer(mTimerListener, 150);
						mItemClickListener.onItemClick(lastSelectedIndex);
					}
				}

			}
			isTouchHandled = false;
			dragging = false;

			// This only applies on ACTION_UP. Lifting one of two fingers leaves the offset
			// unclamped.
			if(action == MotionEvent.ACTION_UP && cacheIndex >= 0 && cacheIndex < mImageInfos.length)
			{
				PolygonImageInfo logo = mImageInfos[cacheIndex];
				Rect cutRect = logo.cutRect;

				if(logo.offsetX > 0)
				{
					logo.offsetX = 0;
				}
				// On final release the offset is clamped to the range [cutRect.width -
				// bitmapWidth*scale, 0] so the image covers the cut rect. A 300 px cut with a 400
				// px image at scale 1 allows -100..0. If the image is narrower than the cut, this
				// lower bound is above 0 and wins.
				if(logo.offsetX < cutRect.width() - (logo.bitmap.bitmap.getWidth() * logo.scale))
				{
					logo.offsetX = (int)(cutRect.width() - (logo.bitmap.bitmap.getWidth() * logo.scale));
				}
				if(logo.offsetY > 0)
				{
					logo.offsetY = 0;
				}
				if(logo.offsetY < cutRect.height() - (logo.bitmap.bitmap.getHeight() * logo.scale))
				{
					logo.offsetY = (int)(cutRect.height() - (logo.bitmap.bitmap.getHeight() * logo.scale));
				}
			}
			invalidate();
			canClick = false;
			dragTarget = -1;
		}

		b = super.dispatchTouchEvent(event);
		return b;
	}

	/**
	 * Returns the angle of the line through the two points, in radians. It adds PI when the second
	 * point is above the first.
	 */
	private float angleBetween(int x1, int y1, int x2, int y2)
	{
		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		int len = (int)Math.sqrt(dx * dx + dy * dy);

		// y of the left and of the right point
		int rightY;
		int leftY;
		if(x1 < x2)
		{
			rightY = y2;
			leftY = y1;
		}
		else
		{
			rightY = y1;
			leftY = y2;
		}

		float angle;
		if(leftY < rightY)
		{
			angle = (float)(Math.PI / 2 + Math.acos(dy / (double)len));
		}
		else
		{
			angle = (float)Math.acos(dx / (double)len);
		}

		if(y2 < y1)
		{
			angle = (float)(angle + Math.PI);
		}

		return angle;
	}

	public void refresh()
	{
		this.invalidate();
	}

	public interface OnTextClickListener
	{
		void onTextClick(int index, PolygonTemplate template, Rect bounds);
	}

	public interface OnItemClickListener
	{
		void onItemClick(int index);

		void onCardClick(int index, int cardIndex, List<CardInfo> selectedCardInfos);

		void onItemLongClick(int index);
	}

	public interface OnInitializeListener
	{
		void onInitStart();

		void onInitEnd();
	}

	private class MaskFgTask extends AsyncTask
	{

		int        index;
		Bitmap     bitmap;
		int        dispWidth;
		int        dispHeight;
		boolean    bFlip;
		PolygonPuzzlesView owner;

		@Override
		protected Object doInBackground(Object... params)
		{
			return loadMaskInBackground(params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			applyMask((XqBitmap)result);
		}

		/**
		 * The params must come in this order: Integer index, Bitmap, Integer width, Integer
		 * height, Boolean flip. Any other types throw a ClassCastException.
		 */
		protected XqBitmap loadMaskInBackground(Object... params)
		{
			index = ((Integer)params[0]).intValue();
			bitmap = (Bitmap)params[1];
			dispWidth = ((Integer)params[2]).intValue();
			dispHeight = ((Integer)params[3]).intValue();
			bFlip = ((Boolean)params[4]).booleanValue();
			XqBitmap val = owner.makeMaskBitmap(index, bitmap, dispWidth, dispHeight);
			return val;
		}

		protected void applyMask(XqBitmap bitmap)
		{
			owner.setBackground(bitmap, bFlip);
			super.onPostExecute(bitmap);
		}

	}

	class MaskFgTaskRunnble implements Runnable
	{
		int        index;
		Bitmap     bitmap;
		int        dispWidth;
		int        dispHeight;
		boolean    bFlip;
		Handler    handler;
		PolygonPuzzlesView owner;

		@Override
		public void run()
		{
			XqBitmap val = owner.makeMaskBitmap(index, bitmap, dispWidth, dispHeight);
			// A message is posted only when a usable, unrecycled bitmap was made. Otherwise the
			// handler receives nothing.
			if(val != null && val.bitmap != null && !val.bitmap.isRecycled())
			{
				Message msg = handler.obtainMessage(1, val);
				msg.sendToTarget();
			}
		}

	}

	private class PolygonVarFgInfo
	{
		XqBitmap                    bitmap;
		PolygonVariableFgData data;
	}

	private class PolygonCardInfo
	{
		PolygonCardData                 cardData;
		List<XqBitmap>                  bitmaps;
		int                             index;
		HashMap<String, CardFontInfo>   fontInfos;
		int                             iconWidth = 0;
	}

	private class PolygonQRCodeInfo
	{
		Object   source;
		XqBitmap bitmap;
		PointF[] points;
	}

	private class PolygonHeaderInfo
	{
		Object   imagePath;
		XqBitmap bitmap;
		PointF[] points;
	}

	private class PolygonWaterInfo
	{

	}

	class AsynchronousLoadPicRunnable implements Runnable
	{
		private boolean isNeedFlip = false;

		public AsynchronousLoadPicRunnable(boolean isNeedFlip)
		{
			this.isNeedFlip = isNeedFlip;
		}

		@Override
		public void run()
		{
			// mLoadingPics stays true for the whole load and effect pass.
			mLoadingPics = true;
			for(int i = 0; i < mImageInfos.length; i++)
			{
				PolygonImageInfo logo = mImageInfos[i];
				updateImageBitmap(logo, isNeedFlip, false);
			}
			//特效
			for(int i = 0; i < mImageInfos.length; i++)
			{
				PolygonImageInfo logo = mImageInfos[i];
				if(logo != null && logo.effectIndex > 0)
				{
					if(logo.bitmap != null && logo.bitmap.bitmap != null)
					{
						Bitmap specialBitmap = MakeMixAndEffect.applyEffectAt(getContext(), logo.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), logo.effectIndex, false);
						// The previous mask bitmap is released before it is replaced. Message 25
						// is sent once for each image that gets an effect.
						XqBitmapManager.release(logo.maskBitmap);
						logo.maskBitmap = null;
						logo.maskBitmap = XqBitmapManager.createBitmap(cacheKey, specialBitmap);
						if(logo.maskBitmap != null)
						{
							logo.maskBitmap.setActive(true);
							if(mHandler != null)
							{
								Message message = mHandler.obtainMessage(25);
								message.sendToTarget();
							}
						}
					}
				}
			}

			if(mInitListener != null)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						// The listener is checked again because it may be cleared before the
						// posted runnable runs on the main thread.
						if(mInitListener != null)
						{
							mInitListener.onInitEnd();
						}
					}
				});
			}

			mHandler.sendEmptyMessageAtTime(26, 200L);
			mLoadingPics = false;
		}
	}
}
