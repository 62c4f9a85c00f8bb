/*
 * Marker interface for holders whose value is a Callback that receives a result of type T.
 */
package cn.garmevio.holder;

public interface IMessageHolder<T,T2 extends IMessageHolder.Callback<T>> extends IHolder<T2> {
    interface Callback<T> {
        void onResult(T t);
    }
}
