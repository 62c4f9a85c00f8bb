/*
 * Plain holder for one PREVIEW_DIC row: a Long id and six String fields, read and written by
 * previewDicDao through the getters, setters and seven-argument constructor. Its clone gives a
 * shallow copy, which res_arr.clone uses to copy its linked previewDic.
 */
package cn.garmevio.dao;

/**
 * Implementing Cloneable lets Object.clone inside clone() copy the fields instead of throwing.
 */
public class previewDic implements Cloneable{

    private Long id;
    /**封面地址*/
    private String previewImage;
    /**封面说明*/
    private String previewTitle;
    /**封面描述*/
    private String previewDescriptions;
    /**封面收费状态*/
    private String previewLock;
    /**功能描述*/
    private String shareText;
    /**功能分享地址*/
    private String sharelink;

    public previewDic() {
    }

    public previewDic(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the order previewDicDao reads the columns in readEntity: id,
     * image, title, descriptions, lock, share text, share link.
     */
    public previewDic(Long id, String previewImage, String previewTitle, String previewDescriptions, String previewLock, String shareText, String sharelink) {
        this.id = id;
        this.previewImage = previewImage;
        this.previewTitle = previewTitle;
        this.previewDescriptions = previewDescriptions;
        this.previewLock = previewLock;
        this.shareText = shareText;
        this.sharelink = sharelink;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getPreviewTitle() {
        return previewTitle;
    }

    public void setPreviewTitle(String previewTitle) {
        this.previewTitle = previewTitle;
    }

    public String getPreviewDescriptions() {
        return previewDescriptions;
    }

    public void setPreviewDescriptions(String previewDescriptions) {
        this.previewDescriptions = previewDescriptions;
    }

    public String getPreviewLock() {
        return previewLock;
    }

    public void setPreviewLock(String previewLock) {
        this.previewLock = previewLock;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getSharelink() {
        return sharelink;
    }

    public void setSharelink(String sharelink) {
        this.sharelink = sharelink;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null' in quotes,
        // while id prints bare.
        return "previewDic{" +
                "id=" + id +
                ", previewImage='" + previewImage + '\'' +
                ", previewTitle='" + previewTitle + '\'' +
                ", previewDescriptions='" + previewDescriptions + '\'' +
                ", previewLock='" + previewLock + '\'' +
                ", shareText='" + shareText + '\'' +
                ", sharelink='" + sharelink + '\'' +
                '}';
    }

    @Override
    public Object clone() {
        // Object.clone copies every field by reference, so the copy shares the same id and String
        // objects. Since the class implements Cloneable, super.clone does not throw here; the
        // catch would otherwise print the trace and return null.
        previewDic previewDic = null;
        try {
            previewDic = (previewDic) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return previewDic;
    }
}
