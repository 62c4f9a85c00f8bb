/*
 * Stores analytics data in a local SQLite database named "jane_count", with two tables:
 * event_table holds an event id and a time in seconds, and off_package holds parameter strings
 * keyed by a random UUID. Each insert, delete, clear and query gets the writable database, works
 * inside a transaction and then closes the database. TongJiII calls the query and clear methods
 * while holding TongJi.lock, so one caller cannot close the database while another is using it.
 */
package cn.garmevio.statisticsII;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TJSqlHelper extends SQLiteOpenHelper{


    private Context context;
    /**
     * Shared helper created on the first getInstance call; later calls reuse it and ignore their
     * context.
     */
    public static TJSqlHelper instance;


    /**
     * The database name and version 1 are fixed here, so every caller shares one database file.
     */
    public static TJSqlHelper getInstance(Context context){
        if(instance == null){
            instance = new TJSqlHelper(context, "jane_count", null, 1);
        }

        return instance;
    }


    private TJSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("TJSqlHelper", "onCreate");
        if (db != null) {
            // Both tables are created with IF NOT EXISTS, so running these statements again does
            // nothing when the tables already exist.
            db.execSQL("CREATE TABLE IF NOT EXISTS event_table(event TEXT NOT NULL,time TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS off_package(_id INT,params_string TEXT NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("TJSqlHelper", "onUpgrade, oldVersion =" + oldVersion + "newVersion = " + newVersion);
        // Runs only when the stored version is lower than the requested one.
        if (oldVersion < newVersion) {
            upgradeTables(db);
        }
    }

    private void upgradeTables(SQLiteDatabase db) {
        // Deletes a separate database file, "jane_count2", then makes sure both tables exist in
        // the current database; rows already in those tables are kept.
        context.deleteDatabase("jane_count2");
        if (db != null ) {
            db.execSQL("CREATE TABLE IF NOT EXISTS event_table(event TEXT NOT NULL,time TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS off_package(_id INT,params_string TEXT NOT NULL)");
        }
        Log.d("TJSqlHelper", "onUpgrade success");
    }

    public void insertEvent(String eventId) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            ContentValues initialvalues = new ContentValues();
            initialvalues.put("event", eventId);
            // Stores whole seconds, e.g. 1700000000123 ms becomes 1700000000, in a TEXT column.
            initialvalues.put("time", System.currentTimeMillis() / 1000);
            db.insert("event_table", null, initialvalues);
            db.setTransactionSuccessful();
            db.endTransaction();
            // Closing after each write means the next call reopens the database through
            // getWritableDatabase.
            db.close();

            Log.d("TongJiII", "insertEventId success");
        }
    }

    public void insertOffPackage(String params) {
        // A null params string is dropped because params_string is NOT NULL.
        if (params == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            ContentValues initialvalues = new ContentValues();
            initialvalues.put("params_string", params);
            // The id is a new random UUID string; deleteOffPackage needs this string to remove the
            // row.
            initialvalues.put("_id",String.valueOf(UUID.randomUUID()));
            db.insert("off_package", null, initialvalues);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    public void deleteOffPackage(String id) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            // Removes every row whose _id equals the given string; an unknown id removes nothing.
            db.delete("off_package", "_id=?", new String[]{id});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Empties event_table; TongJiII calls this right after queryEvents, while still holding
     * TongJi.lock.
     */
    public void clearEvents() {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            db.delete("event_table", null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns one map per row, with keys "_id" and "params_string"; returns null if the database
     * or cursor is null, and an empty list when the table is empty.
     */
    public List<Map<String, String>> queryOffPackage() {
        SQLiteDatabase db = getWritableDatabase();
        List<Map<String, String>> results = null;
        if (db != null) {
            db.beginTransaction();

            Cursor cursor = db.query("off_package", null, null, null, null, null, null);
            if(cursor != null) {
                // On an empty table moveToFirst leaves the cursor after the last row, so the loop
                // below does not run.
                cursor.moveToFirst();
                results = new ArrayList<>();
                int column_params = cursor.getColumnIndex("params_string");
                int column__id = cursor.getColumnIndex("_id");
                while(!cursor.isAfterLast()) {
                    Map<String, String> map = new HashMap<>();

                    String _id = cursor.getString(column__id);
                    String params = cursor.getString(column_params);
                    map.put("_id", _id);
                    map.put("params_string", params);
                    results.add(map);

                    cursor.moveToNext();
                }
                cursor.close();
                // The transaction ends without setTransactionSuccessful; only a read happened, so
                // nothing is lost.
                db.endTransaction();
                db.close();
            }

        }
        return results;
    }

    /**
     * Joins every event as "event-time", separated by commas; e.g. rows ("a", 100) and ("b", 200)
     * give "a-100,b-200". An empty table gives "".
     */
    public String queryEvents() {
        SQLiteDatabase db = getWritableDatabase();
        String results = "";
        if (db != null) {
            db.beginTransaction();

            Cursor cursor = db.query("event_table", null, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int column_event = cursor.getColumnIndex("event");
                int column_time = cursor.getColumnIndex("time");
                while (!cursor.isAfterLast()) {
                    String event = cursor.getString(column_event) + "-" + cursor.getString(column_time);
                    results += event;
                    // A comma is added after every row but the last, so the result never ends with
                    // a comma.
                    if (!cursor.isLast()) {
                        results += ",";
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                db.endTransaction();
                db.close();
            }
        }
        return results;
    }


}
