/*
 * Holds one process-wide DaoSession. init opens or creates the app database through DaoMaster's
 * development helper and starts a session, and getDaoSession returns it; the session is null until
 * init has run.
 */
package cn.garmevio.dblib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.dao.DaoMaster;
import cn.garmevio.dao.DaoSession;

public class DblibUtils {
    private static DaoSession daoSession = null;

    public static void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "janeplus-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
