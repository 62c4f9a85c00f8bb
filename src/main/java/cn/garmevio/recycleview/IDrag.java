/*
 * Deprecated, empty package-private marker interface.
 */
package cn.garmevio.recycleview;

@Deprecated
interface IDrag
{

}
