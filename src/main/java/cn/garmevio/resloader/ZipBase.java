/*
 * Public class with no fields or methods.
 */
package cn.garmevio.resloader;

public class ZipBase
{
}
