/*
 * Open helper whose onUpgrade steps through each version from oldVersion to newVersion but
 * executes no statements at any step.
 */
package cn.garmevio.dbUpdate;

import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.dao.DaoMaster;

public class UpgradeHelper extends DaoMaster.OpenHelper {

    protected UpgradeHelper() { super(null, null, null); }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 逐版本升级，目前没有需要执行的升级步骤
        for (int i = oldVersion; i < newVersion; i++) {
        }
    }

}
