/*
 * Parses the folder-list response into FolderInfo records and can save the result with Java
 * serialization. parse reads an envelope in which an outer code of 200 leads to a data object
 * carrying ret_code, ret_msg and ret_notice, and only ret_code 0 together with a ret_data array
 * fills mFolderInfos. writeToFile and readFromFile make a round trip through one file path, and
 * readFromFile yields null rather than throwing when that trip fails.
 */
package cn.garmevio.storage2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderInfos extends BaseResponseInfo implements Serializable {
    private static final long serialVersionUID = 20160613L;


    /**
     * Null unless parse saw ret_code 0 and a ret_data array; an empty array gives an empty list,
     * not null.
     */
    public List<FolderInfo> mFolderInfos;

    @Override
    public String toString() {
        // Each entry is wrapped in braces and followed by a comma, so two folders render as [{ ...
        // },{ ... },] with the trailing comma kept, and a null list renders as [].
        String s = "FolderInfos{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mFolderInfos={";
        s += "[";
        for(FolderInfo info : mFolderInfos != null ? mFolderInfos : new ArrayList<FolderInfo>()){
            s += "{ ";
            s += info.toString();
            s += " },";
        }
        s += "]}";
        return s;
    }

    /**
     * Returns null when the text isn't JSON or a required key (code, data, ret_code, ret_msg,
     * ret_notice) is missing or of the wrong type, because every Throwable is caught. A non-200
     * outer code gives an instance holding only that code: for example, 500 yields mCode 500 with
     * mMsg, mNotice and mFolderInfos all null.
     */
    public static FolderInfos parse(String json) {
        FolderInfos result = null;
        try {
            JSONObject root = new JSONObject(json);
            if (root.getInt("code") == 200) {
                JSONObject data = root.getJSONObject("data");
                result = new FolderInfos();
                // ret_code replaces the outer 200 in mCode, so callers see the inner status.
                result.mCode = data.getInt("ret_code");
                result.mMsg = data.getString("ret_msg");
                result.mNotice = data.getString("ret_notice");
                if (result.mCode == 0) {
                    if (data.has("ret_data")) {
                        JSONArray array = data.getJSONArray("ret_data");
                        List<FolderInfo> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            FolderInfo info = new FolderInfo();
                            // Each key is optional, so a folder without a name keeps mFolderName
                            // null and the parse goes on.
                            if (object.has("user_id")) {
                                info.mUserId = object.getString("user_id");
                            }
                            if (object.has("folder_id")) {
                                info.mFolderId = object.getString("folder_id");
                            }
                            if (object.has("name")) {
                                info.mFolderName = object.getString("name");
                            }
                            if (object.has("photo_count")) {
                                info.mPhotoCount = object.getString("photo_count");
                            }
                            if (object.has("cover_img_url")) {
                                info.mCoverImgUrl = object.getString("cover_img_url");
                            }
                            if (object.has("summary")) {
                                info.mSummary = object.getString("summary");
                            }
                            if (object.has("cat_id")) {
                                info.mCatId = object.getString("cat_id");
                            }
                            if (object.has("add_time")) {
                                info.mAddTime = object.getString("add_time");
                            }
                            if (object.has("update_time")) {
                                info.mUpdateTime = object.getString("update_time");
                            }
                            if (object.has("size")) {
                                info.mSize = object.getString("size");
                            }
                            list.add(info);
                        }
                        result.mFolderInfos = list;
                    }
                }
            } else {
                result = new FolderInfos();
                result.mCode = root.getInt("code");
            }
        } catch (Throwable e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /** The copy saved by writeToFile, or null when the file is missing or unreadable. */
    public static FolderInfos readFromFile(String path) {
        // A ClassCastException from a file holding another type is also caught below and yields
        // null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (FolderInfos) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void writeToFile(String path) {
        // Creates any missing parent directories before the stream opens. This step sits outside
        // the try, so the path must name a parent directory. Write errors inside the try are only
        // printed and never reported to the caller.
        new File(path).getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class FolderEntry {
    }
}
