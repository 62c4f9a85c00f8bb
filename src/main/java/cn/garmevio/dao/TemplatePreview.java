/*
 * Holds one template row for greenDAO: the persisted fields, a to-many list of res_arr rows and
 * some transient runtime links to style data, download callbacks and a draft. Most nullable
 * wrapper fields are read through getters that replace null with a default and store it back in
 * the field. Once __setDaoSession has attached a session, getRes_arr lazily queries the child rows
 * by this id, and delete, update and refresh go through the entity's DAO. clone makes a shallow
 * copy that gets its own list of cloned children.
 */
package cn.garmevio.dao;

import cn.garmevio.DraftBox.Draft;
import cn.garmevio.download.FontsResDonLoad;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.jsonBean.StyleBean;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

public class TemplatePreview implements Cloneable {
    /**
     * Transient runtime data; clone copies the reference, so a copy and its source share one
     * StyleBean.
     */
    public transient StyleBean styleBean;
    public final static transient int TYPE_BUSINESS = -2;//有商业关联标记

    /**
     * Negative like TYPE_BUSINESS, so it differs from the 0 and 2 values noted on the type field.
     */
    public final static transient int TYPE_RECOMMEND = -1;

    /**
     * Static but not final, so any assignment changes the value seen by every user of the class.
     */
    public static  transient long ORDER_FACTOR = 1436150904877L;
    /**
     * Also static and not final, so it can be reassigned at runtime for all instances.
     */
    public static transient String TAGS_CMD_LOADTEMPLATES = "loadThemeTemplates";
    /**
     * 用于调用下载完成的接口
     */
    public transient StyleResDownLoad mStyleResDownLoad = null;
    /**
     * Runtime callback holders, left null by every constructor and shared by reference with
     * clones.
     */
    public transient FontsResDonLoad mFontsResDonLoad = null;
    public transient Draft draft = null;
    /**
     * Also the key that getRes_arr passes to the child query.
     */
    private Long id;
    private String name;
    private Integer type;//风格0 or 贴纸2
    private String restype; // 根据restype这个字段判断色彩
    private Integer restype_id;
    private Long order;
    private Integer tracking_code;

    private String tags;


    /**
     * 80*80  根据服务器返回
     */
    private String thumb_80;

    /**
     * 120*120  根据服务器返回
     */
    private String thumb_120;

    /**
     * CMS文件大小
     */
    private Integer size;

    /**
     * 依赖的字体
     */
    private String needFontId;

    /**
     * 同款使用人数
     */
    private Long history;

    /**
     * CMS 路径
     */
    private String styleJsonPath;

    /**
     * 是否是主题 0为普通模板  1 为主题
     */
    private Integer theme;

    /**
     * 是否需要下载 新模板时 判断是否需要下载
     */
    private Boolean needDown;
    /**
     * Null means the relation has not been loaded yet; getRes_arr fills it on first access and
     * resetRes_arr sets it back to null.
     */
    private List<res_arr> res_arr;
    /**
     * 是否下载成功
     */
    private Boolean downedSuccess;


    /**
     * 是否被标记为新的
     */
    private Boolean isNewMustTip;


    /**
     * 是否被隐藏
     */
    private Boolean isHide;


    /**
     * 高度
     */
    private Integer height;

    /**
     * 本地化模板属性
     */
    private Boolean isAssert;
    /**
     * 用于标识模板标识是草稿
     */
    private Boolean isDraft;

    /**
     * MD5--对应文件的MD5
     */
    private String file_tracking_id;


    /**
     * Set only through __setDaoSession; while null, getRes_arr cannot query and returns whatever
     * list is stored.
     */
    private transient DaoSession daoSession;


    /**
     * The DAO taken from the session; delete, update and refresh throw DaoException while it is
     * null.
     */
    private transient TemplatePreviewDao myDao;

    /**
     * Sets every stored column but leaves res_arr null, so the child list loads lazily later, and
     * leaves the runtime fields at their defaults.
     */
    public TemplatePreview(Long id, String name, Integer type, String restype, Integer restype_id,
                           Long order, Integer tracking_code, String tags, String thumb_80, String thumb_120, Integer size,
                           String needFontId, Long history, String styleJsonPath, Integer theme, Boolean needDown, Boolean downedSuccess,
                           Boolean isNewMustTip, Boolean isHide, Integer height, Boolean isAssert, Boolean isDraft, String file_tracking_id) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.restype = restype;
        this.restype_id = restype_id;
        this.order = order;
        this.tracking_code = tracking_code;
        this.tags = tags;
        this.thumb_80 = thumb_80;
        this.thumb_120 = thumb_120;
        this.size = size;
        this.needFontId = needFontId;
        this.history = history;
        this.styleJsonPath = styleJsonPath;
        this.theme = theme;
        this.needDown = needDown;
        this.downedSuccess = downedSuccess;
        this.isNewMustTip = isNewMustTip;
        this.isHide = isHide;
        this.height = height;
        this.isAssert = isAssert;
        this.isDraft = isDraft;
        this.file_tracking_id = file_tracking_id;
    }

    /**
     * Leaves every field null; the defaulting getters supply values on first read.
     */
    public TemplatePreview() {
    }

    /**
     * Only the key is set, enough for a lookup or a lazy child query once a session is attached.
     */
    public TemplatePreview(Long id) {
        this.id = id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches both links at once, so the entity can no longer reach its DAO.
        myDao = daoSession != null ? daoSession.getTemplatePreviewDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        // Null becomes 0 and is stored, so a later toString shows type=0 rather than type=null.
        if (type == null) {
            type = 0;
        }
        return this.type;
    }


    public void setType(Integer type) {
        this.type = type;
    }

    public String getRestype() {
        return this.restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public Integer getRestype_id() {
        if (restype_id == null) {
            restype_id = 0;
        }
        return this.restype_id;
    }

    public void setRestype_id(Integer restype_id) {
        this.restype_id = restype_id;
    }

    public Long getOrder() {
        // The lowercase l suffix makes this a long literal, matching the Long field.
        if (order == null) {
            order = 0l;
        }
        return this.order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public Integer getTracking_code() {
        if (tracking_code == null) {
            tracking_code = 0;
        }
        return this.tracking_code;
    }

    public void setTracking_code(Integer tracking_code) {
        this.tracking_code = tracking_code;
    }

    public String getTags() {
        return this.tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getThumb_80() {
        return this.thumb_80;
    }

    public void setThumb_80(String thumb_80) {
        this.thumb_80 = thumb_80;
    }

    public String getThumb_120() {
        return this.thumb_120;
    }

    public void setThumb_120(String thumb_120) {
        this.thumb_120 = thumb_120;
    }

    public Integer getSize() {
        if (size == null) {
            size = 0;
        }
        return this.size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getNeedFontId() {
        return this.needFontId;
    }

    public void setNeedFontId(String needFontId) {
        this.needFontId = needFontId;
    }

    public Long getHistory() {
        if (history == null) {
            // History defaults to -1, not 0, unlike the other numeric counters here.
            history = -1l;
        }
        return this.history;
    }

    public void setHistory(Long history) {
        this.history = history;
    }

    public String getStyleJsonPath() {
        return this.styleJsonPath;
    }

    public void setStyleJsonPath(String styleJsonPath) {
        this.styleJsonPath = styleJsonPath;
    }

    public Integer getTheme() {
        if (theme == null) {
            // Theme also defaults to -1; for example, a row loaded with a null theme reports -1
            // and keeps that value in the field afterwards.
            theme = -1;
        }
        return this.theme;
    }

    public void setTheme(Integer theme) {
        this.theme = theme;
    }

    public Boolean getNeedDown() {
        if (needDown == null) {
            needDown = false;
        }
        return this.needDown;
    }

    public void setNeedDown(Boolean needDown) {
        this.needDown = needDown;
    }

    public Boolean getDownedSuccess() {
        if (downedSuccess == null) {
            downedSuccess = false;
        }
        return this.downedSuccess;
    }

    public void setDownedSuccess(Boolean downedSuccess) {
        this.downedSuccess = downedSuccess;
    }

    public Boolean getIsNewMustTip() {
        if (isNewMustTip == null) {
            isNewMustTip = false;
        }
        return this.isNewMustTip;
    }

    public void setIsNewMustTip(Boolean isNewMustTip) {
        this.isNewMustTip = isNewMustTip;
    }

    public Boolean getIsHide() {
        if (isHide == null) {
            isHide = false;
        }
        return this.isHide;
    }

    public void setIsHide(Boolean isHide) {
        this.isHide = isHide;
    }

    public Integer getHeight() {
        if (height == null) {
            height = 0;
        }
        return this.height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Boolean getIsAssert() {
        if (isAssert == null) {
            // The only Boolean here that defaults to true: a null isAssert reads as true.
            isAssert = true;
        }
        return this.isAssert;
    }

    public void setIsAssert(Boolean isAssert) {
        this.isAssert = isAssert;
    }

    public Boolean getIsDraft() {
        if (isDraft == null) {
            isDraft = false;
        }
        return this.isDraft;
    }

    public void setIsDraft(Boolean isDraft) {
        this.isDraft = isDraft;
    }

    public String getFile_tracking_id() {
        return this.file_tracking_id;
    }

    public void setFile_tracking_id(String file_tracking_id) {
        this.file_tracking_id = file_tracking_id;
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails fast when detached instead of letting the missing DAO surface later.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Reads the raw fields, not the getters, so unread nulls print as null; for example
        // history=null until getHistory() has been called once, after which it prints -1.
        return "TP{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", restype='" + restype + '\'' +
                ", restype_id=" + restype_id +
                ", order=" + order +
                ", tracking_code=" + tracking_code +
                ", tags='" + tags + '\'' +
                ", thumb_80='" + thumb_80 + '\'' +
                ", thumb_120='" + thumb_120 + '\'' +
                ", size=" + size +
                ", needFontId='" + needFontId + '\'' +
                ", history=" + history +
                ", styleJsonPath='" + styleJsonPath + '\'' +
                ", theme=" + theme +
                ", needDown=" + needDown +
                ", downedSuccess=" + downedSuccess +
                ", isNewMustTip=" + isNewMustTip +
                ", isHide=" + isHide +
                ", height=" + height +
                ", isAssert=" + isAssert +
                ", isDraft=" + isDraft +
                ", file_tracking_id='" + file_tracking_id + '\'' +
                ", res_arrList=" + res_arr +
                '}';
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<res_arr> getRes_arr() {
        // The null check runs without a lock as the fast path; a list already loaded or set is
        // returned without locking.
        if (res_arr == null) {
            // With no session, nothing can be queried, so a detached entity returns null here.
            if (daoSession == null) return res_arr;
            final DaoSession daoSession = this.daoSession;
            // The query runs outside the lock, so two threads on a first access may both query
            // this id.
            List<res_arr> newRes_arr = daoSession.getRes_arrDao()._queryTemplatePreview_Res_arrList(id);
            synchronized (this) {
                // Rechecked under the lock so only the first finished query is kept and later
                // results are discarded.
                if (res_arr == null) {
                    res_arr = newRes_arr;
                }
            }
        }
        return res_arr;
    }

    /**
     * A list set here is returned by getRes_arr without any query, and it is not persisted.
     */
    public void setRes_arr(List<res_arr> res_arr) {
        this.res_arr = res_arr;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetRes_arr() {
        res_arr = null;
    }

    public boolean isVetical() {
        // Returns true for every instance, whatever its height or type.
        return true;
    }

    @Override
    public Object clone() {
        TemplatePreview o = null;
        try {
            // Object.clone copies every field by reference, including daoSession and myDao, so the
            // copy stays attached and its delete or update acts on the row with the same id.
            o = (TemplatePreview) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        List<res_arr> view_arrs = new ArrayList<>();
        // Every element is cloned in order. An empty or null source yields an empty list, so the copy
        // never lazy-loads.
        if (res_arr != null && res_arr.size() > 0) {
            for (res_arr view_arr : res_arr) {
                // A null element is kept as a null entry instead of being skipped.
                res_arr clone = view_arr != null ? (res_arr) view_arr.clone() : null;
                view_arrs.add(clone);
            }
        }
        // Only the child list is replaced; styleBean, draft and the download callbacks are still
        // shared with the source.
        o.res_arr = view_arrs;
        return o;
    }
}
