/*
 * An upload entry whose id comes from a static counter: the first is 1000, then 1001, and so on.
 */
package cn.garmevio.cloudStorage;

public class UploadInfo {
    public int uploadId; //uploadId是唯一标识
    public String localPath; //本地路径
    public String remotePath; //远程路径

    private static int nextId = 1000;

    public UploadInfo()
    {
        uploadId = nextId++;
    }
}
