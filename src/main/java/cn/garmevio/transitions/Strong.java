/*
 * Quintic easing: each method turns progress t/d into a fifth-power curve, so the value runs from
 * b at t=0 to b+c at t=d.
 */
package cn.garmevio.transitions;

public class Strong implements TweenBase{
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
		if ((t = (float) (t / (d * 0.5))) < 1)
			return c / 2 * t * t * t * t * t + b;
		return c / 2 * ((t -= 2) * t * t * t * t + 2) + b;
	}
}
