/*
 * Declares an empty public class with no fields or methods.
 */
package cn.garmevio.blogcore;

public class IdolInfos {
}
