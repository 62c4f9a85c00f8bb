/*
 * Generic marker interface for the holder types; it declares no methods.
 */
package cn.garmevio.holder;

public interface IHolder<T> {
}
