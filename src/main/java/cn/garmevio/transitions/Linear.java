package cn.garmevio.transitions;

/**
 * Linear easing: the value moves at a constant rate.
 */
public class Linear implements TweenBase {
	@Override
	public float easeIn(float t, float b, float c, float d) {
		return c * t / d + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return c * t / d + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		return c * t / d + b;
	}
}
