/*
 * Builds Fresco-style URIs from a file name and a numeric type, reports whether a new URI string
 * differs from the old one, and strips the leading slash from a Uri path.
 */
package cn.garmevio.httpService.fresco.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 构建Fresco所需的uri
 * file://
 * content://
 * asset://
 */
public class FrescoUtils {
    public static String buildUri(int type, String fileName) {
        return buildUriWithContext(null, type, fileName);
    }

    public static String buildUriWithContext(Context context, int type, String fileName) {
        String uri = fileName;
        if (fileName != null) {
            String host = "";
            if (context != null) {
                host = context.getPackageName();
            }
            String prefix = "";
            switch (type) {
                case 1:
                case 2:
                case 6:
                    prefix = "file://" + host + "/";
                    break;
                case 3:
                    prefix = "content://" + host + "/";
                    break;
                case 4:
                    prefix = "asset://" + host + "/";
                    break;
            }
            uri = prefix + fileName;
        }
        return uri;
    }

    /**
     * 判断uri是否修改
     * @param oldUri 原uri
     * @param newUri 判断的uri
     * @return true 已修改 false 未修改
     */
    public static boolean isValueChanged(String oldUri, String newUri) {
        // Only a non-empty newUri can count as a change: an empty newUri gives false even when
        // oldUri is set, and an empty oldUri with a non-empty newUri gives true.
        boolean changed = false;
        if (!TextUtils.isEmpty(newUri)) {
            if (TextUtils.isEmpty(oldUri)) {
                changed = true;
            } else if (!oldUri.equals(newUri)) {
                changed = true;
            }
        }
        return changed;
    }

    // 获取 uri 路径中的相对路径（去掉开头的 /）
    public static String getRelativePath(Uri uri) {
        // A null Uri or empty path yields ""; "/img/a.jpg" becomes "img/a.jpg", and a path without
        // a leading slash is returned as is.
        return (uri != null && !TextUtils.isEmpty(uri.getPath())) ? (uri.getPath().startsWith("/") ? uri.getPath().substring(1) : uri.getPath()) : "";
    }
}
