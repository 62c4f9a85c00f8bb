/*
 * Declares the public class ChangeCharset, which has no fields or methods.
 */
package cn.garmevio.utils;

public class ChangeCharset {
}
