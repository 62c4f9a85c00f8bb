package cn.garmevio.holder;

/**
 * Concrete holder whose value is a result callback.
 */
public class MsgHolder<T> extends ObjHolder<IMessageHolder.Callback<T>> implements IMessageHolder<T,IMessageHolder.Callback<T>>{
}
