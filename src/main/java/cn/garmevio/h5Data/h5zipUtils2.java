/*
 * Declares h5zipUtils2, a public class with no fields or methods.
 */
package cn.garmevio.h5Data;

public class h5zipUtils2 {
}
