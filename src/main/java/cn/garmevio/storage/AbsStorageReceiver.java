/*
 * Receives the storage service's broadcasts and sends each one to a CloudListener method, chosen
 * by its "type" extra. Each upload code is paired with a download code, both reaching the same
 * method, and the type is passed on so the listener can tell them apart.
 */
package cn.garmevio.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AbsStorageReceiver extends BroadcastReceiver implements CloudListener{
    @Override
    public void onReceive(Context context, Intent intent) {
        // If "type" is missing it reads as 0, which matches no case and is ignored.
        int type = intent.getIntExtra("type", 0);
        switch (type){
            // 上传进度 / 下载进度
            case 512:
            // 512 is sent for upload progress and 131072 for download progress; progress is a
            // percentage.
            case 131072:
                onProgress(type, intent.getIntExtra("acid", 0), intent.getIntExtra("id", 0), intent.getIntExtra("progress", 0));
                break;
            // 上传完成 / 下载完成
            case 1024:
            // Download completions (262144) carry folderId 0, and upload completions (1024) carry
            // the task's folder id.
            case 262144:
                onCompleted(type, intent.getIntExtra("acid", 0), intent.getStringExtra("userId"), intent.getStringExtra("path"), intent.getStringExtra("url"), intent.getIntExtra("id", 0), intent.getIntExtra("folderId", 0));
                break;
            // 上传更新
            case 1:
                // Type 1 is sent when an upload is retried; its "url" extra holds the retry text.
                onTaskUpdate(type, intent.getIntExtra("acid", 0), intent.getStringExtra("userId"), intent.getStringExtra("path"), intent.getStringExtra("url"), intent.getIntExtra("id", 0), intent.getIntExtra("folderId", 0));
                break;
            // 上传失败 / 下载失败
            case 2048:
            // For failures, "url" holds the error message on uploads and the source URL on
            // downloads; "path" is null on downloads.
            case 524288:
                onFailed(type, intent.getIntExtra("acid", 0), intent.getStringExtra("userId"), intent.getStringExtra("path"), intent.getStringExtra("url"), intent.getIntExtra("id", 0));
                break;
            // 参数无效
            case 4096:
            // Sent when a task's arrays or userId fail validation.
            case 1048576:
                onInvalid(type, intent.getIntExtra("acid", 0), intent.getStringExtra("userId"));
                break;
            default:
                break;
        }


    }
}
