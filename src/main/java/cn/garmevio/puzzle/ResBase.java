/*
 * An abstract holder of public, mutable resource settings, with defaults such as index -1 and
 * maxLines 3; each subclass decides through isValid whether its values are usable.
 */
package cn.garmevio.puzzle;

public abstract class ResBase
{
	public int resId;
	public int index = -1;
	public int maxLines = 3;
	public int startX = 0;
	public int startY = 0;
	public int padding = 0;
	public String label = "";
	public boolean selected = false;
	public int order = 0;
	public boolean locked = false;
	public int level = 0;
	public Object data;
	abstract public boolean isValid();
}
