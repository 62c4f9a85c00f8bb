package cn.garmevio.http.okhttpdownload.core.listener;

/**
 * Told when a download sample has finished, so the queue can start the next one.
 */
public interface DownLoaderNextTaskListener {
    void onNextTask();
}
