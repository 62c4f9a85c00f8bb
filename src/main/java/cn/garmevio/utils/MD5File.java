/*
 * Declares an empty class with no fields or methods.
 */
package cn.garmevio.utils;

public class MD5File
{
}
