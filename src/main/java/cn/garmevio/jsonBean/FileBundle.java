/*
 * Plain holder pairing a file path with an integer copy mode code.
 */
package cn.garmevio.jsonBean;

public class FileBundle
{
    /**
     * 文件路径
     */
    public String filePath;

    /**
     * 复制方式
     */
    public int copyType;
}
