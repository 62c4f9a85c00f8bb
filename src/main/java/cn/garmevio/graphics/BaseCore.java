/*
 * Routes touches on a surface view to abstract hooks chosen by pointer count and raw action, but
 * only while touchEnabled is set. It records the single-pointer down position, and both pointer
 * positions when a second pointer goes down, so subclasses can measure later moves against them.
 */
package cn.garmevio.graphics;

import android.view.MotionEvent;
import android.view.SurfaceView;

public abstract class BaseCore extends SurfaceView
{
	protected float downX, downY;
	protected float pointerX0, pointerY0;
	protected float pointerX1, pointerY1;

	protected boolean touchEnabled; //是否允许触摸

	@Override public boolean onTouchEvent(MotionEvent me)
	{
		if (touchEnabled)
		{
			// Events with three or more pointers reach no hook.
			switch (me.getPointerCount())
			{
				case 1:
					// getAction is compared unmasked, so with two pointers only the listed values
					// reach a hook and any other action is dropped.
					switch (me.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							downX = me.getX();
							downY = me.getY();
							onTouchDown(me);
							break;
						case MotionEvent.ACTION_UP:
							onTouchUp(me);
							break;
						case MotionEvent.ACTION_MOVE:
							onTouchMove(me);
							break;
						default:
							onOtherTouch(me);
							break;
					}
					break;
				case 2:
					switch (me.getAction())
					{
						case MotionEvent.ACTION_MOVE:
							onTwoPointerMove(me);
							break;
						case MotionEvent.ACTION_POINTER_1_DOWN:
						case 0x0105: // second pointer down
							pointerX0 = me.getX(0);
							pointerY0 = me.getY(0);
							pointerX1 = me.getX(1);
							pointerY1 = me.getY(1);
							onSecondPointerDown(me);
							break;
						case MotionEvent.ACTION_POINTER_1_UP:
							onFirstPointerUp(me);
							break;
						case 0x0106: // second pointer up
							onSecondPointerUp(me);
							break;
					}
					break;
			}
		}

		// Every event is consumed, even when touch is disabled.
		return true;
	}

	protected abstract void onTouchDown(MotionEvent me);
	protected abstract void onSecondPointerDown(MotionEvent me);
	protected abstract void onTouchMove(MotionEvent me);
	protected abstract void onTwoPointerMove(MotionEvent me);
	protected abstract void onTouchUp(MotionEvent me);
	protected abstract void onFirstPointerUp(MotionEvent me);
	protected abstract void onSecondPointerUp(MotionEvent me);

	protected abstract void onOtherTouch(MotionEvent me);

	protected BaseCore()
	{
		super(null);
	}
}
