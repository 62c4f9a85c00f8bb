/*
 * Pairs one grid entry's untyped payload with an integer id field.
 */
package cn.garmevio.pageModelList;

public class ThumbInfo {
	public Object data = null;
	public int uniqueId = 0;
}
