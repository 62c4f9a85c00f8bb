/*
 * Each curve is an arc of the unit circle, x² + y² = 1, over time and value.
 */
package cn.garmevio.transitions;

/**
 * Circular easing: the value follows a quarter circle.
 */
public class Circ implements TweenBase {
	@Override
	public float easeIn(float t, float b, float c, float d) {
		// At t = d/2, 1 − √0.75 ≈ 0.134, so only 13% of c is covered halfway.
		return -c * ((float) Math.sqrt(1 - (t /= d) * t) - 1) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return c * (float) Math.sqrt(1 - (t = t / d - 1) * t) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if ((t /= d / 2) < 1)
			return -c / 2 * ((float) Math.sqrt(1 - t * t) - 1) + b;
		return c / 2 * ((float) Math.sqrt(1 - (t -= 2) * t) + 1) + b;
	}
}
