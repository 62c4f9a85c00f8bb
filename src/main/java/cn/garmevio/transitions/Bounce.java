/*
 * easeOut joins four parabola arcs that each touch the end value; easeIn mirrors it in time.
 */
package cn.garmevio.transitions;

/**
 * Bounce easing: the value bounces against its end (out) or start (in) like a dropped ball.
 */
public class Bounce implements TweenBase {
	@Override
	public float easeIn(float t, float b, float c, float d) {
		return c - easeOut(d - t, 0, c, d) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		// At t/d = 1/2.75, 7.5625 × 0.1322 ≈ 1, so the first arc lands on b + c.
		if ((t /= d) < (1 / 2.75f))
			return c * (7.5625f * t * t) + b;
		else if (t < (2 / 2.75f))
			return c * (7.5625f * (t -= (1.5f / 2.75f)) * t + 0.75f) + b;
		else if (t < (2.5f / 2.75f))
			return c * (7.5625f * (t -= (2.25f / 2.75f)) * t + 0.9375f) + b;
		return c * (7.5625f * (t -= (2.625f / 2.75f)) * t + 0.984375f) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if (t < d / 2)
			return easeIn(t * 2, 0, c, d) * 0.5f + b;
		return easeOut(t * 2 - d, 0, c, d) * 0.5f + c * 0.5f + b;
	}
}
