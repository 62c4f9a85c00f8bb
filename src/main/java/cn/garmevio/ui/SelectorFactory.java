/*
 * Declares an empty class with no fields or methods.
 */
package cn.garmevio.ui;

public class SelectorFactory {
}
