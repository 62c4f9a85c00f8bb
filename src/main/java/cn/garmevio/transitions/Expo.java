/*
 * Each curve is a power of two whose exponent is ten times the elapsed fraction.
 */
package cn.garmevio.transitions;

/**
 * Exponential easing: the value doubles every tenth of the duration.
 */
public class Expo implements TweenBase {
	@Override
	public float easeIn(float t, float b, float c, float d) {
		// Since 2^−10 ≈ 0.001 is not zero, the t == 0 guard returns exactly b; the t == d guard of
		// easeOut does the same for b + c.
		return (t == 0) ? b : c * (float) Math.pow(2, 10 * (t / d - 1)) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return (t == d) ? b + c : c * (-(float) Math.pow(2, -10 * t / d) + 1) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if (t == 0)
			return b;
		if (t == d)
			return b + c;
		if ((t /= d / 2) < 1)
			return c / 2 * (float) Math.pow(2, 10 * (t - 1)) + b;
		return c / 2 * (-(float) Math.pow(2, -10 * --t) + 2) + b;
	}
}
