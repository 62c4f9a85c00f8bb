/*
 * Runs cloud album transfers one at a time on its own thread. The caller sets the list and an
 * operation type before start. run takes the list's first entry and starts an upload for 32770 or
 * a download for 36866 through StorageService. It then posts that entry to TransPortManager on the
 * handler's thread and waits on its own monitor until resumeThread wakes it for the next pass.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudStorage.StorageService;
import cn.garmevio.config.ConfigIni;
import cn.garmevio.config.Configure;

import java.util.List;

public class CATransThread extends Thread{
    private Context context;
    private Handler handler;
    //待上传或下载的图片集合
    private List<TransPortInfo> transPortInfos;
    //操作类型
    private int operationType;

    public CATransThread(Context context,Handler handler) {
        this.context = context;
        this.handler = handler;
        Log.d("TransPortManager","创建新线程");
    }

    public void setTransPortInfos(List<TransPortInfo> transPortInfos) {
        this.transPortInfos = transPortInfos;
    }

    public List<TransPortInfo> getTransPortInfos() {
        return transPortInfos;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    /**
     * Called from run, so the worker itself waits on this thread object until resumeThread calls
     * notifyAll; an interrupt only prints its trace and the loop goes on.
     */
    public void pauseThread() {
        if (this != null && this.isAlive()) {
            try {
                synchronized(this){
                    this.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void resumeThread(){
        if(this != null){
            synchronized(this){
                this.notifyAll();
            }
        }
    }

    @Override
    public void run() {
        // run removes nothing from the list, so the loop ends only after the list's owner empties
        // it while the thread waits. A null list throws here.
        while(0 < transPortInfos.size()){
            final TransPortInfo info = transPortInfos.get(0);
            //判断当前操作类型
            if(operationType == 32770){
                //上传图片
                StorageService.uploadAlbum(context, info.getActId(), new
                        String[]{info.getSourcePath()},  // 添加文件的绝对路径
                        new int[]{(int) System.currentTimeMillis()},
                        Configure.getPocoUid(),
                        Configure.getPocoAccessToken(), true,
                        info.getFolderId(),
                        ConfigIni.environment);
                //更新上传的信息
                if(handler != null){
                    // The handler carries the assignment to its own thread, so the static field is
                    // written there rather than on this worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TransPortManager.uploadingInfo = info;
                        }
                    });
                }
            }else if(operationType == 36866){
                //下载图片
                StorageService.startDownload(context, info.getActId(),
                        new String[]{// 由url组成的数组
                                info.getSourcePath()
                        }, new int[]{(int) System.currentTimeMillis()}, ConfigIni.environment);
                //更新下载的信息
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TransPortManager.downloadingInfo = info;
                        }
                    });
                }
            }
            pauseThread();
        }
    }
}
