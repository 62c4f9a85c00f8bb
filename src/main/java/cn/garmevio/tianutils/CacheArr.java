/*
 * Holds two generic lists, items and spare, for subclasses to use.
 */
package cn.garmevio.tianutils;

import java.util.ArrayList;

public abstract class CacheArr<T> {
    protected ArrayList<T> items = new ArrayList<T>();
    protected ArrayList<T> spare = new ArrayList<T>();
}
