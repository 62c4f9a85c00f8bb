/*
 * Holds a Callback for T results; ResultRunnable hands its stored result to whatever callback the
 * holder holds when it runs, and does nothing if none is held.
 */
package cn.garmevio.holder;

public class MsgHolder<T> extends ObjHolder<IMessageHolder.Callback<T>> implements IMessageHolder<T,IMessageHolder.Callback<T>>{

	static class ResultRunnable implements Runnable {
		Object result;
		MsgHolder holder;

		@Override
		public void run() {
			IMessageHolder.Callback callback = (IMessageHolder.Callback) holder.getValue();
			if (callback != null) {
				callback.onResult(result);
			}
		}
	}
}
