/*
 * Stores, queries and deletes template and font preview rows in a greenDAO database, where each
 * preview owns a list of res_arr rows and each res_arr may own one previewDic row that shares its
 * primary key. Theme 9 marks fonts and every other theme is a template. Most template queries keep
 * only ids below SuitsConstant.version, while loadNonAssertNewPreviews takes those at or above it.
 * prepareTemplatePreviews fills in theme, order, storage path, download flags and id on incoming
 * entries, and savePreviews inserts them. syncPreviews reconciles stored entries against a fresh
 * list, handing matches to updatePreview and the rest to deletePreview.
 */
package cn.garmevio.dblib;

import android.content.Context;
import android.util.Log;

import cn.garmevio.config.Constant;
import cn.garmevio.dao.DaoSession;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.TemplatePreviewDao;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.previewDicDao;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dao.res_arrDao;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonParse.FontsParse;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.SuitsConstant;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplatePreviewUtils {
    private static String logTag = "TemplatePreviewUtils";

    /**
     * 获取所有预置模板的数据(不包括字体)
     */
    public static List<TemplatePreview> loadAssertPreviews() {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();

        // greenDAO's and() joins the three conditions into one, so a row must be bundled, not a
        // font, and have an id below SuitsConstant.version to be returned.
        List<TemplatePreview> previews = templatePreviewQueryBuilder.where(
                templatePreviewQueryBuilder.and(
                        TemplatePreviewDao.Properties.IsAssert.eq(true),
                        TemplatePreviewDao.Properties.Theme.notEq(9),
                        TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version)
                )
        ).list();
        return previews;
    }

    /**
     * 获取所有预置字体数据
     */
    public static List<TemplatePreview> loadAssertFontPreviews() {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();

        // Unlike the template queries, bundled fonts are not bounded by SuitsConstant.version, so
        // fonts of any id are returned.
        List<TemplatePreview> previews = templatePreviewQueryBuilder.where(
                templatePreviewQueryBuilder.and(
                        TemplatePreviewDao.Properties.IsAssert.eq(true),
                        TemplatePreviewDao.Properties.Theme.eq(9)
                )
        ).list();
        return previews;
    }

    /**
     * 获取所有网络模板的数据(不包括字体)
     */
    public static List<TemplatePreview> loadNonAssertPreviews() {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();

        // Non-bundled counterpart of loadAssertPreviews, with the same theme and id bounds.
        List<TemplatePreview> previews = templatePreviewQueryBuilder.where(
                templatePreviewQueryBuilder.and(
                        TemplatePreviewDao.Properties.IsAssert.eq(false),
                        TemplatePreviewDao.Properties.Theme.notEq(9),
                        TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version)
                )
        ).list();
        return previews;
    }

    /**
     * 获取所有网络新添加的模板的数据
     */
    public static List<TemplatePreview> loadNonAssertNewPreviews() {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();

        // Id.ge is the complement of the Id.lt in loadNonAssertPreviews, so every non-bundled,
        // non-font row lands in exactly one of the two lists.
        List<TemplatePreview> previews = templatePreviewQueryBuilder.where(
                templatePreviewQueryBuilder.and(
                        TemplatePreviewDao.Properties.IsAssert.eq(false),
                        TemplatePreviewDao.Properties.Theme.notEq(9),
                        TemplatePreviewDao.Properties.Id.ge(SuitsConstant.version)
                )
        ).list();
        return previews;
    }

    /**
     * 同步预览数据
     *
     * @param context           上下文
     * @param cachePreviewTrack 待同步的预览数据
     * @param curAllPreviewList 用于比对的预览数据
     */
    public static void syncPreviews(
            Context context,
            List<TemplatePreview> cachePreviewTrack,
            List<TemplatePreview> curAllPreviewList
    ) {
        // A null list means no work at all. An empty cachePreviewTrack only reaches the final log,
        // while an empty curAllPreviewList sends every cached entry to deletePreview.
        if (cachePreviewTrack == null || curAllPreviewList == null) {
            //空模板数据
            return;
        }
        // The map is keyed by tracking id. If curAllPreviewList holds two entries with the same
        // id, the later one replaces the earlier in the map, so only the later one can ever be
        // matched.
        Map<String, TemplatePreview> templatePreviewMap = new HashMap<>();
        for (int i = 0; i < curAllPreviewList.size(); i++) {
            TemplatePreview templatePreview = curAllPreviewList.get(i);
            templatePreviewMap.put(templatePreview.getFile_tracking_id(), templatePreview);
        }

        for (int i = 0; i < cachePreviewTrack.size(); i++) {
            TemplatePreview cacheTrackPreview = cachePreviewTrack.get(i);
            // A match needs both the same tracking id and the same bundled flag. For example, a
            // cached bundled "1a" against a current non-bundled "1a" does not match, so the cached
            // one is deleted.
            if (templatePreviewMap.containsKey(cacheTrackPreview.getFile_tracking_id())
                    && templatePreviewMap.get(cacheTrackPreview.getFile_tracking_id()).getIsAssert() == cacheTrackPreview.getIsAssert()
                    ) {
                //同组，直接更新字段
                TemplatePreview findMap = templatePreviewMap.get(cacheTrackPreview.getFile_tracking_id());
                // Removing the key means a second cached entry with the same tracking id finds no
                // match and is deleted, so only the first cached copy survives.
                templatePreviewMap.remove(cacheTrackPreview.getFile_tracking_id());
                // This removes the entry from the caller's own list, so after return
                // curAllPreviewList holds only the entries that no cached entry matched. The final
                // logging loop relies on that.
                curAllPreviewList.remove(findMap);//更新一条移除一条，减少循环次数

                // The cached entity keeps its own fields except order and type, which come from
                // the current entry. updatePreview then writes the whole entity, including its
                // res_arr children.
                cacheTrackPreview.setOrder(findMap.getOrder());
                if (cacheTrackPreview.getIsAssert() == findMap.getIsAssert())
                    cacheTrackPreview.setType(findMap.getType());
                updatePreview(cacheTrackPreview);

                if (cacheTrackPreview.getTheme() == 4 && cacheTrackPreview.isVetical()) {
                    Log.i("tpl", "tpl新旧都存在，更新旧的并移除新版本 id =     " + cacheTrackPreview.getFile_tracking_id());
                }

            } else {
                // No match: deletePreview removes the entry, except that drafts keep their
                // database rows and files.
                if (cacheTrackPreview.getTheme() == 4 && cacheTrackPreview.isVetical()) {
                    Log.i("tpl", "tpl旧版存在，新版不存在，删除多余的旧版id = " + cacheTrackPreview.getFile_tracking_id());
                }
                //不同组，直接删除当前数据库里面没用的数据
                deletePreview(context, cacheTrackPreview);
            }
        }
        // Collects the tracking ids of leftover theme-4 vertical entries, each followed by a
        // space, only for the log line.
        String curTemplatePreviews = "";
        for (int i = 0; i < curAllPreviewList.size(); i++) {
            TemplatePreview templatePreview = curAllPreviewList.get(i);
            if (templatePreview.getTheme() == 4 && templatePreview.isVetical()) {
                curTemplatePreviews += templatePreview.getFile_tracking_id() + " ";
            }
        }
        Log.i("tpl", "curTemplatePreviews  = " + curTemplatePreviews);
    }

    /**
     * 删除预览数据及其资源文件（草稿除外）
     *
     * @param context               上下文
     * @param deleteTemplatePreview 要删除的预览数据
     */
    public static void deletePreview(Context context, TemplatePreview deleteTemplatePreview) {
        // A null argument does nothing.
        if (deleteTemplatePreview != null) {
            if (deleteTemplatePreview.getIsDraft()) {
                // History is reset to -1, the same value prepareTemplatePreviews gives new
                // entries. These field changes are made on the object and are not written to the
                // database by this method.
                deleteTemplatePreview.setHistory(-1L);
                //历史恢复预置的草稿箱
                if (deleteTemplatePreview.getIsAssert()) {
                    // A bundled draft stays a draft only while its asset directory still exists.
                    // If the asset is gone, IsDraft becomes false and the steps below delete its
                    // files and rows as for any non-draft. Non-bundled drafts stay drafts.
                    deleteTemplatePreview.setIsDraft(AssertManagerUtils.assetDirExists(
                            context,
                            deleteTemplatePreview.getStyleJsonPath()
                    ));
                }
            }

            //清除资源文件
            if (
                    deleteTemplatePreview.getStyleJsonPath().startsWith(File.separator)
                    && FileUtils.isFileOnSdCard(deleteTemplatePreview.getStyleJsonPath())
                    && !deleteTemplatePreview.getStyleJsonPath().endsWith("appdata/Fonts")
                    && !deleteTemplatePreview.getStyleJsonPath().endsWith("appdata/Fonts/")
                    && !deleteTemplatePreview.getStyleJsonPath().endsWith("Resource/NewStyle")
                    && !deleteTemplatePreview.getStyleJsonPath().endsWith("Resource/NewStyle/")
                    && !deleteTemplatePreview.getIsDraft()
            ) {
                // This runs only for absolute paths on the sd card that are not drafts and are not
                // the shared Fonts or NewStyle folder. For example, a downloaded entry whose path
                // is the shared .../appdata/Resource/NewStyle/ set by prepareTemplatePreviews
                // keeps that folder, while a per-template folder below it is removed.
                // getStyleJsonPath must not be null here, since startsWith is called on it first.
                FileUtils.deleteFolderByPath(deleteTemplatePreview.getStyleJsonPath());
            }

            // Drafts, including bundled drafts whose assets still exist, keep their database rows.
            if (!deleteTemplatePreview.getIsDraft()) {
                //替补草稿箱无需清空数据库
                DaoSession daoSession = DblibUtils.getDaoSession();
                daoSession.getTemplatePreviewDao().delete(deleteTemplatePreview);
                // Children are deleted one at a time: each res_arr row, then that row's previewDic
                // if it has one. Rows not in the entity's list are left alone.
                List<res_arr> deleteResArr = deleteTemplatePreview.getRes_arr();
                if (deleteResArr != null && deleteResArr.size() > 0) {
                    res_arrDao resArrDao = daoSession.getRes_arrDao();
                    previewDicDao capacityDicDao = daoSession.getPreviewDicDao();
                    for (res_arr tempRes_arrDB : deleteResArr) {
                        resArrDao.delete(tempRes_arrDB);
                        if (tempRes_arrDB.getPreviewDic() != null) {
                            capacityDicDao.delete(tempRes_arrDB.getPreviewDic());
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts previews that are not yet stored, then makes sure every res_arr and previewDic
     * attached to each of them exists. Entries already present are never overwritten here;
     * updatePreview is the method that replaces rows.
     */
    public static void savePreviews(List<TemplatePreview> previewArr) {
        if (previewArr != null && previewArr.size() > 0) {
            DaoSession daoSession = DblibUtils.getDaoSession();
            TemplatePreviewDao templatePreviewDao = daoSession.getTemplatePreviewDao();
            res_arrDao res_arrDao = daoSession.getRes_arrDao();
            previewDicDao previewDicDao = daoSession.getPreviewDicDao();
            if (previewArr != null) {
                for (TemplatePreview templatePreview : previewArr) {
                    Log.i("insert", "getFile_tracking_id -- " + templatePreview.toString());

                    // Tags are cleared on every entry, including ones that are skipped below, and
                    // only newly inserted entries can gain tags.
                    templatePreview.setTags("");
                    List<res_arr> arr_arrs = templatePreview.getRes_arr();
                    // Starts as the entity's own id. For skipped entries it stays that way, so
                    // their res_arr rows are linked to that id.
                    long templatePreview_id = templatePreview.getId();
                    Log.i("insert", "templatePreview -- " + templatePreview_id);
                    Log.i("insert", "getFile_tracking_id -- " + templatePreview.getFile_tracking_id());
                    // Looks up fonts when theme is 9 and templates otherwise, so a font and a
                    // template that share a tracking id do not block each other's insert.
                    TemplatePreview tempTemplatePreview = findPreviewByKind(
                            templatePreview.getTheme() == 9,
                            templatePreview.getFile_tracking_id()
                    );
                    // The entry counts as already stored if either its primary key exists or a row
                    // of the same kind has its tracking id. In that case nothing is inserted and
                    // only logs are written.
                    if (!(templatePreviewDao.load(templatePreview_id) == null)
                            || tempTemplatePreview != null) {
                        Log.i("abc11", "TemplatePreviewDao.load(id) == null  -- " + (templatePreviewDao.load(templatePreview_id) == null));
                        Log.i("abc11", "tempTemplatePreview==null  -- " + (tempTemplatePreview == null));
                    } else {
                        if (arr_arrs != null && arr_arrs.size() > 0) {
                            res_arr tempResArr = arr_arrs.get(0);
                            // Only non-font entries whose first res_arr info starts with "http:"
                            // get tags. For order 7, the tags become "<order>7</order>" followed
                            // by an info element holding that info string. getInfo must not be
                            // null when the first res_arr exists, since startsWith is called on
                            // it.
                            if (templatePreview.getTheme() != 9 && tempResArr != null && tempResArr.getInfo().startsWith("http:")) {
                                templatePreview.setTags(templatePreview.getTags() + "<order>" + templatePreview.getOrder() + "</order>");
                                templatePreview.setTags(templatePreview.getTags() + "<info>" + tempResArr.getInfo() + "</info>");
                            }
                        }
                        // insertOrReplace returns the row id, which becomes the Res_id for the
                        // children below.
                        templatePreview_id = templatePreviewDao.insertOrReplace(templatePreview);
                    }
                    if (arr_arrs != null && arr_arrs.size() > 0) {
                        for (res_arr tempRes_arrDB : arr_arrs) {
                            // Points each res_arr at its parent preview row.
                            tempRes_arrDB.setRes_id(templatePreview_id);
                            // -2L is only a placeholder. When the id is null, the check below
                            // short-circuits before load is reached.
                            long res_arr_id = -2L;
                            if (tempRes_arrDB.getId() != null) {
                                res_arr_id = tempRes_arrDB.getId();
                            }

                            // A res_arr is inserted only when it has no id or its id is not yet
                            // stored. Existing res_arr rows are not updated here.
                            if (tempRes_arrDB.getId() == null || res_arrDao.load(res_arr_id) == null) {
                                res_arr_id = res_arrDao.insert(tempRes_arrDB);
                                tempRes_arrDB.setId(res_arr_id);
                            }

                            previewDic tempPreviewDic = tempRes_arrDB.getPreviewDic();
                            if (tempPreviewDic != null) {
                                // The previewDic takes its res_arr's id, which ties the two rows
                                // one to one through the primary key.
                                tempPreviewDic.setId(res_arr_id);
                                // Inserted only if absent, so an existing previewDic row is not
                                // updated.
                                if (previewDicDao.load(tempPreviewDic.getId()) == null) {
                                    long previewDic_id = previewDicDao.insert(tempPreviewDic);
                                    Log.i("insert", "previewDic_id -- " + previewDic_id);
                                }
                            } else {
                                Log.i("insert", "previewDic == null ");
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 将网络数据或服务器数据转换成模板的数据
     *
     * @param previewArr  数据
     * @param isAssert    false=网络数据，true=预置资源
     * @param isCollect   未使用
     * @param mAppContext 上下文，用于统计
     */
    public static List<TemplatePreview> prepareTemplatePreviews(
            List<TemplatePreview> previewArr,
            boolean isAssert,
            boolean isCollect,
            Context mAppContext
    ) {
        // Null or empty input is returned unchanged. Otherwise the same list is edited in place
        // and returned, with no copy made.
        if (previewArr != null && previewArr.size() > 0) {
            for (int i = 0; i < previewArr.size(); i++) {
                TemplatePreview templatePreview = previewArr.get(i);
                // Every entry gets the caller's bundled flag, which the branches below read.
                templatePreview.setIsAssert(isAssert);
                if (templatePreview.getRestype() != null) {
                    // Keywords are checked in a fixed order with contains, and the first match
                    // wins. For example, a restype containing both 婚礼 and 旅行 gets theme 1. A null
                    // restype keeps the theme already on the entity, and an unmatched one gets -1.
                    if (templatePreview.getRestype().contains("情感"))
                        templatePreview.setTheme(0);
                    else if (templatePreview.getRestype().contains("婚礼"))
                        templatePreview.setTheme(1);
                    else if (templatePreview.getRestype().contains("亲子"))
                        templatePreview.setTheme(2);
                    else if (templatePreview.getRestype().contains("个人"))
                        templatePreview.setTheme(3);
                    else if (templatePreview.getRestype().contains("封面"))
                        templatePreview.setTheme(4);
                    else if (templatePreview.getRestype().contains("旅行"))
                        templatePreview.setTheme(5);
                    else if (templatePreview.getRestype().contains("聚会"))
                        templatePreview.setTheme(6);
                    else if (templatePreview.getRestype().contains("其他"))
                        templatePreview.setTheme(7);
                    else if (templatePreview.getRestype().contains("China") || templatePreview.getRestype().contains("English")) {
                        // Any restype containing China or English is a font.
                        templatePreview.setTheme(9);
                        if (templatePreview.getIsAssert()) {
                            // Font names are normalized only for bundled entries whose restype
                            // equals China, ignoring case. For example, "China2" still becomes a
                            // font through contains, but its names are not normalized.
                            if(templatePreview.getRestype().equalsIgnoreCase("China")) {
                                templatePreview.setThumb_80(FontsParse.normalizeFontName(templatePreview.getThumb_80()));
                                templatePreview.setThumb_120(FontsParse.normalizeFontName(templatePreview.getThumb_120()));
                                if (templatePreview.getRes_arr() != null && templatePreview.getRes_arr().size() > 0) {
                                    templatePreview.getRes_arr().get(0).setInfo(FontsParse.normalizeFontName(templatePreview.getRes_arr().get(0).getInfo()));
                                }
                            }
                        }
                    } else
                        templatePreview.setTheme(-1);
                }


                {
                    // Each type picks a base band: 0 for type 0 and for unlisted types, one
                    // ORDER_FACTOR for type 1, two for type -1 and three for type -2.
                    long order = 0;
                    switch (templatePreview.getType()) {
                        case 0:
                            order = 0;
                            break;
                        case 1:
                            order = TemplatePreview.ORDER_FACTOR;
                            break;
                        case -1:
                            order = TemplatePreview.ORDER_FACTOR * 2L;
                            break;
                        case -2:
                            order = TemplatePreview.ORDER_FACTOR * 3L;
                            break;
                    }
                    // The stored order is the base minus the incoming order. For example, type 1
                    // with order 5 gives ORDER_FACTOR - 5. Queries sort Order descending, so a
                    // lower incoming order ranks earlier within a type. When ORDER_FACTOR is
                    // positive and above the incoming orders, type -2 ranks above -1, then 1, then
                    // 0. Preparing the same entity twice restores the original order: base - (base
                    // - 5) = 5.
                    templatePreview.setOrder(order - templatePreview.getOrder());
                }

                if (templatePreview.getTheme() == 9) {
                    if (templatePreview.getIsAssert()) {
                        // Bundled fonts use the relative "Fonts/" path, so thumb_80 "a.png" gives
                        // thumb_120 "Fonts/a.png".
                        templatePreview.setStyleJsonPath("Fonts/");
                        templatePreview.setThumb_120(templatePreview.getStyleJsonPath() + templatePreview.getThumb_80());
                        templatePreview.setNeedDown(false);
                        templatePreview.setIsNewMustTip(false);
                        templatePreview.setDownedSuccess(false);
                    } else {
                        // Fires once for each non-bundled font in the list, so preparing ten
                        // downloaded fonts records ten events.
                        TongJi.SensorsData.trackClick(R.string.模板列表页_模板操作_下载模板, mAppContext);

                        // All downloaded fonts share this one folder path, which deletePreview
                        // refuses to remove.
                        templatePreview.setStyleJsonPath(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/");
                        templatePreview.setNeedDown(true);
                        templatePreview.setIsNewMustTip(true);
                        templatePreview.setDownedSuccess(false);
                    }

                    // Font rows get height 96 and template rows 592, both passed through
                    // Utils.getRealPixel.
                    templatePreview.setHeight(Utils.getRealPixel(96));

                    // A font id is Constant.maxCacheSize plus the tracking id read as hex. For example,
                    // "1a" gives Constant.maxCacheSize + 26. A font and a template with the same tracking
                    // id therefore get different keys when Constant.maxCacheSize lies above the template
                    // ids. Integer.parseInt throws NumberFormatException for a null or non-hex id,
                    // or one above 7fffffff, so tracking ids must be hex that fits an int.
                    templatePreview.setId(Constant.maxCacheSize + Integer.parseInt(templatePreview.getFile_tracking_id(), 16));
                } else {
                    //预置模板的存储路径
                    if (
                            templatePreview.getIsAssert() && templatePreview.getTheme() < Constant.categoryCount && templatePreview.getTheme() >= 0
                    ) {
                        // Only bundled previews with a theme in 0..Constant.categoryCount-1 can index the
                        // asset tables. A bundled preview with theme -1 or higher falls to the
                        // download branch and is marked as needing download.
                        templatePreview.setStyleJsonPath(
                                Constant.resourcePaths[templatePreview.getTheme()]
                                        + templatePreview.getFile_tracking_id()
                                        + File.separator
                        );
                        // The thumb path joins the per-template asset folder and thumb_80. For
                        // example, theme 2 with tracking id "1a" gives resourcePaths[2] + "1a/" +
                        // thumb_80.
                        templatePreview.setThumb_120(templatePreview.getStyleJsonPath() + templatePreview.getThumb_80());
                        templatePreview.setNeedDown(false);
                        templatePreview.setIsNewMustTip(false);
                        templatePreview.setDownedSuccess(false);
                    } else {
                        // Downloaded templates, and bundled ones with an out-of-range theme, share
                        // this folder path.
                        templatePreview.setStyleJsonPath(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/");
                        templatePreview.setNeedDown(true);
                        templatePreview.setIsNewMustTip(true);
                        templatePreview.setDownedSuccess(false);
                    }
                    templatePreview.setHeight(Utils.getRealPixel(592));
                    // Template ids are the tracking id read as hex with no offset. For example,
                    // "ff" gives 255, and the same parse limits apply as in the font branch.
                    templatePreview.setId((long) Integer.parseInt(templatePreview.getFile_tracking_id(), 16));
                }

                // Every prepared entry starts as non-draft and visible, with history -1.
                templatePreview.setIsDraft(false);
                templatePreview.setIsHide(false);
                templatePreview.setHistory(-1L);
                // The result is discarded, as in findFontPreviewByTrackingId; only the getter's
                // own effect on the entity matters.
                templatePreview.getRes_arr();
            }
        }
        return previewArr;
    }

    /**
     * 获取字体(Theme=9)的数据
     *
     * @param isAssert 预置资源或服务器资源
     * @param isChina  只针对预置资源
     */
    public static List<TemplatePreview> loadThemeNinePreviews(
            boolean isAssert,
            boolean isChina
    ) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();
        // isChina is used only when isAssert is true. Fonts of both kinds are sorted by Order
        // descending, so the highest order band comes first.
        if (isAssert) {
            //获取Theme=9,IsAssert=true的预置资源
            return templatePreviewQueryBuilder.where(
                    templatePreviewQueryBuilder.and(
                            TemplatePreviewDao.Properties.Theme.eq(9),
                            TemplatePreviewDao.Properties.IsAssert.eq(true)
                    ),
                    TemplatePreviewDao.Properties.Restype.eq(isChina ? "China" : "English")

            ).orderDesc(TemplatePreviewDao.Properties.Order).list();
        } else {
            //获取Theme=9,IsAssert=false的数据
            return templatePreviewQueryBuilder.where(
                    templatePreviewQueryBuilder.and(
                            TemplatePreviewDao.Properties.Theme.eq(9),
                            TemplatePreviewDao.Properties.IsAssert.eq(false)
                    )
            ).orderDesc(TemplatePreviewDao.Properties.Order).list();
        }
    }


    /**
     * 获取指定主题下可显示的预览数据
     *
     * @param editTypePage 1或3，其他值返回null
     * @param showItem     theme主题数据
     */
    public static List<TemplatePreview> loadVisiblePreviews(
            int editTypePage,
            int showItem
    ) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();
        // Page 1 shows visible rows of the theme that either need no download or need a download
        // and have type -1 or -2. greenDAO ANDs the where arguments together.
        if (editTypePage == 1) {
            return templatePreviewQueryBuilder.where(
                    templatePreviewQueryBuilder.and(
                            TemplatePreviewDao.Properties.Theme.eq(showItem),
                            TemplatePreviewDao.Properties.IsHide.eq(false)
                    ),
                    templatePreviewQueryBuilder.or(
                            TemplatePreviewDao.Properties.NeedDown.eq(false),
                            templatePreviewQueryBuilder.and(
                                    TemplatePreviewDao.Properties.NeedDown.eq(true),
                                    TemplatePreviewDao.Properties.Type.eq(-1)
                            ),
                            templatePreviewQueryBuilder.and(
                                    TemplatePreviewDao.Properties.NeedDown.eq(true),
                                    TemplatePreviewDao.Properties.Type.eq(-2)
                            )
                    ),
                    TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version)
            ).orderDesc(TemplatePreviewDao.Properties.Order).list();
        } else if (editTypePage == 3) {
            // Page 3 takes the visible rows that need a download and have a type other than -1 or
            // -2. A visible row with NeedDown true therefore lands on exactly one of the two
            // pages.
            return templatePreviewQueryBuilder.where(
                    templatePreviewQueryBuilder.and(
                            TemplatePreviewDao.Properties.Theme.eq(showItem),
                            TemplatePreviewDao.Properties.IsHide.eq(false),
                            TemplatePreviewDao.Properties.NeedDown.eq(true)
                    ),
                    TemplatePreviewDao.Properties.Type.notEq(-1),
                    TemplatePreviewDao.Properties.Type.notEq(-2),
                    TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version)
            ).orderDesc(TemplatePreviewDao.Properties.Order).list();
        }
        // loadPreviewsByPicNum passes this null through to its caller unchanged.
        return null;
    }

    /**
     * 获取指定主题的网络模板数据（不包括Type为-1、-2的）
     *
     * @param theme 当前类型
     */
    public static List<TemplatePreview> loadNonAssertPreviewsByTheme(int theme) {
        Long startTime = System.currentTimeMillis();
        TemplatePreviewDao templatePreviewDao = DblibUtils.getDaoSession().getTemplatePreviewDao();
        startTime = System.currentTimeMillis();

        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = templatePreviewDao.queryBuilder();

        // Like page 3 of loadVisiblePreviews, but for non-bundled rows only and with no IsHide or
        // NeedDown filter.
        List<TemplatePreview> templatePreviewList = templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.Theme.eq(theme),
                TemplatePreviewDao.Properties.IsAssert.eq(false),
                TemplatePreviewDao.Properties.Type.notEq(-1),
                TemplatePreviewDao.Properties.Type.notEq(-2),
                TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version)
        ).orderDesc(TemplatePreviewDao.Properties.Order).list();
        return templatePreviewList;
    }


    /**
     * 获取无需下载的网络模板数据（不包括字体）
     */
    public static List<TemplatePreview> loadNonAssertNotDownPreviews() {
        Long startTime = System.currentTimeMillis();
        // Returns non-bundled, non-font rows that need no download, in database order since no
        // sorting is set.
        TemplatePreviewDao templatePreviewDao = DblibUtils.getDaoSession().getTemplatePreviewDao();
        startTime = System.currentTimeMillis();

        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = templatePreviewDao.queryBuilder();

        // This query and loadHiddenAssertPreviews bound ids by SuitsConstant.version, like the
        // other template queries.
        List<TemplatePreview> templatePreviewList = templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.IsAssert.eq(false),
                TemplatePreviewDao.Properties.NeedDown.eq(false),
                TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version),
                TemplatePreviewDao.Properties.Theme.notEq(9)
        ).list();
        return templatePreviewList;
    }

    /**
     * 获取已隐藏的预制资源
     */
    public static List<TemplatePreview> loadHiddenAssertPreviews() {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();
        // Theme is not filtered, so hidden bundled rows of every theme are returned if their id
        // passes the bound.
        List<TemplatePreview> previews = templatePreviewQueryBuilder.where(
                templatePreviewQueryBuilder.and(
                        TemplatePreviewDao.Properties.IsAssert.eq(true),
                        TemplatePreviewDao.Properties.IsHide.eq(true)
                ),
                TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version)
        ).list();
        return previews;
    }

    /**
     * 获取样式数据（不包括字体）
     */
    public static List<TemplatePreview> loadNonFontPreviews() {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();
        // Bundled and non-bundled rows alike, hidden ones included.
        return templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.Theme.notEq(9),
                TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version)
        ).list();
    }

    /**
     * 获取预置模板的数量
     */
    public static int countAssertPreviews() {
        // The count uses the same filters as loadAssertPreviews, including the id bound.
        List<TemplatePreview> previews = loadAssertPreviews();
        return previews == null ? 0 : previews.size();
    }

    /**
     * 获取网络模板的数量
     */
    public static int countNonAssertPreviews() {
        List<TemplatePreview> previews = loadNonAssertPreviews();
        return previews == null ? 0 : previews.size();
    }

    /**
     * 获取预置字体模板的数量
     */
    public static int countAssertFontPreviews() {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();
        // The font counts use no id bound, unlike the template counts above.
        List<TemplatePreview> previews = templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.Theme.eq(9),
                TemplatePreviewDao.Properties.IsAssert.eq(true)
        ).list();
        return previews == null ? 0 : previews.size();
    }

    /**
     * 获取网络字体模板的数量
     */
    public static int countNonAssertFontPreviews() {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();
        List<TemplatePreview> previews = templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.Theme.eq(9),
                TemplatePreviewDao.Properties.IsAssert.eq(false)
        ).list();
        return previews == null ? 0 : previews.size();
    }

    /**
     * 根据file_tracking_id获取（不包括字体）
     *
     * @param file_tracking_id 继承id
     * @return templatePreview 预览数据
     */
    public static TemplatePreview findNonFontPreviewByTrackingId(String file_tracking_id) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();

        // Returns whichever matching row the query gives first, since no ordering is set. Bundled
        // and downloaded copies are not told apart.
        List<TemplatePreview> previewArr = templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.Theme.notEq(9),
                TemplatePreviewDao.Properties.File_tracking_id.eq(file_tracking_id)
        ).list();
        if (previewArr != null && previewArr.size() > 0)
            return previewArr.get(0);

        return null;

    }

    /**
     * 根据file_tracking_id获取（分字体或模板）
     *
     * @param isFont           是否字体
     * @param file_tracking_id 继承id
     * @return templatePreview 预览数据
     */
    public static TemplatePreview findPreviewByKind (
            boolean isFont,
            String file_tracking_id
    ) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        List<TemplatePreview> previewArr;

        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();
        // isFont only chooses the theme filter. The first match is returned, or null when there is
        // none.
        if (!isFont) {
            previewArr = templatePreviewQueryBuilder.where(
                    TemplatePreviewDao.Properties.Theme.notEq(9),
                    TemplatePreviewDao.Properties.File_tracking_id.eq(file_tracking_id)
            ).list();
        } else {
            previewArr = templatePreviewQueryBuilder.where(
                    TemplatePreviewDao.Properties.Theme.eq(9),
                    TemplatePreviewDao.Properties.File_tracking_id.eq(file_tracking_id)
            ).list();
        }
        if (previewArr != null && previewArr.size() > 0)
            return previewArr.get(0);

        return null;
    }

    /**
     * 根据file_tracking_id获取草稿箱的对应数据（不包括字体）
     *
     * @param file_tracking_id 继承id
     * @return templatePreview 预览数据
     */
    public static TemplatePreview findDraftPreviewByTrackingId(String file_tracking_id) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();

        // Only rows flagged as drafts match, so a stored non-draft with this tracking id returns
        // null.
        List<TemplatePreview> previewArr = templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.File_tracking_id.eq(file_tracking_id),
                TemplatePreviewDao.Properties.IsDraft.eq(true),
                TemplatePreviewDao.Properties.Theme.notEq(9)
        ).list();
        if (previewArr != null && previewArr.size() > 0)
            return previewArr.get(0);

        return null;

    }

    /**
     * 获取所有网络字体
     */
    public static List<TemplatePreview> loadNonAssertFontPreviews() {
        // Returns downloaded fonts in database order, with no id bound.
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();

        List<TemplatePreview> previewArr = templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.Theme.eq(9),
                TemplatePreviewDao.Properties.IsAssert.eq(false)
        ).list();

        return previewArr;
    }


    /**
     * 根据file_tracking_id获取字体
     *
     * @param file_tracking_id 继承id
     * @return templatePreview 预览数据
     */
    public static TemplatePreview findFontPreviewByTrackingId(String file_tracking_id) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();

        List<TemplatePreview> previewArr = templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.Theme.eq(9),
                TemplatePreviewDao.Properties.File_tracking_id.eq(file_tracking_id)
        ).list();
        if (previewArr != null && previewArr.size() > 0) {
            // 预先加载资源列表
            previewArr.get(0).getRes_arr();
            return previewArr.get(0);
        }

        return null;

    }

    /**
     * 获取必须下载（消息提示）的资源
     *
     * @param showItem 主题
     */
    public static int countMustTipPreviews(
            int showItem
    ) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();
        // Counts rows of the theme whose IsNewMustTip is true. prepareTemplatePreviews sets it for
        // every non-bundled entry, so such rows are counted until the flag is set false.
        List<TemplatePreview> previews = templatePreviewQueryBuilder.where(
                templatePreviewQueryBuilder.and(
                        TemplatePreviewDao.Properties.Theme.eq(showItem),
                        TemplatePreviewDao.Properties.IsNewMustTip.eq(true)
                ),
                TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version)
        ).list();
        return previews == null ? 0 : previews.size();
    }

    public static void updatePreview(TemplatePreview
                                             templatePreview) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        TemplatePreviewDao templatePreviewDao = daoSession.getTemplatePreviewDao();
        res_arrDao res_arrDao = daoSession.getRes_arrDao();
        previewDicDao previewDicDao = daoSession.getPreviewDicDao();
        // The initial value is replaced by what insertOrReplace returns. Replacement is by primary
        // key, so every field of the entity overwrites the stored row.
        long templatePreview_id = templatePreview.getId();
        templatePreview_id = templatePreviewDao.insertOrReplace(templatePreview);

        List<res_arr> arr_arrs = templatePreview.getRes_arr();
        if (arr_arrs != null && arr_arrs.size() > 0) {
            for (res_arr tempRes_arr : arr_arrs) {
                tempRes_arr.setRes_id(templatePreview_id);
                // Whatever this local holds is overwritten by insertOrReplace. A res_arr with a
                // null id gets a new row, and one with an id replaces that row.
                long res_arr_id = 0;
                if (tempRes_arr.getId() == null) {
                    res_arr_id = 0;
                } else {
                    res_arr_id = tempRes_arr.getId();
                }
                res_arr_id = res_arrDao.insertOrReplace(tempRes_arr);
                tempRes_arr.setId(res_arr_id);

                // Reads the field directly, so only a previewDic already set on the object is
                // written.
                previewDic tempPreviewDic = tempRes_arr.previewDic;
                if (tempPreviewDic != null) {
                    // The previewDic shares its res_arr's id, matching the one-to-one link that
                    // savePreviews creates.
                    tempPreviewDic.setId(res_arr_id);
                    previewDicDao.insertOrReplace(tempPreviewDic);
                }
            }
        }
    }

    public static List<TemplatePreview> filterPreviewsByPicNum (
            int showItem,
            int currPicCount
    ) {
        DaoSession daoSession = DblibUtils.getDaoSession();
        QueryBuilder<TemplatePreview> templatePreviewQueryBuilder = daoSession.getTemplatePreviewDao().queryBuilder();
        // Unlike loadPreviewsByPicNum, hidden rows and rows of any download state are included.
        List<TemplatePreview> previewArr = templatePreviewQueryBuilder.where(
                TemplatePreviewDao.Properties.Theme.eq(showItem),
                TemplatePreviewDao.Properties.Id.lt(SuitsConstant.version)
        ).list();
        if (previewArr != null && previewArr.size() > 0) {
            for (int i = 0; i < previewArr.size(); i++) {
                TemplatePreview tempPreview = previewArr.get(i);
                List<res_arr> arr_arrs = tempPreview.getRes_arr();
                res_arr tempResArr = null;

                if (arr_arrs != null && arr_arrs.size() > 0) {
                    tempResArr = arr_arrs.get(0);
                }
                // A preview is kept when its first res_arr satisfies minPicNum <= count <=
                // maxPicNum. For example, with min 2 and max 4, counts 2 to 4 keep it and 5 drops
                // it. A preview with no res_arr is always dropped. The i-- makes the next pass
                // revisit the element that shifted into slot i.
                if (tempResArr == null || tempResArr.getMaxPicNum() < currPicCount || tempResArr.getMinPicNum() > currPicCount) {
                    //不满足当前模板数条件，则直接剔除
                    previewArr.remove(i);
                    i--;
                }
            }
        }
        if (previewArr != null) {
            int num = previewArr.size();
        }
        return previewArr;
    }

    /**
     * 根据需要的图片张数返回style
     *
     * @param editTypePage 1或3
     * @param showItem     主题
     * @param currPicCount 图片张数
     */
    public static List<TemplatePreview> loadPreviewsByPicNum (
            int editTypePage,
            int showItem,
            int currPicCount) {
        // Starts from the page-filtered visible rows, so pages other than 1 and 3 yield null and
        // skip the filter.
        List<TemplatePreview> previewArr = loadVisiblePreviews(editTypePage, showItem);
        //筛选出符合图片数的样式
        if (previewArr != null) {
            for (int i = 0; i < previewArr.size(); i++) {
                TemplatePreview tempPreview = previewArr.get(i);
                List<res_arr> arr_arrs = tempPreview.getRes_arr();
                res_arr tempResArr = null;

                if (arr_arrs != null && arr_arrs.size() > 0) {
                    tempResArr = arr_arrs.get(0);
                }
                // Same picture-count rule as filterPreviewsByPicNum, applied to the first res_arr
                // only.
                if (tempResArr == null || tempResArr.getMaxPicNum() < currPicCount || tempResArr.getMinPicNum() > currPicCount) {
                    //不满足当前模板数条件，则直接剔除
                    previewArr.remove(i);
                    i--;
                }
            }
        }
        return previewArr;
    }

    public static List<res_arr> getResArrByTrackingId (String file_tracking_id) {
        // Looks only at non-font rows and returns null when none matches.
        TemplatePreview tempPreview = findNonFontPreviewByTrackingId(file_tracking_id);
        if (tempPreview != null) {
            return tempPreview.getRes_arr();
        }
        return null;
    }

    public static List<res_arr> loadResArrByPreviewId (long id){
        DaoSession daoSession = DblibUtils.getDaoSession();
        // Returns the res_arr rows whose Res_id equals id, the link that savePreviews and
        // updatePreview set on each child.
        return daoSession.getRes_arrDao()._queryTemplatePreview_Res_arrList(id);
    }
}
