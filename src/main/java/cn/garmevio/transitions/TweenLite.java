package cn.garmevio.transitions;

import cn.garmevio.tianutils.SimpleTimer.TimerEventListener;

/**
 * Computes tweened values over time, either with an easing equation or with a
 * constant initial velocity and acceleration.
 */
public class TweenLite {

	/**
	 * currFrameIndex is 1-based and runs up to count, the number of samples.
	 */
	public static interface Callback {
		void onUpdate(float value, int currFrameIndex, int count);
	}

	/** Start time in milliseconds. */
	protected long startTime;
	/** delay time in milliseconds. */
	protected long delay;
	/** Duration of the tween in milliseconds. */
	protected long duration;
	/** Starting value for tweened property. */
	protected float startValue;
	/** Ending value for tweened property. */
	protected float endValue;
	/** End time in milliseconds */
	protected long endTime;
	/**
	 * Initial velocity for tweened property, per second. Its sign points
	 * toward the end value.
	 */
	protected float initialVelocity;
	/**
	 * Constant acceleration for tweened property, per second squared. Its sign
	 * points against the velocity.
	 */
	protected float acceleration;
	/**
	 * Bit flags: 1, 2 and 4 pick in, out or in/out, and 0x10 to 0x8000 pick the equation.
	 */
	protected int easeType;
	protected TweenBase easing;
	/** Whether the tween uses an easing equation instead of velocity. */
	protected boolean useEasing = true;
	/**
	 * Starts true, so a tween that was never started reports finished.
	 */
	protected boolean finished = true;

	public void setRangeDuration(float startValue, float endValue, long duration) {
		setRange(startValue, endValue, 0, duration);
	}

	/**
	 * Set up parameters of the tween.
	 * 
	 * @param startValue
	 *            : Starting value.
	 * @param endValue
	 *            : Ending value.
	 * @param delay
	 *            : Delay before the tween starts in milliseconds.
	 * @param duration
	 *            : Duration of the tween in milliseconds.
	 */
	public void setRange(float startValue, float endValue, long delay,
	        long duration) {
		// save start value, end value, delay and duration
		this.startValue = startValue;
		this.endValue = endValue;
		this.delay = delay;
		this.duration = duration;
	}

	/**
	 * Restarts the clock. Call it after setRange so the new range and delay are used from now.
	 */
	public void setEase(int easeMode) {
		easeType = easeMode;
		easing = createEase(easeType);
		this.startTime = System.currentTimeMillis();
		finished = false;
		useEasing = true;
	}

	/**
	 * This only stores the values here. The delay added to endTime is the one kept by the last
	 * setRange call.
	 */
	public void setRangeWithVelocity(float startValue, float endValue,
	        long delay, float initialVelocity, float acceleration) {
		this.startValue = startValue;
		this.endValue = endValue;

		this.initialVelocity = initialVelocity;
		this.acceleration = acceleration;

		// point the velocity toward the end value and the acceleration against it
		float distance = this.endValue - this.startValue;
		// If start equals end, velocity and acceleration are zeroed, so endTime is just the start
		// time plus the delay.
		if (distance > 0) {
			this.initialVelocity = Math.abs(this.initialVelocity);
			this.acceleration = -Math.abs(this.acceleration);
		} else if (distance < 0) {
			this.initialVelocity = -Math.abs(this.initialVelocity);
			this.acceleration = Math.abs(this.acceleration);
		} else {
			this.initialVelocity = 0;
			this.acceleration = 0;
		}
		// start time
		this.startTime = System.currentTimeMillis();
		// calculate end time in milliseconds
		this.endTime = this.startTime + this.delay;

		// This adds the time for the velocity to reach zero, e.g. 300/s against -600/s² stops
		// after 500 ms.
		if (acceleration != 0) {
			// add the time until the velocity reaches zero
			long timeDiff = (long) Math.abs(initialVelocity / acceleration * 1000);
			this.endTime += timeDiff;
		}

		// mark as running
		finished = false;
		// no easing
		useEasing = false;
	}

	/**
	 * Calculate the value of the tween at the current time.
	 */
	public float getValue() {
		// With easing, it returns startValue when no equation or no direction bit is set.
		if (useEasing) {
			if (easing == null) {
				return startValue;
			}
			long currtime = System.currentTimeMillis();
			// calculate how much is through?
			long tweenTime = currtime - (startTime + delay);
			// is game over now?
			if (tweenTime >= duration) {
				// game over
				return complete();
			}
			// calculate the tweened value
			if (tweenTime <= 0) {
				return startValue;
			}
			// Direction bits are tested in order 1, 2, 4; the first bit set wins.
			float change = endValue - startValue;
			// direction flags: 1 ease in, 2 ease out, 4 ease in/out
			if ((easeType & 1) != 0) {
				return easing.easeIn(tweenTime, startValue, change, duration);
			} else if ((easeType & 2) != 0) {
				return easing.easeOut(tweenTime, startValue, change, duration);
			} else if ((easeType & 4) != 0) {
				return easing.easeInOut(tweenTime, startValue, change, duration);
			}
		} else {
			long currtime = System.currentTimeMillis();
			// is reach end point now?
			if (currtime >= endTime) {
				return complete(); // game over
			}
			// calculate change value what after delay time
			if (currtime <= (startTime + delay)) {
				return startValue;
			}
			// Elapsed seconds after the delay, used in v*t + a*t²/2.
			float second = ((float) (currtime - (startTime + delay))) / 1000;
			float value = initialVelocity * second + (float) 0.5
			        * acceleration * second * second;
			// check value is passed game over value?
			if (Math.abs(value) >= Math.abs(endValue - startValue)) {
				// Once the travelled distance reaches the full range, it snaps to endValue, even
				// before endTime.
				return complete();
			}
			return value + startValue;
		}
		return startValue;
	}

	public float complete() {
		// finish flag
		finished = true;
		return endValue;
	}

	/**
	 * Pre-calculate the tweened values for every frame of the tween.
	 * 
	 * @return One value per frame, the last one being the end value, or null
	 *         if the ease type selects no easing equation.
	 */
	public float[] computeSamples(int easeType, int frameRate) {
		this.easeType = easeType;
		easing = createEase(easeType);
		if (easing != null) {
			float precision = 1000;
			// set up array based on the delta in seconds
			int frameCount = Math.round(duration / precision * frameRate);
			// 500 ms at 30 fps gives 15 frames of 33.3 ms each. A duration too short for one frame
			// still yields one sample.
			if (frameCount < 1) {
				frameCount = 1;
			}
			float[] saveFloatValue = new float[frameCount];

			// set up arrays to hold values
			float interval = precision / frameRate; // interval is in
													// milliseconds

			// loop through and calculate values
			float tweenDiff = endValue - startValue;
			// This can differ from duration after rounding: 510 ms at 30 fps gives 15 frames and a
			// 500 ms curve.
			float frameDuration = frameCount * interval;
			// Sample i-1 is taken at i intervals, so there is no sample at time 0.
			for (int i = 1; i < frameCount; i++) {
				if ((this.easeType & 1) != 0) {
					saveFloatValue[i - 1] = easing.easeIn(i * interval,
					        startValue, tweenDiff, frameDuration);
				} else if ((this.easeType & 2) != 0) {
					saveFloatValue[i - 1] = easing.easeOut(i * interval,
					        startValue, tweenDiff, frameDuration);
				} else if ((this.easeType & 4) != 0) {
					saveFloatValue[i - 1] = easing.easeInOut(i * interval,
					        startValue, tweenDiff, frameDuration);
				} else {
					saveFloatValue[i - 1] = endValue;
				}
			}

			// the last frame always holds the end value
			saveFloatValue[frameCount - 1] = endValue;

			return saveFloatValue;
		}
		return null;
	}

	public boolean isFinished() {
		return finished;
	}

	// picks the easing equation from the flags in the easeType field
	protected TweenBase createEase(int easeType) {
		// Reads the easeType field, not the parameter; both callers set the field first. The
		// lowest flag set wins.
		if ((this.easeType & 0x10) != 0) {
			return new Back();
		} else if ((this.easeType & 0x20) != 0) {
			return new Bounce();
		} else if ((this.easeType & 0x40) != 0) {
			return new Circ();
		} else if ((this.easeType & 0x80) != 0) {
			return new Elastic();
		} else if ((this.easeType & 0x100) != 0) {
			return new Expo();
		} else if ((this.easeType & 0x200) != 0) {
			return new Linear();
		} else if ((this.easeType & 0x400) != 0) {
			return new Quint();
		} else if ((this.easeType & 0x800) != 0) {
			return new Quart();
		} else if ((this.easeType & 0x1000) != 0) {
			return new Cubic();
		} else if ((this.easeType & 0x2000) != 0) {
			return new Quad();
		} else if ((this.easeType & 0x4000) != 0) {
			return new Strong();
		} else if ((this.easeType & 0x8000) != 0) {
			return new Sine();
		}
		return null;
	}

	static class TickListener implements TimerEventListener {
		TweenLite.Callback callback;
		float[] samples;

		/**
		 * The tick count is 1-based and must stay within samples.length.
		 */
		@Override
		public void onTick(int tickCount) {
			if (callback != null) {
				callback.onUpdate(samples[tickCount - 1], tickCount,
						samples.length);
			}
		}
	}
}
