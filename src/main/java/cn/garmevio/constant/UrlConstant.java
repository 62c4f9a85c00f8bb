package cn.garmevio.constant;

/**
 * description 接口常量
 */

public interface UrlConstant {
}
