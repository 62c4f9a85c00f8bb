/*
 * Quintic easing: the value follows the fifth power of elapsed time, from b at t = 0 to b + c at t
 * = d.
 */
package cn.garmevio.transitions;

public class Quint implements TweenBase {
	@Override
	public float easeIn(float t, float b, float c, float d) {
		return c * (t /= d) * t * t * t * t + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return c * ((t = t / d - 1) * t * t * t * t + 1) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		// t is counted in half-durations, so below 1 is the first half; e.g. d = 2, t = 1.5 takes
		// the second branch with t = -0.5.
		if ((t /= d / 2) < 1)
			return c / 2 * t * t * t * t * t + b;
		return c / 2 * ((t -= 2) * t * t * t * t + 2) + b;
	}
}
