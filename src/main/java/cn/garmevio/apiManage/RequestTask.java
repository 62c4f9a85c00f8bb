/*
 * Runnable base whose volatile flag lets another thread mark cancellation.
 */
package cn.garmevio.apiManage;

public abstract class RequestTask implements Runnable
{
    private volatile boolean cancelled = false;

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void cancel()
    {
        cancelled = true;
    }
}
