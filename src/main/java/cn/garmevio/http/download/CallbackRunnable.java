/*
 * Runnable that, when run, passes the task's id to callback.onSuccess; both fields must be set
 * first.
 */
package cn.garmevio.http.download;

import cn.garmevio.apiManage.utils.log.PLog;

class CallbackRunnable implements Runnable{
    MultiHttpCallBack callback;
    MutilDownLoadTask task;
    @Override
    public void run() {
        PLog.logVerbose("LOADING", "自己回调");
        callback.onSuccess(task.getTaskId());
    }
}
