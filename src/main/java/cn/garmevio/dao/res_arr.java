/*
 * Entity holding an id, info, proportion, minimum and maximum picture counts and a long res_id,
 * plus a lazily loaded link to one previewDic. A DaoSession given through __setDaoSession lets the
 * object load that link and run delete, update and refresh on the res_arrDao taken from the
 * session; without a session those three throw DaoException and the link is not loaded. clone
 * copies the object and also clones a loaded previewDic.
 */
package cn.garmevio.dao;

import de.greenrobot.dao.DaoException;

public class res_arr implements Cloneable{

    private Long id;
    /**  说明*/
    private String info;
    /**  比例*/
    private String proportion;
    /**  最大图片数量*/
    private Integer maxPicNum;
    /**  最小图片数量*/
    private Integer minPicNum;
    /**  所属专题ID*/
    private long res_id;


    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient res_arrDao myDao;

    /**
     * Cached related object; it is public, and getPreviewDic returns it unchanged once it is
     * non-null.
     */
    public previewDic previewDic;
    /**
     * The key the cached previewDic was loaded for; compared with id to decide whether a load is
     * needed.
     */
    private Long previewDic__resolvedKey;

    public res_arr() {
    }

    public res_arr(Long id) {
        this.id = id;
    }

    public res_arr(Long id, String info, String proportion, Integer maxPicNum, Integer minPicNum, long res_id) {
        this.id = id;
        this.info = info;
        this.proportion = proportion;
        this.maxPicNum = maxPicNum;
        this.minPicNum = minPicNum;
        this.res_id = res_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getRes_arrDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public Integer getMaxPicNum() {
        return maxPicNum;
    }

    public void setMaxPicNum(Integer maxPicNum) {
        this.maxPicNum = maxPicNum;
    }

    public Integer getMinPicNum() {
        return minPicNum;
    }

    public void setMinPicNum(Integer minPicNum) {
        this.minPicNum = minPicNum;
    }

    public long getRes_id() {
        return res_id;
    }

    public void setRes_id(long res_id) {
        this.res_id = res_id;
    }

    /** To-one relationship, resolved on first access; an already set value is returned as is. */
    public previewDic getPreviewDic() {
        // Once a previewDic is set or loaded it is returned without checking the key again.
        if (previewDic != null) {
            return previewDic;
        }
        // The lookup key is this entity's own id, so the loaded previewDic is the row whose _id
        // equals it. Example: id 7 loads PREVIEW_DIC row 7.
        Long __key = this.id;
        if (previewDic__resolvedKey == null || !previewDic__resolvedKey.equals(__key)) {
            // Without a session nothing can be loaded, so the current value, null at this point,
            // is returned.
            if (daoSession == null) {
                return previewDic;
            }
            // The database read runs outside the lock; only storing the result and its key is
            // synchronized. If no row has this id, the null result is remembered with the key, so
            // later calls with the same id return null without querying again.
            previewDic newPreviewDic = daoSession.getPreviewDicDao().load(__key);
            synchronized (this) {
                previewDic = newPreviewDic;
                previewDic__resolvedKey = __key;
            }
        }
        return previewDic;
    }

    public void setPreviewDic(previewDic previewDic) {
        synchronized (this) {
            this.previewDic = previewDic;
            // Setting the link also overwrites this entity's own id with the previewDic's id, or
            // null when clearing it, and records that id as resolved.
            id = previewDic == null ? null : previewDic.getId();
            previewDic__resolvedKey = id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, update and refresh all need a session from __setDaoSession; otherwise they throw
        // DaoException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // This calls getPreviewDic, so printing an object that has a session and no loaded link
        // can run a database query.
        return "res_arr{" +
                "id=" + id +
                ", info='" + info + '\'' +
                ", proportion='" + proportion + '\'' +
                ", maxPicNum=" + maxPicNum +
                ", minPicNum=" + minPicNum +
                ", res_id=" + res_id +
                ", previewDic=" + getPreviewDic() +
                '}';
    }

    @Override
    public Object clone() {
        res_arr resArr = null;
        try {
            // Object.clone copies the fields shallowly, including the session, the DAO and the
            // resolved key.
            resArr = (res_arr) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // A loaded previewDic is cloned as well, so the copy does not share that object with the
        // original.
        if(previewDic != null){
            resArr.previewDic = (cn.garmevio.dao.previewDic) this.previewDic.clone();
        }
        return resArr;
    }
}
