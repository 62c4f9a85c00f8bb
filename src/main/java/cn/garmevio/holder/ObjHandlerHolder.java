/*
 * Android Handler also typed as an IHolder of T; it adds no members.
 */
package cn.garmevio.holder;

import android.os.Handler;

public class ObjHandlerHolder<T> extends Handler implements IHolder<T>{
}
