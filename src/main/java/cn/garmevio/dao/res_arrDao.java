/*
 * Maps res_arr entities to the RES_ARR table through greenDAO's AbstractDao. It creates and drops
 * the table, binds entity fields to statement parameters in column order, and rebuilds entities
 * from cursor rows starting at a given column offset. It also keeps a lazily built query that
 * lists rows by RES_ID for TemplatePreview's res_arr list. Its deep loads left-join PREVIEW_DIC
 * and attach the joined previewDic to each entity, and they need the DaoSession passed to the
 * two-argument constructor.
 */
package cn.garmevio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "RES_ARR".
*/
public class res_arrDao extends AbstractDao<res_arr, Long> {

    public static final String TABLENAME = "RES_ARR";

    /**
     * Properties of entity res_arr.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal 0 to 5 of each property matches the column index that readEntity uses, and
         * plus one it matches the parameter index that bindValues uses; only Id is the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Info = new Property(1, String.class, "info", false, "INFO");
        public final static Property Proportion = new Property(2, String.class, "proportion", false, "PROPORTION");
        public final static Property MaxPicNum = new Property(3, Integer.class, "maxPicNum", false, "MAX_PIC_NUM");
        public final static Property MinPicNum = new Property(4, Integer.class, "minPicNum", false, "MIN_PIC_NUM");
        public final static Property Res_id = new Property(5, long.class, "res_id", false, "RES_ID");
    };

    /**
     * Only the two-argument constructor sets this. With the one-argument constructor it stays
     * null, yet attachEntity passes it on and the deep loads call getPreviewDicDao on it.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use inside synchronized(this) and reused after that; each call binds its
     * own parameter on a per-thread copy.
     */
    private Query<res_arr> templatePreview_Res_arrListQuery;

    public res_arrDao(DaoConfig config) {
        super(config);
    }
    
    public res_arrDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RES_ARR' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'INFO' TEXT," + // 1: info
                "'PROPORTION' TEXT," + // 2: proportion
                "'MAX_PIC_NUM' INTEGER," + // 3: maxPicNum
                "'MIN_PIC_NUM' INTEGER," + // 4: minPicNum
                "'RES_ID' INTEGER NOT NULL );"); // 5: res_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RES_ARR'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, res_arr entity) {
        // Bindings are cleared first because the statement is reused. A field left unbound stays
        // NULL, so a null info, proportion or picture count is stored as NULL, and a null id lets
        // SQLite assign the row id of the INTEGER PRIMARY KEY.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(2, info);
        }
 
        String proportion = entity.getProportion();
        if (proportion != null) {
            stmt.bindString(3, proportion);
        }
 
        Integer maxPicNum = entity.getMaxPicNum();
        if (maxPicNum != null) {
            stmt.bindLong(4, maxPicNum);
        }
 
        Integer minPicNum = entity.getMinPicNum();
        if (minPicNum != null) {
            stmt.bindLong(5, minPicNum);
        }
        // RES_ID is NOT NULL in the table, so it is bound with no null check.
        stmt.bindLong(6, entity.getRes_id());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(res_arr entity) {
        // Runs after the base class attach, so the entity gets the session stored at construction,
        // which is null when the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public res_arr readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader work when this entity's columns do not start at index 0.
        // Nullable columns map to null, while RES_ID at offset+5 is read directly.
        res_arr entity = new res_arr( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // info
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // proportion
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // maxPicNum
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // minPicNum
            cursor.getLong(offset + 5) // res_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, res_arr entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProportion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMaxPicNum(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMinPicNum(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRes_id(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(res_arr entity, long rowId) {
        // The SQLite row id returned by the insert becomes the entity's id, because _id is the
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(res_arr entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "res_arrList" to-many relationship of TemplatePreview. */
    public List<res_arr> _queryTemplatePreview_Res_arrList(long resId) {
        synchronized (this) {
            if (templatePreview_Res_arrListQuery == null) {
                QueryBuilder<res_arr> queryBuilder = queryBuilder();
                // The condition is built with an empty value; setParameter(0, resId) below
                // supplies the real RES_ID on each call.
                queryBuilder.where(Properties.Res_id.eq(null));
                templatePreview_Res_arrListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy owned by the calling thread, so setting parameter 0 here
        // does not change another thread's query.
        Query<res_arr> query = templatePreview_Res_arrListQuery.forCurrentThread();
        query.setParameter(0, resId);
        return query.list();
    }

    /**
     * Cached text of the joined SELECT, built on the first call to getSelectDeep. It ends with a
     * space so that callers can append a clause directly.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // RES_ARR columns (alias T) come first and PREVIEW_DIC columns (alias T0) come after;
            // loadCurrentDeep relies on this order when it splits a row.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPreviewDicDao().getAllColumns());
            builder.append(" FROM RES_ARR T");
            builder.append(" LEFT JOIN PREVIEW_DIC T0 ON T.'_id'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected res_arr loadCurrentDeep(Cursor cursor, boolean lock) {
        res_arr entity = loadCurrent(cursor, 0, lock);
        // The joined columns start right after this entity's own six, so the previewDic is read
        // from index 6 onward.
        int offset = getAllColumns().length;

        previewDic previewDic = loadCurrentOther(daoSession.getPreviewDicDao(), cursor, offset);
        entity.setPreviewDic(previewDic);

        return entity;    
    }

    public res_arr loadDeep(Long key) {
        // The key is bound as a single string argument, so the entity must have exactly one
        // primary-key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and a second row throws IllegalStateException with the row count.
            // The finally block closes the cursor on every path, the throw included.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new res_arr objects. */
    public List<res_arr> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<res_arr> list = new ArrayList<res_arr>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count entries,
            // which is why loadCurrentDeep is called with lock false. Unlock runs in finally even
            // if reading a row throws, and an empty cursor never locks the scope.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<res_arr> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<res_arr> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the cached SELECT, so it must begin with a keyword such
        // as WHERE. The selectionArg values fill its ? placeholders, and the cursor is closed
        // after reading.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
