/*
 * Builds a greenDAO session over one SQLite database for three entity types. It copies each
 * entity's shared DAO configuration, gives each copy an identity scope, creates the DAOs on those
 * copies and registers them by entity class. Callers then fetch DAOs through the getters, and
 * clear() drops the cached entities of all three.
 */
package cn.garmevio.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig templatePreviewDaoConfig;
    private final DaoConfig res_arrDaoConfig;
    private final DaoConfig previewDicDaoConfig;

    private final TemplatePreviewDao templatePreviewDao;
    private final res_arrDao res_arrDao;
    private final previewDicDao previewDicDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned before its scope is set, so initIdentityScope changes only this
        // session's copy and sessions built from the same map keep separate entity caches.
        templatePreviewDaoConfig = daoConfigMap.get(TemplatePreviewDao.class).clone();
        templatePreviewDaoConfig.initIdentityScope(type);

        res_arrDaoConfig = daoConfigMap.get(res_arrDao.class).clone();
        res_arrDaoConfig.initIdentityScope(type);

        previewDicDaoConfig = daoConfigMap.get(previewDicDao.class).clone();
        previewDicDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs have scopes, because each DAO is handed the
        // config object as it stands.
        templatePreviewDao = new TemplatePreviewDao(templatePreviewDaoConfig, this);
        res_arrDao = new res_arrDao(res_arrDaoConfig, this);
        previewDicDao = new previewDicDao(previewDicDaoConfig, this);

        // Registration maps each entity class to its DAO so the base session's generic entity
        // methods can find it.
        registerDao(TemplatePreview.class, templatePreviewDao);
        registerDao(res_arr.class, res_arrDao);
        registerDao(previewDic.class, previewDicDao);
    }
    
    /**
     * Empties all three identity scopes, so later loads read rows again instead of returning
     * cached objects; entities already handed out keep their state.
     */
    public void clear() {
        templatePreviewDaoConfig.getIdentityScope().clear();
        res_arrDaoConfig.getIdentityScope().clear();
        previewDicDaoConfig.getIdentityScope().clear();
    }

    public TemplatePreviewDao getTemplatePreviewDao() {
        return templatePreviewDao;
    }

    public res_arrDao getRes_arrDao() {
        return res_arrDao;
    }

    public previewDicDao getPreviewDicDao() {
        return previewDicDao;
    }

}
