package cn.garmevio.apiManage;

/**
 * 相片数据回调
 */
public interface AlbumDataCallBack<T>
{

    void onStart();

    /**
     * 请求成功
     * @param response
     */
    void onSuccess(T response);

    /**
     * There is no failure method, so onFinish is where cleanup belongs.
     */
    void onFinish();
}
