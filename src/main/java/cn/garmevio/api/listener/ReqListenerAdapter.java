package cn.garmevio.api.listener;

import cn.garmevio.api.BaseRespInfo;

/**
 * 请求回调的抽象基类
 */
public abstract class ReqListenerAdapter<T extends BaseRespInfo> implements ReqListener<T> {
}
