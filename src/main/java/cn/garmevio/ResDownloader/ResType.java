/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.garmevio.ResDownloader;

public class ResType
{
}
