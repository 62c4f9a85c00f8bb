/*
 * Maps previewDic objects to the SQLite table PREVIEW_DIC through greenDAO's AbstractDao, keyed by
 * the Long id in the _id column. Seven columns are described four times in matching order: the
 * Properties ordinals, the createTable SQL, the 1-based bind indexes of bindValues and the 0-based
 * cursor offsets of both readEntity methods, so the field with ordinal n is bound at n+1 and read
 * at offset+n. AbstractDao calls bindValues when writing, readEntity and readKey when loading and
 * updateKeyAfterInsert after an insert.
 */
package cn.garmevio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Unlike TemplatePreviewDao it keeps no session and does not override attachEntity, and previewDic
 * has no session setter to receive one.
 */
public class previewDicDao extends AbstractDao<previewDic, Long>{

    public static final String TABLENAME = "PREVIEW_DIC";

    /**
     * Properties of entity previewDic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property; the other six are Strings stored as TEXT. Example:
         * ShareText has ordinal 5, so it is bound at index 6 and read at offset+5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PreviewImage = new Property(1, String.class, "previewImage", false, "PREVIEW_IMAGE");

        public final static Property PreviewTitle = new Property(2, String.class, "previewTitle", false, "PREVIEW_TITLE");
        public final static Property PreviewDescriptions = new Property(3, String.class, "previewDescriptions", false, "PREVIEW_DESCRIPTIONS");
        public final static Property PreviewLock = new Property(4, String.class, "previewLock", false, "PREVIEW_LOCK");
        public final static Property ShareText = new Property(5, String.class, "shareText", false, "SHARE_TEXT");
        public final static Property Sharelink = new Property(6, String.class, "sharelink", false, "SHARELINK");
    }


    public previewDicDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes to the base class only; no field here keeps it.
     */
    public previewDicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }



    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes the id the SQLite rowid, so a row inserted with no id gets
        // one assigned. IF NOT EXISTS is added only when ifNotExists is true; without it, creating
        // a table that already exists throws.
        db.execSQL("CREATE TABLE " + constraint + "'PREVIEW_DIC' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PREVIEW_IMAGE' TEXT," + // 1: previewImage
                "'PREVIEW_TITLE' TEXT," + // 2: previewTitle
                "'PREVIEW_DESCRIPTIONS' TEXT," + // 3:previewDescriptions
                "'PREVIEW_LOCK' TEXT," + // 4: previewLock
                "'SHARE_TEXT' TEXT," + // 5: shareText
                "'SHARELINK' TEXT);"); // 6: sharelink
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PREVIEW_DIC'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, previewDic entity) {
        // Null fields are skipped rather than bound, so old bindings are cleared first; a reused
        // statement then writes NULL for them instead of the last entity's values.
        stmt.clearBindings();

        // A null id stays unbound, letting SQLite choose the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String previewImage = entity.getPreviewImage();
        if (previewImage != null) {
            stmt.bindString(2, previewImage);
        }

        String previewTitle = entity.getPreviewTitle();
        if (previewTitle != null) {
            stmt.bindString(3, previewTitle);
        }

        String previewDescriptions = entity.getPreviewDescriptions();
        if (previewDescriptions != null) {
            stmt.bindString(4, previewDescriptions);
        }

        String previewLock = entity.getPreviewLock();
        if (previewLock != null) {
            stmt.bindString(5, previewLock);
        }

        String shareText = entity.getShareText();
        if (shareText != null) {
            stmt.bindString(6, shareText);
        }

        String sharelink = entity.getSharelink();
        if (sharelink != null) {
            stmt.bindString(7, sharelink);
        }


    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column; NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public previewDic readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns begin in the cursor; each NULL column becomes a
        // null field, and values reach the constructor by position in its parameter order.
        previewDic entity = new previewDic( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // previewImage
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // previewTitle
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // previewDescriptions
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // previewLock
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // shareText
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // sharelink
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, previewDic entity, int offset) {
        // Overwrites every field of the given object in place, including the id, from the same
        // column layout.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPreviewImage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPreviewTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));

        entity.setPreviewDescriptions(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPreviewLock(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));

        entity.setShareText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSharelink(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(previewDic entity, long rowId) {
        // The rowid SQLite used is stored into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(previewDic entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returns true, matching the setters that the three-argument readEntity uses to refresh an
        // object in place.
        return true;
    }



}
