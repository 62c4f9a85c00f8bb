/*
 * Checks whether an app with a given package name is installed by asking the package manager for
 * its info.
 */
package cn.garmevio.apiManage.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class Utils {

    /**
     * 用包名检查app是否安装
     *
     * @return true安装，false没安装
     */
    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        boolean installed = false;
        if (ctx != null) {
            try {
                // getPackageInfo throws when the package is not found; the catch turns that into
                // false, as a null context does.
                PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
                if (pkgInfo != null) {
                    installed = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return installed;
    }
}
