/*
 * Holds the execution state that download tasks share: a thread pool whose core size equals the
 * processor count, a pause flag with a monitor that tasks wait on, and a table of locks keyed by
 * URL. DownLoaderOperation submits tasks through execute. Each DownLoaderTask reads the pause flag
 * and its monitor through the package-private getters before it starts work.
 */
package cn.garmevio.http.okhttpdownload.core;

import cn.garmevio.http.okhttpdownload.deque.QueueType;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class DownLoaderEngine {

    private static final int cpuCount =  Runtime.getRuntime().availableProcessors() ;
    private static final int corePoolSize = cpuCount;
    private Executor executor;

    // 用于任务的暂停状态 暂停 停止
    private final AtomicBoolean paused = new AtomicBoolean(false);
    //用于任务继续执行状态
    private final Object pauseLock = new Object();

    // 相同URL的任务锁
    private final Map<String, ReentrantLock> urlLocks = new WeakHashMap<String, ReentrantLock>();

    public DownLoaderEngine() {
        // The core size is cpuCount, and QueueType.LIFO is passed, so the factory builds the pool
        // over a last-in-first-out queue type.
        this.executor = DefaultDownConfigurationFactory.createExecutor(corePoolSize, Integer.MAX_VALUE,
                3, QueueType.LIFO);
    }


    /** Submits task to execution pool */
    void execute(DownLoaderTask task) {
        executor.execute(task);

    }

    /**
     * The same AtomicBoolean instance is returned each time, so every task sees one shared pause
     * flag.
     */
    AtomicBoolean getPaused() {
        return paused;
    }

    Object getPauseLock() {
        return pauseLock;
    }

    /** Returns lock for incoming URL */
    public ReentrantLock getUrlLock(String url) {
        // The lock for a URL is created on first request and reused afterwards. Because the keys
        // are held by a WeakHashMap, an entry can disappear once its URL string is no longer
        // referenced, and the next call then creates a new lock.
        ReentrantLock lock = urlLocks.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            urlLocks.put(url, lock);
        }
        return lock;
    }

}
