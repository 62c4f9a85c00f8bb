/*
 * Empty implementation of the empty UrlConstant interface; it adds no members.
 */
package cn.garmevio.constant;

public class UrlConstantImpl implements UrlConstant {
}
