package cn.garmevio.transitions;

/**
 * Cubic easing: the value follows the third power of elapsed time.
 */
public class Cubic implements TweenBase {
	@Override
	public float easeIn(float t, float b, float c, float d) {
		return c * (t /= d) * t * t + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return c * ((t = t / d - 1) * t * t + 1) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if ((t /= d / 2) < 1)
			return c / 2 * t * t * t + b;
		return c / 2 * ((t -= 2) * t * t + 2) + b;
	}
}
