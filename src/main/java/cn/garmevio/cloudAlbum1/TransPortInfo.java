/*
 * Describes one picture in the transfer queue: album name and folder id, file and source paths,
 * size, progress, state, and a selection flag used in edit mode. One progress listener can be
 * attached. Whoever changes the progress must call notifyProgress afterwards, or the listener
 * never hears of it.
 */
package cn.garmevio.cloudAlbum1;

/**
 * 描述: 上传,下载传输图片的实体类
 *
 */

public class TransPortInfo {
    private String albumName;  // 相册名称
    private String filePath;   // 文件路径
    private String folderId;   // 相册文件夹 id
    private long size;         // 文件大小
    private String sourcePath;
    private int progress;
    private int actId;
    /**
     * State is -1 until setState is called.
     */
    private int state = -1;

    // 选中状态
    private boolean selected = false;

    /**
     * Only one listener is held. The adapter re-attaches it each time the item's row is bound.
     */
    private OnProgressListener listener;

    public interface OnProgressListener {
        void onProgress(TransPortInfo t);
    }

    /**
     * Each call replaces the previous listener, and passing null stops notifications.
     */
    public void setListener(OnProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Sends no progress value itself; the listener reads it back through getProgress, so
     * setProgress must come first.
     */
    public void notifyProgress() {
        if (listener != null) {
            listener.onProgress(this);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }


    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
