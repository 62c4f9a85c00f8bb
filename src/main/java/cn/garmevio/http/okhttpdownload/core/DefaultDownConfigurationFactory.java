/*
 * Makes the download ThreadPoolExecutor. With LIFO the deque makes the newest queued task run
 * first, and any other type uses a FIFO LinkedBlockingQueue. Threads are named downloader-1,
 * downloader-2 and so on, are non-daemon and run at threadPriority.
 */
package cn.garmevio.http.okhttpdownload.core;

import cn.garmevio.http.okhttpdownload.deque.LIFOLinkedBlockingDeque;
import cn.garmevio.http.okhttpdownload.deque.QueueType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the download engine's thread pool: queued tasks are taken oldest or newest first, and
 * the worker threads run at the given priority.
 */
public class DefaultDownConfigurationFactory {

    public static Executor createExecutor(int corePoolSize, int maxPoolSize, final int threadPriority, QueueType queueType) {
        BlockingQueue<Runnable> queue = queueType == QueueType.LIFO
                ? new LIFOLinkedBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();
        // One counter serves every thread this factory creates, so numbers keep rising over the
        // pool's life.
        final AtomicInteger count = new AtomicInteger(1);
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "downloader-" + count.getAndIncrement());
                t.setDaemon(false);
                t.setPriority(threadPriority);
                return t;
            }
        };
        // A keep-alive of 0 ms ends threads above corePoolSize as soon as they are idle.
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0L, TimeUnit.MILLISECONDS, queue, factory);
    }
}
