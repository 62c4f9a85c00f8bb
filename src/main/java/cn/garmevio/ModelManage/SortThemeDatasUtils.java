/*
 * Declares an empty public class holding no fields or methods.
 */
package cn.garmevio.ModelManage;

public class SortThemeDatasUtils
{

}
