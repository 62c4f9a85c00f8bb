package cn.garmevio.transitions;

/**
 * Back easing: the value first moves against the change (overshoot s = 1.70158), then towards it.
 */
public class Back implements TweenBase {
	@Override
	public float easeIn(float t, float b, float c, float d) {
		float s = 1.70158f;
		return c * (t /= d) * t * ((s + 1) * t - s) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		float s = 1.70158f;
		return c * ((t = t / d - 1) * t * ((s + 1) * t + s) + 1) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		float s = 1.70158f * 1.525f;
		if ((t /= d / 2) < 1)
			return c / 2 * (t * t * ((s + 1) * t - s)) + b;
		return c / 2 * ((t -= 2) * t * ((s + 1) * t + s) + 2) + b;
	}
}
