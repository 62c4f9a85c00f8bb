package cn.garmevio.pageModelList;

/**
 * 调试开关配置类
 */
public class DegbugConfig {

    /**
     * 调试开关
     * debug 调试信息开关
     */
    public static boolean debugEnabled = true;

}
