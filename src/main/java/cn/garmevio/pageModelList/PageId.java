/*
 * Declares an empty class with no fields or methods at all.
 */
package cn.garmevio.pageModelList;

public class PageId {
}
