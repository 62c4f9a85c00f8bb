/*
 * Plain data record for one photo folder, every field a string copied as-is from the server's JSON
 * by FolderInfos.parse, with any field whose key is absent left null. It is Serializable so that a
 * whole folder list can be written to disk and read back by FolderInfos.
 */
package cn.garmevio.storage2.entity;

import java.io.Serializable;

public class FolderInfo implements Serializable {
    /**
     * Changing this value makes readFromFile return null for files already written, because
     * deserializing them then fails.
     */
    private static final long serialVersionUID = 20160613L;

    public String mAddTime;// 文件夹创建时间
    public String mFolderId;// 文件夹ID
    public String mUserId;// 文件夹用户id
    public String mFolderName;// 文件夹名称
    public String mPhotoCount;// 文件夹内所包含的照片数目
    public String mCoverImgUrl;// 封面图片URL
    public String mSummary;// 文件夹说明
    public String mUpdateTime;// 更新时间
    public String mSize;
    public String mCatId;

    @Override
    public String toString() {
        return "FolderInfo{" +
                "mAddTime='" + mAddTime + '\'' +
                ", mFolderId='" + mFolderId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mFolderName='" + mFolderName + '\'' +
                ", mPhotoCount='" + mPhotoCount + '\'' +
                ", mCoverImgUrl='" + mCoverImgUrl + '\'' +
                ", mSummary='" + mSummary + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mSize='" + mSize + '\'' +
                ", mCatId='" + mCatId + '\'' +
                '}';
    }
}
