/*
 * Holds a text and an x, y, width, height box whose numbers start at zero.
 */
package cn.garmevio.h5Data;

public class clickBean {
	public String text;
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
}
