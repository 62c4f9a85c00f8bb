/*
 * Declares an empty nested Callback interface and no other members.
 */
package cn.garmevio.tianutils;

public class UndoRedoDataMgr
{
	public interface Callback
	{
	}
}
