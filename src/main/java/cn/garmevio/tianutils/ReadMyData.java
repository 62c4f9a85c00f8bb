/*
 * Holds protected int fields defaulting to -1 or 0, with no methods.
 */
package cn.garmevio.tianutils;

public class ReadMyData
{
    protected int index = -1;
    protected int length = -1;
    protected int count = 0;
    protected int type = -1;
    protected int flags = 0;
}
