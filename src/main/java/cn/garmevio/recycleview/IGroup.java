/*
 * Two no-argument hooks for the start and end of a group.
 */
package cn.garmevio.recycleview;

interface IGroup
{
	void onGroupStart();

	void onGroupEnd();

}
