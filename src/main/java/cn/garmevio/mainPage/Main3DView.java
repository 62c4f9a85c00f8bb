/*
 * Horizontal pager ViewGroup that lays its children side by side as equal-width pages and draws
 * each one tilted, pushed back and faded by how far it sits from the view center. onMeasure
 * derives the page size, edge offset and visible page count from widthAndHeightScale, and
 * onLayout, drawPage, getScrollRange and getTargetPage all read those values. Touch events move
 * the content with scrollBy or an OverScroller, and computeScroll advances the scroller each
 * frame, snapping to the nearest page once a fling ends. Paging is turned off when there are no
 * more children than visibleCount.
 */
package cn.garmevio.mainPage;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import cn.garmevio.apiManage.utils.log.PLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Main3DView extends ViewGroup
{
	private static final String TAG = Main3DView.class.getSimpleName();
	private static final int INVALID_POINTER = -1;
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	private boolean isDragging = false;
	private OverScroller scroller;
	private int pageWidth;
	private int pageHeight;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minimumFlingVelocity;
	private int maximumFlingVelocity;
	private int overscrollDistance;
	private int overflingDistance;
	/**
	 * Width-to-height ratio of the measured size; no method here reads it.
	 */
	private float ratio;
	/**
	 * Horizontal margin that centers a page in the view; it is added before the first page and
	 * after the last.
	 */
	private int edgeOffset;
	private Camera camera;
	private Matrix matrix;
	private int activePointerId = -1;
	/**
	 * Index of the page chosen by the last snap, clamped to the range 0 to childCount - 1.
	 */
	private int currentPage = 0;
	/**
	 * Number of whole pages that fit in the view after the leading edge offset; it is only
	 * computed when widthAndHeightScale has been set.
	 */
	private int visibleCount = 0;
	/**
	 * Set by fling so that computeScroll snaps to a page once the fling stops; cleared when a
	 * touch aborts the scroller.
	 */
	public boolean isSettle = false;
	/**
	 * Page width divided by page height; -1 means unset, and then the page fields keep their
	 * defaults.
	 */
	private float widthAndHeightScale = -1;
	/**
	 * Y-axis rotation in degrees and camera depth for a page one full page width from the center;
	 * both scale linearly with the distance.
	 */
	private float maxRotation = 10;
	private float maxDepth = 30;
	/**
	 * Public state that takes the values SCROLL_STATE_IDLE, DRAGGING or SETTLING as set by the
	 * touch handlers and computeScroll.
	 */
	public int scrollState = SCROLL_STATE_IDLE;

	public Main3DView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public Main3DView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Must run before any touch or draw, since the scroller, camera, matrix and system touch
	 * thresholds are all created or read here.
	 */
	public void init(Context context)
	{
		scroller = new OverScroller(context);
		camera = new Camera();
		matrix = new Matrix();
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		overscrollDistance = configuration.getScaledOverscrollDistance();
		overflingDistance = configuration.getScaledOverflingDistance();
	}

	public float getWidthAndHeightScale()
	{
		return widthAndHeightScale;
	}

	public void setWidthAndHeightScale(float widthAndHeightScale)
	{
		this.widthAndHeightScale = widthAndHeightScale;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int mWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int mHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Children are measured first so that the AT_MOST branches below can read their measured
		// sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		// In AT_MOST mode the width becomes the smallest child's measured width, because the list
		// is sorted ascending and element 0 is taken; with no children it is 0.
		if(mWidthMode == MeasureSpec.AT_MOST)
		{
			List<Integer> widthList = new ArrayList<Integer>();
			for(int i = 0; i < count; i++)
			{
				View c = getChildAt(i);
				widthList.add(c.getMeasuredWidth());
			}
			if(widthList.size() > 0)
			{
				Collections.sort(widthList, new Comparator<Integer>()
				{
					@Override
					public int compare(Integer i1, Integer i2)
					{
						return compareWidths(i1, i2);
					}

					public int compareWidths(Integer width1, Integer width2)
					{
						if(width1 > width2)
							return 1;
						else if(width1 < width2)
							return -1;
						else
							return 0;
					}
				});
				mWidthSize = widthList.get(0);
			}
			else
			{
				mWidthSize = 0;
			}
		}
		// In AT_MOST mode the height becomes the first child's measured height; the list is not
		// sorted here.
		if(mHeightMode == MeasureSpec.AT_MOST)
		{
			List<Integer> widthList = new ArrayList<Integer>();
			for(int i = 0; i < count; i++)
			{
				View c = getChildAt(i);
				widthList.add(c.getMeasuredHeight());
			}
			if(widthList.size() > 0)
			{
				mHeightSize = widthList.get(0);
			}
			else
			{
				mHeightSize = 0;
			}
		}
		if(mWidthSize != 0 && mHeightSize != 0)
		{
			ratio = (float) mWidthSize / (float) mHeightSize;
			// With no scale set, each child gets an exact spec of the full view size, or its fixed
			// layout size capped to that size; the cap also writes back into its LayoutParams.
			if(widthAndHeightScale == -1f)
			{
				for(int i = 0; i < count; i++)
				{
					View child = getChildAt(i);
					if(child.getVisibility() == GONE)
						continue;
					final ViewGroup.LayoutParams lp = child.getLayoutParams();
					if(lp != null)
					{
						int childWidthMeasureSpec, childHeightMeasureSpec;
						if(lp.width == LayoutParams.WRAP_CONTENT || lp.width == LayoutParams.MATCH_PARENT)
						{
							childWidthMeasureSpec = mWidthSize;
						}
						else
						{
							if(lp.width > mWidthSize)
							{
								lp.width = mWidthSize;
								childWidthMeasureSpec = lp.width;
							}
							else
							{
								childWidthMeasureSpec = lp.width;
							}
						}
						if(lp.height == LayoutParams.WRAP_CONTENT || lp.height == LayoutParams.MATCH_PARENT)
						{
							childHeightMeasureSpec = mHeightSize;
						}
						else
						{
							if(lp.height > mHeightSize)
							{
								lp.height = mHeightSize;
								childHeightMeasureSpec = lp.height;
							}
							else
							{
								childHeightMeasureSpec = lp.height;
							}
						}
						int widthSpec = MeasureSpec.makeMeasureSpec(childWidthMeasureSpec, MeasureSpec.EXACTLY);
						int heightSpec = MeasureSpec.makeMeasureSpec(childHeightMeasureSpec, MeasureSpec.EXACTLY);
						child.measure(widthSpec, heightSpec);
					}
				}
			}
			else
			{
				// Fits the largest page of the given aspect inside the view. Example with scale
				// 1.5: height 600 gives width 900, which fits in 1080; with width 800, 900 is too
				// wide, so the height becomes 800 / 1.5 = 533 and the width 800.
				int fitWidth = (int) ((float) mHeightSize * widthAndHeightScale);
				int fitHeight = mHeightSize;
				if(fitWidth > mWidthSize)
				{
					fitHeight = (int) ((float) mWidthSize / widthAndHeightScale);
					fitWidth = mWidthSize;
				}
				pageWidth = fitWidth;
				pageHeight = fitHeight;
				// Continuing the 1080-wide example with a 900-wide page: edgeOffset = (1080 - 900)
				// / 2 = 90, and visibleCount = (1080 - 90) / 900 = 1.
				edgeOffset = (mWidthSize - pageWidth) / 2;
				visibleCount = (mWidthSize - edgeOffset) / pageWidth;
				for(int i = 0; i < count; i++)
				{
					View child = getChildAt(i);
					if(child.getVisibility() == GONE)
						continue;
					final ViewGroup.LayoutParams lp = child.getLayoutParams();
					if(lp != null)
					{
						// Each child is capped to one page, and a fixed size larger than the page
						// is written back into its LayoutParams.
						int childWidthMeasureSpec = pageWidth;
						int childHeightMeasureSpec = pageHeight;
						if(lp.width == LayoutParams.WRAP_CONTENT || lp.width == LayoutParams.MATCH_PARENT)
						{
							childWidthMeasureSpec = pageWidth;
						}
						else
						{
							if(lp.width > childWidthMeasureSpec)
							{
								lp.width = childWidthMeasureSpec;
								childWidthMeasureSpec = lp.width;
							}
							else
							{
								childWidthMeasureSpec = lp.width;
							}
						}
						if(lp.height == LayoutParams.WRAP_CONTENT || lp.height == LayoutParams.MATCH_PARENT)
						{
							childHeightMeasureSpec = pageHeight;
						}
						else
						{
							if(lp.height > childHeightMeasureSpec)
							{
								lp.height = childHeightMeasureSpec;
								childHeightMeasureSpec = lp.height;
							}
							else
							{
								childHeightMeasureSpec = lp.height;
							}
						}
						int widthSpec = MeasureSpec.makeMeasureSpec(childWidthMeasureSpec, MeasureSpec.EXACTLY);
						int heightSpec = MeasureSpec.makeMeasureSpec(childHeightMeasureSpec, MeasureSpec.EXACTLY);
						child.measure(widthSpec, heightSpec);
					}
				}
			}
			// Both branches report the same size; a zero width or height just skips the child
			// re-measuring.
			setMeasuredDimension(mWidthSize, mHeightSize);
		}
		else
		{
			setMeasuredDimension(mWidthSize, mHeightSize);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int count = getChildCount();
		for(int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			if(child.getVisibility() != GONE)
			{
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				// Page i occupies the slot from edgeOffset + pageWidth * i, and the child is
				// centered horizontally in that slot and vertically in pageHeight.
				int offsetX = edgeOffset;
				offsetX += pageWidth * i;
				offsetX += (pageWidth - childWidth) / 2;
				int offsetY = (pageHeight - childHeight) / 2;
				child.layout(offsetX, offsetY, offsetX + childWidth, offsetY + childHeight);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();
		// Once a drag has begun, later moves are taken without running the checks below.
		if(action == MotionEvent.ACTION_MOVE && isDragging)
		{
			return true;
		}
		switch(action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();
				// A press outside every child's bounds is left for the children or the parent and
				// is never intercepted.
				if(!isPointInChild(x, (int) ev.getY()))
				{
					isDragging = false;
					recycleVelocityTracker();
					break;
				}

				lastTouchX = x;
				lastTouchY = y;
				activePointerId = ev.getPointerId(0);
				resetVelocityTracker();
				velocityTracker.addMovement(ev);
				// Touching while the scroller is running stops the animation and grabs the gesture
				// at once, so the user can catch a moving page.
				if(!scroller.isFinished())
				{
					scroller.abortAnimation();
					isSettle = false;
					isDragging = true;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				final int activePointerId = this.activePointerId;
				if(activePointerId != INVALID_POINTER)
				{
					final int pointerIndex = ev.findPointerIndex(activePointerId);
					if(pointerIndex == -1)
					{
						PLog.logVerbose(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
						break;
					}
					final int x = (int) ev.getX();
					final int y = (int) ev.getY();
					final int xDiff = (int) (x - lastTouchX);
					final int yDiff = (int) (y - lastTouchY);
					// Only a mostly horizontal move larger than touchSlop starts a drag; vertical
					// moves leave the gesture to others.
					if(Math.abs(xDiff) > Math.abs(yDiff))
					{
						if(Math.abs(xDiff) > touchSlop)
						{
							isDragging = true;
							lastTouchX = x;
							lastTouchY = y;
							initVelocityTracker();
							velocityTracker.addMovement(ev);

							// Stops an enclosing scroll container from taking over the drag.
							final ViewParent parent = this.getParent();
							if(parent != null)
							{
								parent.requestDisallowInterceptTouchEvent(true);
							}
							break;
						}
						else
						{
							isDragging = false;
							break;
						}
					}
					else
					{
						isDragging = false;
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			{
				isDragging = false;
				activePointerId = INVALID_POINTER;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				// When the active finger lifts, the anchor x is moved to the remaining finger so
				// the next delta does not jump.
				this.handlePointerUp(ev);
				int index = ev.findPointerIndex(activePointerId);
				if(index != -1)
				{
					final float x = ev.getX(index);
					lastTouchX = (int) x;
				}
			}
		}

		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Every event is fed to the tracker so the ACTION_UP velocity covers the whole gesture.
		initVelocityTracker();
		velocityTracker.addMovement(ev);
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Returning false when every page already fits means this view receives no more
				// events for the gesture.
				if(getChildCount() <= visibleCount)
				{
					return false;
				}
				// A down during a running scroll counts as a drag at once.
				isDragging = !scroller.isFinished();
				if(isDragging)
				{
					ViewParent parent = getParent();
					if(parent != null)
					{
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
				if(!scroller.isFinished())
				{
					scroller.abortAnimation();
					isSettle = false;
				}
				lastTouchX = ev.getX();
				activePointerId = ev.getPointerId(0); // 记住手指的透中对应的ID
				scrollState = SCROLL_STATE_IDLE;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				if(pointerIndex == -1)
				{
					PLog.logVerbose(TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
					break;
				}
				final float x = ev.getX(pointerIndex);
				int deltaX = (int) (x - lastTouchX);
				// Removing touchSlop from the first delta keeps the content from jumping by the
				// slop distance when the drag starts.
				if(!isDragging && Math.abs(deltaX) > touchSlop)
				{
					isDragging = true;
					if(deltaX > 0)
					{
						deltaX -= touchSlop;
					}
					else
					{
						deltaX += touchSlop;
					}
				}
				if(isDragging)
				{
					lastTouchX = x;
					final int scrollRange = getScrollRange();
					final int oldX = getScrollX();
					final int oldY = getScrollY();
					// Content may be pulled past either end by up to edgeOffset; beyond that the
					// drag is dropped and the view animates back to the nearest bound.
					int newX = oldX - deltaX;
					if(newX <= -edgeOffset)
					{
						recycleVelocityTracker();
						// smoothScrollTo takes a relative offset, so -oldX animates to scrollX 0.
						smoothScrollTo(0 - oldX, 0);
					}
					else if(newX >= scrollRange + edgeOffset)
					{
						// Animates back to the right bound, scrollRange.
						recycleVelocityTracker();
						smoothScrollTo(scrollRange - oldX, 0);
					}
					else
					{
						scrollBy(-deltaX, 0);
					}
				}
				scrollState = SCROLL_STATE_DRAGGING;
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				if(isDragging)
				{
					final VelocityTracker velocityTracker = this.velocityTracker;
					velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
					int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);
					// Fast releases fling; slower ones move one page against the velocity sign
					// when above half the fling threshold, otherwise snap to the nearest page.
					if(getChildCount() > visibleCount)
					{
						if(Math.abs(initialVelocity) > minimumFlingVelocity)
						{
							fling(-initialVelocity);
						}
						else
						{
							final int finalX = getScrollX();
							final int finalY = getScrollY();
							if(Math.abs(initialVelocity) > minimumFlingVelocity / 2)
							{
								// Positive x velocity means the finger moved right, which shows
								// the previous page.
								if(initialVelocity > 0)
								{
									currentPage--;
								}
								else
								{
									currentPage++;
								}
							}
							else
							{
								currentPage = getTargetPage();
							}
							currentPage = Math.max(0, Math.min(currentPage, getChildCount() - 1));
							// Distance from the current scroll to the left edge of the target
							// page's slot. Example: page 2 with pageWidth 900 and scrollX 1500
							// gives 1800 - 1500 = 300.
							int distance = pageWidth * currentPage - finalX;
							smoothScrollTo(distance, 0);
						}
					}
					activePointerId = INVALID_POINTER;
					isDragging = false;
					recycleVelocityTracker();
				}
				// SETTLING is set on every release, even when no drag was in progress.
				scrollState = SCROLL_STATE_SETTLING;
				break;
			}
			// A cancelled drag snaps to the nearest page without any fling.
			case MotionEvent.ACTION_CANCEL:
			{
				if(isDragging)
				{
					if(getChildCount() > visibleCount)
					{
						final int finalX = getScrollX();
						final int finalY = getScrollY();
						currentPage = getTargetPage();
						currentPage = Math.max(0, Math.min(currentPage, getChildCount() - 1));
						int distance = pageWidth * currentPage - finalX;
						smoothScrollTo(distance, 0);
					}
					activePointerId = INVALID_POINTER;
					isDragging = false;
					recycleVelocityTracker();
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				scrollState = SCROLL_STATE_IDLE;
				this.handlePointerUp(ev);
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		long startTime = getDrawingTime();
		// 去除画布边缘锯齿
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		final int childCount = getChildCount();
		// Only pages near the target are drawn. With visibleCount 1, (1 + 2) / 2 = 1, so pages
		// target - 2 through target + 2 are drawn and the rest are skipped.
		int targetPage = getTargetPage();
		int startPage = targetPage - (visibleCount + 2) / 2 - 1;
		if(startPage <= 0)
		{
			startPage = 0;
		}
		int endPage = targetPage + (visibleCount + 2) / 2 + 1;
		for(int i = 0; i < childCount; ++i)
		{
			if(i >= startPage && i <= endPage)
			{
				drawPage(canvas, i, startTime);
			}
		}
		// The parent is invalidated on every draw, which keeps it redrawing along with this view.
		ViewParent viewParent = getParent();
		if(viewParent != null)
		{
			((View) viewParent).invalidate();
		}
	}

	/**
	 * Draws child i through a camera transform taken from its offset from the viewport center,
	 * measured in pages.
	 */
	public void drawPage(Canvas canvas, int i, long startTime)
	{
		View view = getChildAt(i);
		final int scrollX = getScrollX();
		int centerX = scrollX + (getWidth() / 2);
		int centerY = getHeight() / 2;
		// Content-space center of page i, which matches the slot used in onLayout.
		int childCenterX = edgeOffset + (pageWidth * i) + (pageWidth / 2);
		int childCenterY = pageHeight / 2;
		float center = childCenterX - centerX;
		// Example with pageWidth 900, edgeOffset 90 and width 1080 at scrollX 0: page 0 is
		// centered, giving 0, and page 1 has center 1440 against 540, giving 1.0.
		final float scaleCenter = center / (float) pageWidth;
		Camera camera = this.camera;
		Matrix matrix = this.matrix;
		final int count = canvas.save();
		float absScaleCenter = Math.abs(scaleCenter);
		camera.save();
		// At 1.0 the page is pushed back 30 depth units and rotated -10 degrees about Y.
		camera.translate(0, 0, absScaleCenter * maxDepth);
		camera.rotateY(-scaleCenter * maxRotation);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving to the page center before the camera matrix and back after it makes the rotation
		// and depth pivot on the page center instead of the origin.
		matrix.preTranslate(-childCenterX, -childCenterY);
		matrix.postTranslate(childCenterX, childCenterY);
		canvas.concat(matrix);
		// Alpha falls by half per page of distance: 1 at the center and 0.5 one page away,
		// reaching 0 two pages away.
		float alpha = Math.abs(scaleCenter / 2);
		alpha = 1 - alpha;
		view.setAlpha(alpha);
		drawChild(canvas, view, startTime);
		canvas.restoreToCount(count);
	}

	/**
	 * Tests a point against each child's layout bounds, with the left and top edges excluded and
	 * the right and bottom edges included.
	 */
	private boolean isPointInChild(int xDiff, int yDiff)
	{
		boolean result = false;
		if(getChildCount() > 0)
		{
			for(int i = 0, size = getChildCount(); i < size; i++)
			{
				View v = getChildAt(i);
				int relativeLeft = v.getLeft();
				int relativeTop = v.getTop();
				int relativeRight = v.getRight();
				int relativeBottom = v.getBottom();
				if((xDiff > relativeLeft && xDiff <= relativeRight)
						&& (yDiff > relativeTop && yDiff <= relativeBottom))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Reads the index of the lifted pointer from the action bits.
	 */
	private void handlePointerUp(MotionEvent ev)
	{
		int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int pointerId = ev.getPointerId(pointerIndex);
		if(pointerId == activePointerId)
		{
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			// Assumes a second pointer at index 0 or 1, and clears the velocity so the new
			// finger's tracking starts fresh.
			lastTouchX = (int) ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if(velocityTracker != null)
			{
				velocityTracker.clear();
			}
		}
	}

	public void fling(int velocityX)
	{
		if(getChildCount() > visibleCount)
		{
			int startX = getScrollX();
			int startY = getScrollY();
			isSettle = true;
			// Flings between 0 and scrollRange and allows edgeOffset of horizontal overfling;
			// isSettle makes computeScroll snap to a page when the fling ends.
			scroller.fling(startX, startY, velocityX, 0, 0, Math.max(0, getScrollRange()), 0, 0, edgeOffset, 0);
		}
	}

	private int getTargetPage()
	{
		// Rounds to the nearest page. With pageWidth 900 and scrollX 600:
		// (600+450)/900 = 1.
		return (getScrollX() + (pageWidth / 2)) / pageWidth;
	}

	private void smoothScrollTo(int dx, int dy)
	{
		// dx is relative to the current scroll, and the animation always runs for 500 ms with no
		// vertical movement.
		scroller.startScroll(getScrollX(), 0, dx, 0, 500);
		invalidate();
	}

	/**
	 * Creates the tracker lazily; recycleVelocityTracker releases it, so later uses must call this
	 * first.
	 */
	private void initVelocityTracker()
	{
		if(velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker()
	{
		if(velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Unlike initVelocityTracker, this also drops samples from an earlier gesture.
	 */
	private void resetVelocityTracker()
	{
		if(velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		else
		{
			velocityTracker.clear();
		}
	}

	/**
	 * Largest scrollX, which puts the last page at the center. Example: 5 pages of 900 with
	 * edgeOffset 90 in a 1080 view give 4500 + 180 - 1080 = 3600, which is 4 pages.
	 */
	private int getScrollRange()
	{
		int scrollRange = 0;
		if(getChildCount() > 0)
		{
			scrollRange = Math.max(0, pageWidth * getChildCount() + edgeOffset * 2 - getWidth());
		}
		return scrollRange;
	}

	@Override
	public void computeScroll()
	{
		// While the scroller runs, each frame applies its position and schedules another frame.
		if(scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		else
		{
			// After a fling ends, a second animation snaps to the nearest page. That snap was
			// started by smoothScrollTo with isSettle false, so it ends in IDLE.
			if(isSettle)
			{
				scrollState = SCROLL_STATE_SETTLING;
				isSettle = false;
				final int finalX = getScrollX();
				currentPage = getTargetPage();
				currentPage = Math.max(0, Math.min(currentPage, getChildCount() - 1));
				int distance = pageWidth * currentPage - finalX;
				smoothScrollTo(distance, 0);
			}
			else
			{
				scrollState = SCROLL_STATE_IDLE;
			}
		}
	}

	/**
	 * Returns the pooled tracker when the view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		if(velocityTracker != null)
		{
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
		super.onDetachedFromWindow();
	}
}
