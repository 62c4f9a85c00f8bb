/*
 * Keeps cloud album transfer records in the SQLite table ca_table of the CA_TRANSPORT database.
 * insertTransPortInfos writes a batch tagged with the logged-in uid. queryTransPorts reads every
 * row, returns the current user's records, then deletes each row it read through deleteByActId, so
 * a stored batch is handed out once. Each method opens the writable database and closes it after
 * its work.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.config.Configure;

import java.util.ArrayList;
import java.util.List;

public class CASqlHelper extends SQLiteOpenHelper {
    public static CASqlHelper instance;

    /**
     * The first call's context is kept; later calls ignore their argument.
     */
    public static CASqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CASqlHelper(context, "CA_TRANSPORT", null, 1);
        }
        return instance;
    }

    private CASqlHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // Some column names differ from the TransPortInfo fields: name holds getFilePath(), path
            // holds getSourcePath(), type holds getState() and folderName holds getAlbumName().
            db.execSQL("CREATE TABLE IF NOT EXISTS ca_table(" +
                    "_uid TEXT NOT NULL," +
                    "type INT," +
                    "actId VARCHAR," +
                    "path TEXT NOT NULL," +
                    "name TEXT NOT NULL," +
                    "size TEXT NOT NULL," +
                    "folderId INT," +
                    "folderName VARCHAR)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 插入传输信息
     */
    public boolean insertTransPortInfos(List<TransPortInfo> transPortInfos) {
        boolean ret = false;
        SQLiteDatabase db = getWritableDatabase();
        // Returns false without writing when the list is null or empty or the integrity check
        // fails; otherwise all rows go in one transaction.
        if (db != null && db.isDatabaseIntegrityOk() && transPortInfos != null
                && transPortInfos.size() > 0) {
            db.beginTransaction();
            for (int i = 0; i < transPortInfos.size(); i++) {
                TransPortInfo transPortInfo = transPortInfos.get(i);
                ContentValues caValues = new ContentValues();
                // Every row is tagged with the uid logged in now, which queryTransPorts later
                // compares against.
                caValues.put("_uid", Configure.getPocoUid());
                caValues.put("type", transPortInfo.getState());
                // actId is stored as text, so 57 becomes "57"; deleteByActId matches that text,
                // and queryTransPorts parses it back with Integer.valueOf.
                caValues.put("actId", transPortInfo.getActId() + "");
                caValues.put("path", transPortInfo.getSourcePath());
                caValues.put("name", transPortInfo.getFilePath());
                caValues.put("size", transPortInfo.getSize());
                caValues.put("folderId", transPortInfo.getFolderId());
                caValues.put("folderName", transPortInfo.getAlbumName());
                db.insert("ca_table", null, caValues);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            // The database is closed after each batch; the next getWritableDatabase call reopens
            // it.
            db.close();
            ret = true;
            Log.d("CASqlHelper", "insert CATransPorts Success!");
        }
        return ret;
    }

    public boolean deleteByActId(int actId) {
        boolean ret = false;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isDatabaseIntegrityOk()) {
            ret = true;
            db.beginTransaction();
            // Removes every row with that actId, whatever its uid; ret is true even when no row
            // matches.
            db.delete("ca_table", "actId=?", new String[]{actId + ""});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            Log.d("CASqlHelper", "delete CATransPorts Success!");
        }
        return ret;
    }

    public List<TransPortInfo> queryTransPorts(String id) {
        List<TransPortInfo> transPortInfos = null;
        List<TransPortInfo> otherUserTransPortInfos = null;
        SQLiteDatabase db = getWritableDatabase();
        // A null or empty id returns null without reading the table.
        if (db != null && db.isDatabaseIntegrityOk() && id != null && !TextUtils.isEmpty(id)) {
            db.beginTransaction();
            Cursor cursor = db.query("ca_table", null, null, null, null, null, null);
            if (cursor != null) {
                // On an empty table moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                transPortInfos = new ArrayList<TransPortInfo>();
                otherUserTransPortInfos = new ArrayList<TransPortInfo>();
                int _uid_index = cursor.getColumnIndex("_uid");
                int _type_index = cursor.getColumnIndex("type");
                int _actId_index = cursor.getColumnIndex("actId");
                int _path_index = cursor.getColumnIndex("path");
                int _name_index = cursor.getColumnIndex("name");
                int _size_index = cursor.getColumnIndex("size");
                int _folderId_index = cursor.getColumnIndex("folderId");
                int _folderName_index = cursor.getColumnIndex("folderName");
                while (!cursor.isAfterLast()) {
                    TransPortInfo transPortInfo = new TransPortInfo();
                    transPortInfo.setState(cursor.getInt(_type_index));
                    // Stored text is parsed back to numbers; a non-numeric actId or size throws
                    // NumberFormatException.
                    transPortInfo.setActId(Integer.valueOf(cursor.getString(_actId_index)));
                    transPortInfo.setSourcePath(cursor.getString(_path_index));
                    transPortInfo.setFilePath(cursor.getString(_name_index));
                    transPortInfo.setSize(Long.valueOf(cursor.getString(_size_index)));
                    transPortInfo.setFolderId(cursor.getString(_folderId_index));
                    transPortInfo.setAlbumName(cursor.getString(_folderName_index));
                    // _uid is declared NOT NULL, so this gets text for every row.
                    String uid = cursor.getString(_uid_index);
                    if (uid.equals(Configure.getPocoUid())) {//添加当前登录用户
                        transPortInfos.add(transPortInfo);
                    } else {//删除其他非当前登陆用户
                        otherUserTransPortInfos.add(transPortInfo);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                db.endTransaction();
                db.close();
            }
        }
        // Every row that was read is then removed by actId, for the current user and for others
        // alike, each delete in its own transaction. A second call with nothing inserted in
        // between returns an empty list.
        if (transPortInfos != null && transPortInfos.size() > 0) {
            for (int i = 0; i < transPortInfos.size(); i++) {
                deleteByActId(transPortInfos.get(i).getActId());
            }
        }
        if (otherUserTransPortInfos != null && otherUserTransPortInfos.size() > 0) {
            for (int i = 0; i < otherUserTransPortInfos.size(); i++) {
                deleteByActId(otherUserTransPortInfos.get(i).getActId());
            }
        }
        return transPortInfos;
    }
}
