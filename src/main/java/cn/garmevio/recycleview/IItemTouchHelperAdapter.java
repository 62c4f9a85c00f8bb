/*
 * Empty package-private interface with no members.
 */
package cn.garmevio.recycleview;

interface IItemTouchHelperAdapter
{
}
