/*
 * Implements Downloader by owning one DownLoaderEngine and building DownLoaderTask objects bound
 * to it. createTask calls the listener's onStart on the calling thread right after the task is
 * constructed, and then submits the task to the engine's pool when autoStart is true. Otherwise
 * the caller can submit it later through execute.
 */
package cn.garmevio.http.okhttpdownload.core;

import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;

public class DownLoaderOperation implements Downloader {
    private final String tag = DownLoaderOperation.class.getSimpleName();


    // 执行task的容器
    private DownLoaderEngine engine;

    public DownLoaderOperation(){
        engine = new DownLoaderEngine();
    }

    @Override
    public DownLoaderEngine getEngine() {
        return engine;
    }

    /**
     * 创建下载任务 autoStart为true时将任务加入到线程池中
     * @param info
     * @return 返回创建的任务。如果任务的info ==null 返回null
     */
    @Override
    public DownLoaderTask createTask(DownloadingInfo info , boolean autoStart,DownloaderLoadingListener loadingListener){
        // A null info returns null with no listener call and nothing submitted.
        if(info != null){
            DownLoaderTask task = new DownLoaderTask(engine, info, loadingListener);
            //当任务创建完之后回调
            if(loadingListener!= null){
                // This onStart runs synchronously on the thread that called createTask, before the
                // task runs.
                loadingListener.onStart(info);
            }
            // 需要自动启动时执行任务
            if(autoStart){
                execute(task);
            }
            return task ;
        }else{
            return null ;
        }
    }


    public void execute(DownLoaderTask task){
        // 加入任务到线程池
        if(engine != null){
            // The engine check guards the submit, so a missing engine leaves the task unsubmitted
            // with no error.
            engine.execute(task);
        }
    }
}
