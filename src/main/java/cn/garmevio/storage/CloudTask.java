package cn.garmevio.storage;

/**
 * Counts the items of one upload task down as each one completes or fails.
 */
public class CloudTask {
    private int remaining;

    public CloudTask(int count) {
        remaining = count;
    }

    public synchronized void countDown() {
        remaining--;
    }

    public synchronized boolean isAllDone() {
        return remaining <= 0;
    }
}
