/*
 * Sinusoidal easing: each method maps elapsed time t of duration d to a value that goes from b at
 * t = 0 to b + c at t = d.
 */
package cn.garmevio.transitions;

/**
 * Sinusoidal easing: the value follows a quarter sine wave.
 */
public class Sine implements TweenBase {
	@Override
	public float easeIn(float t, float b, float c, float d) {
		return -c * (float) Math.cos(t / d * (Math.PI / 2)) + c + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return c * (float) Math.sin(t / d * (Math.PI / 2)) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		return -c / 2 * ((float) Math.cos(Math.PI * t / d) - 1) + b;
	}
}
