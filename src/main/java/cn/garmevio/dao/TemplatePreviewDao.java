/*
 * Maps TemplatePreview objects to rows of the SQLite table TEMPLATE_PREVIEW through greenDAO's
 * AbstractDao, keyed by a Long id held in the _id column. The same 23 columns are described four
 * times in matching order: the Properties ordinals, the column list in createTable, the 1-based
 * bind indexes in bindValues and the 0-based cursor offsets in both readEntity methods. So the
 * field with ordinal n is bound at index n+1 and read at offset+n. AbstractDao calls bindValues
 * when writing, readEntity and readKey when loading, updateKeyAfterInsert after an insert and
 * attachEntity to hand the entity its session. Adding or moving a column means changing all four
 * places in step.
 */
package cn.garmevio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The entity type is TemplatePreview and the key type is Long; getKey and updateKeyAfterInsert
 * read and write that key through getId and setId.
 */
public class TemplatePreviewDao extends AbstractDao<TemplatePreview, Long> {

    /**
     * This is the table name, but createTable and dropTable write the same name literally in their
     * SQL rather than reading this constant.
     */
    public static final String TABLENAME = "TEMPLATE_PREVIEW";

    /**
     * Properties of entity TemplatePreview.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only Id is flagged as primary key, mapped to _id. Example: Thumb_80 has ordinal 8, so
         * bindValues binds it at index 9 and readEntity reads it at offset+8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Restype = new Property(3, String.class, "restype", false, "RESTYPE");
        public final static Property Restype_id = new Property(4, Integer.class, "restype_id", false, "RESTYPE_ID");
        public final static Property Order = new Property(5, Long.class, "order", false, "ORDER");
        public final static Property Tracking_code = new Property(6, Integer.class, "tracking_code", false, "TRACKING_CODE");
        public final static Property Tags = new Property(7, String.class, "tags", false, "TAGS");
        public final static Property Thumb_80 = new Property(8, String.class, "thumb_80", false, "THUMB_80");
        public final static Property Thumb_120 = new Property(9, String.class, "thumb_120", false, "THUMB_120");
        public final static Property Size = new Property(10, Integer.class, "size", false, "SIZE");
        public final static Property NeedFontId = new Property(11, String.class, "needFontId", false, "NEED_FONT_ID");
        public final static Property History = new Property(12, Long.class, "history", false, "HISTORY");
        public final static Property StyleJsonPath = new Property(13, String.class, "styleJsonPath", false, "STYLE_JSON_PATH");
        public final static Property Theme = new Property(14, Integer.class, "theme", false, "THEME");
        /**
         * NeedDown and the other Boolean properties are kept in INTEGER columns as 1 or 0, as
         * bindValues writes and readEntity reads them.
         */
        public final static Property NeedDown = new Property(15, Boolean.class, "needDown", false, "NEED_DOWN");
        public final static Property DownedSuccess = new Property(16, Boolean.class, "downedSuccess", false, "DOWNED_SUCCESS");
        public final static Property IsNewMustTip = new Property(17, Boolean.class, "isNewMustTip", false, "IS_NEW_MUST_TIP");
        public final static Property IsHide = new Property(18, Boolean.class, "isHide", false, "IS_HIDE");
        public final static Property Height = new Property(19, Integer.class, "height", false, "HEIGHT");
        public final static Property IsAssert = new Property(20, Boolean.class, "isAssert", false, "IS_ASSERT");
        public final static Property IsDraft = new Property(21, Boolean.class, "isDraft", false, "IS_DRAFT");
        public final static Property File_tracking_id = new Property(22, String.class, "file_tracking_id", false, "FILE_TRACKING_ID");
    }

    /**
     * Only the two-argument constructor sets this; with the one-argument constructor it stays null
     * and attachEntity passes null to the entity.
     */
    private DaoSession daoSession;


    public TemplatePreviewDao(DaoConfig config) {
        super(config);
    }

    public TemplatePreviewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid: a row inserted with
        // no id bound gets one assigned, which updateKeyAfterInsert copies back. Quoting each name
        // lets the SQL keyword ORDER serve as a column name, and Boolean fields get INTEGER
        // columns since SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "'TEMPLATE_PREVIEW' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'TYPE' INTEGER," + // 2: type
                "'RESTYPE' TEXT," + // 3: restype
                "'RESTYPE_ID' INTEGER," + // 4: restype_id
                "'ORDER' INTEGER," + // 5: order
                "'TRACKING_CODE' INTEGER," + // 6: tracking_code
                "'TAGS' TEXT," + // 7: tags
                "'THUMB_80' TEXT," + // 8:thumb_80
                "'THUMB_120' TEXT," + // 9: thumb_120
                "'SIZE' INTEGER," + // 10: size
                "'NEED_FONT_ID' TEXT," + // 11: needFontId
                "'HISTORY' INTEGER," + // 12: history
                "'STYLE_JSON_PATH' TEXT," + // 13: styleJsonPath
                "'THEME' INTEGER," + // 14: theme
                "'NEED_DOWN' INTEGER," + // 15: needDown
                "'DOWNED_SUCCESS' INTEGER," + // 16: downedSuccess
                "'IS_NEW_MUST_TIP' INTEGER," + // 17: isNewMustTip
                "'IS_HIDE' INTEGER," + // 18: isHide
                "'HEIGHT' INTEGER," + // 19: height

                "'IS_ASSERT' INTEGER," + // 20: isAssert
                "'IS_DRAFT' INTEGER," + // 21: isDraft
                "'FILE_TRACKING_ID' TEXT);"); // 22: file_tracking_id
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEMPLATE_PREVIEW'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TemplatePreview entity) {
        // A null field is simply not bound, so the statement is cleared first; otherwise a reused
        // statement would keep the previous entity's value at that index instead of writing NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, i.e. NULL, so SQLite picks the next rowid on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer type = entity.getType();
        if (type != null) {
            // Integer values are widened to long; SQLite stores them as INTEGER either way.
            stmt.bindLong(3, type);
        }

        String restype = entity.getRestype();
        if (restype != null) {
            stmt.bindString(4, restype);
        }

        Integer restype_id = entity.getRestype_id();
        if (restype_id != null) {
            stmt.bindLong(5, restype_id);
        }

        Long order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(6, order);
        }

        Integer tracking_code = entity.getTracking_code();
        if (tracking_code != null) {
            stmt.bindLong(7, tracking_code);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(8, tags);
        }

        String thumb_80 = entity.getThumb_80();
        if (thumb_80 != null) {
            stmt.bindString(9, thumb_80);
        }

        String thumb_120 = entity.getThumb_120();
        if (thumb_120 != null) {
            stmt.bindString(10, thumb_120);
        }

        Integer size = entity.getSize();
        if (size != null) {
            stmt.bindLong(11, size);
        }

        String needFontId = entity.getNeedFontId();
        if (needFontId != null) {
            stmt.bindString(12, needFontId);
        }

        Long history = entity.getHistory();
        if (history != null) {
            stmt.bindLong(13, history);
        }
        String styleJsonPath = entity.getStyleJsonPath();
        if (styleJsonPath != null) {
            stmt.bindString(14, styleJsonPath);
        }

        Integer theme = entity.getTheme();
        if (theme != null) {
            stmt.bindLong(15, theme);
        }

        // Booleans are written as 1 or 0; a null Boolean stays unbound and is stored as NULL, so
        // true, false and unset remain three distinct states.
        Boolean needDown = entity.getNeedDown();
        if (needDown != null) {
            stmt.bindLong(16, needDown ? 1l : 0l);
        }

        Boolean downedSuccess = entity.getDownedSuccess();
        if (downedSuccess != null) {
            stmt.bindLong(17, downedSuccess ? 1l : 0l);
        }

        Boolean isNewMustTip = entity.getIsNewMustTip();
        if (isNewMustTip != null) {
            stmt.bindLong(18, isNewMustTip ? 1l : 0l);
        }

        Boolean isHide = entity.getIsHide();
        if (isHide != null) {
            stmt.bindLong(19, isHide ? 1l : 0l);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(20, height);
        }

        Boolean isAssert = entity.getIsAssert();
        if (isAssert != null) {
            stmt.bindLong(21, isAssert ? 1l : 0l);
        }

        Boolean isDraft = entity.getIsDraft();
        if (isDraft != null) {
            stmt.bindLong(22, isDraft ? 1l : 0l);
        }

        String file_tracking_id = entity.getFile_tracking_id();
        if (file_tracking_id != null) {
            // Index 23 is the last parameter, matching ordinal 22 and the 23rd column of the
            // table.
            stmt.bindString(23, file_tracking_id);
        }


    }

    @Override
    protected void attachEntity(TemplatePreview entity) {
        // The base class does its own bookkeeping first, then the entity receives this DAO's
        // session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset; NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TemplatePreview readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns starting at offset, which is 0 for a plain query
        // and larger when this entity's columns follow others in the cursor. Each NULL column
        // becomes a null field. Booleans are read as short and compared with 0, so 1 gives true, 0
        // gives false and any other nonzero value also gives true. Arguments go to the constructor
        // by position, so their order must match its parameter order.
        TemplatePreview entity = new TemplatePreview( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // restype
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // restype_id
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // order
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // tracking_code
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tags
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumb_80
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumb_120
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // size
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // needFontId
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // history
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // styleJsonPath
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // theme
                cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // needDown
                cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // downedSuccess
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // isNewMustTip
                cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isHide
                cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // height
                cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0,//isAssert
                cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0,//isDraft
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22)//file_tracking_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TemplatePreview entity, int offset) {
        // Fills an existing object in place from the same column layout as the two-argument
        // readEntity, overwriting every field including the id and setting null wherever the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRestype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRestype_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOrder(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTracking_code(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTags(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumb_80(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumb_120(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSize(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setNeedFontId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHistory(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setStyleJsonPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTheme(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setNeedDown(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setDownedSuccess(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setIsNewMustTip(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setIsHide(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setHeight(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));

        entity.setIsAssert(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setIsDraft(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setFile_tracking_id(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    }

    @Override
    protected Long updateKeyAfterInsert(TemplatePreview entity, long rowId) {
        // After an insert the rowid SQLite used, whether chosen by SQLite or bound from the id, is
        // written into the entity and returned as its key, so later updates and deletes find the
        // row by id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TemplatePreview entity) {
        // A null entity gives a null key rather than an exception; otherwise the key is whatever
        // getId holds, which updateKeyAfterInsert sets.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entity objects can have their fields set after
        // construction, as the three-argument readEntity does.
        return true;
    }
}
