/*
 * All three return exactly b and b + c at the ends, and the phase shift s = p/4 makes the wave
 * meet those ends.
 */
package cn.garmevio.transitions;

/**
 * Elastic easing: a sine wave whose swing grows (in) or dies away (out) exponentially.
 */
public class Elastic implements TweenBase {
	@Override
	public float easeIn(float t, float b, float c, float d) {
		if (t == 0)
			return b;
		if ((t /= d) == 1)
			return b + c;
		// The period is 0.3d; at the last instant t − 1 = 0 gives sin(−π/2) = −1, so the result
		// reaches c + b.
		float p = d * 0.3f;
		float s = p / 4;
		return -(c * (float) Math.pow(2, 10 * (t -= 1)) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		if (t == 0)
			return b;
		if ((t /= d) == 1)
			return b + c;
		float p = d * 0.3f;
		float s = p / 4;
		return c * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if (t == 0)
			return b;
		if ((t /= d / 2) == 2)
			return b + c;
		// The in-out form uses a longer period, 0.45d, for its two half curves.
		float p = d * (0.3f * 1.5f);
		float s = p / 4;
		if (t < 1)
			return -0.5f * (c * (float) Math.pow(2, 10 * (t -= 1)) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
		return c * (float) Math.pow(2, -10 * (t -= 1)) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) * 0.5f + c + b;
	}
}
