package cn.garmevio.constant;

/**
 * description 文件路径常量
 */

public interface DirectoryConstant {
}
