package cn.garmevio.transitions;

/**
 * An easing curve. t and d must share one unit; t running from 0 to d moves the result from b to b
 * + c. TweenLite passes milliseconds.
 */
public interface TweenBase {

	/**
	 * Easing equation function for easing in.
	 * 
	 * @param t
	 *            : Current time.
	 * @param b
	 *            : Starting value.
	 * @param c
	 *            : Change needed in value.
	 * @param d
	 *            : Expected easing duration.
	 * @return The eased value.
	 */

	float easeIn(float t, float b, float c, float d);

	/**
	 * Easing equation function for easing out.
	 * 
	 * @param t
	 *            : Current time.
	 * @param b
	 *            : Starting value.
	 * @param c
	 *            : Change needed in value.
	 * @param d
	 *            : Expected easing duration.
	 * @return The eased value.
	 */

	float easeOut(float t, float b, float c, float d);

	/**
	 * Easing equation function for easing in/out.
	 * 
	 * @param t
	 *            : Current time.
	 * @param b
	 *            : Starting value.
	 * @param c
	 *            : Change needed in value.
	 * @param d
	 *            : Expected easing duration.
	 * @return The eased value.
	 */

	float easeInOut(float t, float b, float c, float d);

}
