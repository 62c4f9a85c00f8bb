package cn.garmevio.holder;

/**
 * Delivers result to whatever callback the holder holds when it runs, and does nothing if none is
 * held.
 */
class MsgHolder$1 implements Runnable {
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
