package cn.garmevio.http.download;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Every hook has an empty body, so a subclass overrides only the events it needs.
 */
public abstract class MutilHttpCallBack
{
    /**
     * Stays -1 unless set, which is outside the range of HTTP status codes.
     */
    public int respondCode = -1;
    /**
     * 失败回调，并返回错误代码和错误信息
     * @param errorNo 错误代码
     * @param strMsg 错误信息
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {}

    /**
     * 服务器正确返回数据
     * @param t 服务器返回的数据
     */
    public void onSuccess(String t) {
    }
    /**
     * Drops the code and forwards to onSuccess(String), so subclasses that override only that form
     * still get the text.
     */
    public void onSuccess(int code,String t) {
        onSuccess(t);
    }
    /**
     * 返回下载的文件
     * @param file
     */
    public void onSuccess(File file) {
    }

    /**
     * http 服务异常
     * @param statusCode
     * @param errMsg
     */
    public void onFailure(String errMsg,int statusCode,int realCode) {
    }

    /**
     * 回调当前下载进度
     * @param bytesWritten 已下载的数据
     * @param totalSize 服务器端数据的总和
     */
    public void onLoading(long bytesWritten,long totalSize) {}

    public void onPreStart() {}
    public void onFinish() {}
    public void onHttpConnection(HttpURLConnection conn) {}
}
