/*
 * Single-method callback handing a request's typed result back.
 */
package cn.garmevio.apiManage;

/**
 * 网络请求统一回调接口
 */
public interface RequestCallback<T>
{
     void onResult(T result);
}
