/*
 * Persists image-and-text drafts as JSON text files and reads them back into DraftBoxDatas
 * objects, and manages the per-page draft folders on disk. Saving builds a one-element JSON array
 * from a draftdata, holding top-level settings plus "imgs", "hotLinks", "texts" and optional
 * "cards" arrays, and parseDraftJsonFile reverses that mapping key by key. The page-level methods
 * keep DraftBoxDatas.pageDrafts index-aligned with AllPageBeans.allPages: each load, delete, copy
 * or clear changes both lists together, and delete and copy then persist the page order through
 * H5DraftBoxUtils.saveDraftOrder. The static draftDir and draftFile are set by initDraftFiles and
 * used later by saveDraftJsonByName through writeToDraftFile, so initDraftFiles must run first for
 * the current draft.
 */
package cn.garmevio.DraftBox;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.blankj.utilcode.util.CloseUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftBoxUtils
{
    /**
     * Folder of the draft most recently set up by initDraftFiles, draftBoxPath/draftName; shared
     * by every caller, so a later initDraftFiles call replaces it.
     */
    public static File draftDir;
    /**
     * Text file draftBoxPath/draftName/draftName.txt set by initDraftFiles; writeToDraftFile
     * writes here, so it is null until initDraftFiles has run once.
     */
    public static File draftFile;

    /**
     * Creates the draft-box root, the draft's own folder and an empty draftName.txt inside it if
     * any of them are absent, and stores the folder and file in the static fields. Existing files
     * are left as they are, so calling it again for the same draft keeps saved content.
     */
    public static void initDraftFiles(String draftName, String draftBoxPath) {
        File rootDir = new File(draftBoxPath + File.separator);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        DraftBoxUtils.draftDir = new File(draftBoxPath, draftName);
        if (!DraftBoxUtils.draftDir.exists()) {
            DraftBoxUtils.draftDir.mkdirs();
        }

        try {
            // Same layout that loadDraftsOfPage expects: folder X holding X.txt, e.g. draftName
            // "d1" gives <root>/d1/d1.txt. A failure to create the file is only printed, and
            // draftFile still points at the path.
            DraftBoxUtils.draftFile = new File(draftBoxPath + File.separator + draftName, draftName + ".txt");
            if(!DraftBoxUtils.draftFile.exists()) {
                DraftBoxUtils.draftFile.createNewFile();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents of draftFile with content by streaming it through a 1024-char buffer;
     * IOExceptions are printed and the file may then be partly written.
     */
    private static void writeToDraftFile(String content) {
        int len;
        BufferedWriter bw = null;

        try {
            BufferedReader in = new BufferedReader(new StringReader(content));
            // FileWriter without the append flag truncates the file, so each save overwrites the
            // previous JSON instead of adding to it.
            bw = new BufferedWriter(new FileWriter(DraftBoxUtils.draftFile));
            char[] buf = new char[1024];
            while((len = in.read(buf)) != -1) {
                bw.write(buf, 0, len);
            }
            bw.flush();
            bw.close();
            in.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            CloseUtils.closeIO(bw);
        }
    }

    /**
     * Serializes one draft into a single-element JSON array and writes it to jsonPath. Used by
     * copyDraftAt for drafts whose folder has moved; saveDraftJsonByName builds the same structure
     * but writes to draftFile and stores link rectangles as numbers.
     */
    public static void saveDraftJson(DraftBoxDatas.draftdata draft, String jsonPath) {
        JSONObject item;
        String content;
        StringBuilder strb = new StringBuilder();
        ArrayList<String> strs = new ArrayList<String>();
        JSONArray jsonArr = new JSONArray();
        try {
            // These key strings, including spellings such as "isModefy", "backgroud" and
            // "effAlph", are the same ones parseDraftJsonFile reads, so changing one here without
            // changing it there makes old and new drafts lose that field on load.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("saveSmallPic", draft.saveSmallPic);
            jsonObj.put("rectWidth", draft.rectWidth);
            jsonObj.put("rectHeight", draft.rectHeight);
            jsonObj.put("puzzleMode", draft.type);
            jsonObj.put("JsonName", draft.jsonName);
            jsonObj.put("JsonID", draft.jsonId);
            jsonObj.put("colorIndex", draft.colorIndex);
            jsonObj.put("wenIndex", draft.wenIndex);
            jsonObj.put("repeatIndex", draft.repeatIndex);
            jsonObj.put("color", draft.color);
            jsonObj.put("isModefy", draft.isModify);
            jsonObj.put("clrBackground", draft.clrBackground);
            jsonObj.put("backgroud", draft.background);
            jsonObj.put("pic3_4", draft.pic3x4);
            jsonObj.put("pic_Size", draft.picSize);
            jsonObj.put("waterColor", draft.waterColor);
            jsonObj.put("memoryTextAlign", draft.memoryTextAlign);
            jsonObj.put("header_pic", draft.headerPic);
            jsonObj.put("isEffDefault", draft.isEffDefault);
            jsonObj.put("effDefaultIndex", draft.effDefaultIndex);
            jsonObj.put("effAlph", draft.effAlpha);
            jsonObj.put("maskFgPic", draft.maskFgPic);
            jsonObj.put("ratio", draft.ratio);
            jsonObj.put("editFlag", draft.editFlag);
            jsonObj.put("maskVisible", draft.maskVisible);
            jsonObj.put("maxCount", draft.maxCount);
            jsonObj.put("templateId", draft.templateId);
            // The "qrcode_pic" key is omitted for a null or empty value; parseDraftJsonFile then
            // leaves draft.qrcodePic at whatever default draftdata gives it.
            if(draft.qrcodePic != null) {
                if(!draft.qrcodePic.equals("")) {
                    jsonObj.put("qrcode_pic", draft.qrcodePic);
                }
            }

            // One object per image, in list order, so the image order of the draft is kept across
            // save and load.
            JSONArray itemArr = new JSONArray();
            int i;
            for(i = 0; i < draft.imgs.size(); ++i) {
                JSONObject imgObj = new JSONObject();
                imgObj.put("pic", draft.imgs.get(i).pic);
                imgObj.put("copyPic", draft.imgs.get(i).copyPic);
                imgObj.put("OriRotation", draft.imgs.get(i).oriRotation);
                imgObj.put("effectIndex", draft.imgs.get(i).effectIndex);
                imgObj.put("effectAlph", draft.imgs.get(i).effectAlpha);
                imgObj.put("xOffset", draft.imgs.get(i).xOffset);
                imgObj.put("yOffset", draft.imgs.get(i).yOffset);
                imgObj.put("rotation", draft.imgs.get(i).rotation);
                imgObj.put("scale", draft.imgs.get(i).scale);
                imgObj.put("minScale", draft.imgs.get(i).minScale);
                imgObj.put("xinvert", draft.imgs.get(i).xInvert);
                imgObj.put("isReload", draft.imgs.get(i).isReload);
                imgObj.put("state", draft.imgs.get(i).state);
                imgObj.put("angle", draft.imgs.get(i).angle);
                itemArr.put(imgObj);
            }

            jsonObj.put("imgs", itemArr);
            itemArr = new JSONArray();
            // A null hotLinks list still yields an empty "hotLinks" array; null links and links
            // without a rectangle are dropped, so the saved array can be shorter than the list.
            if(draft.hotLinks != null) {
                for(i = 0; i < draft.hotLinks.size(); ++i) {
                    DraftBoxDatas.LinkData link = draft.hotLinks.get(i);
                    if(link == null) {
                        continue;
                    }

                    if(link.rect == null) {
                        continue;
                    }

                    // link rectangle edges are stored as strings here
                    item = new JSONObject();
                    item.put("linkText", link.linkText);
                    // The buffer is emptied before each edge so the values do not run together; a
                    // left edge of 12.5f is stored as the string "12.5".
                    strb.setLength(0);
                    strb.append("");
                    strb.append(link.rect.left);
                    item.put("rectLeft", strb.toString());
                    strb.setLength(0);
                    strb.append("");
                    strb.append(link.rect.top);
                    item.put("rectTop", strb.toString());
                    strb.setLength(0);
                    strb.append("");
                    strb.append(link.rect.right);
                    item.put("rectRight", strb.toString());
                    strb.setLength(0);
                    strb.append("");
                    strb.append(link.rect.bottom);
                    item.put("rectBottom", strb.toString());
                    itemArr.put(item);
                }
            }

            jsonObj.put("hotLinks", itemArr);
            itemArr = new JSONArray();
            for(i = 0; i < draft.texts.size(); ++i) {
                item = new JSONObject();
                item.put("FontColor", draft.texts.get(i).fontColor);
                item.put("autoStr", draft.texts.get(i).autoStr);
                item.put("Font", draft.texts.get(i).font);
                item.put("LayoutHeight", draft.texts.get(i).layoutHeight);
                item.put("LayoutWidth", draft.texts.get(i).layoutWidth);
                item.put("MaxFontSize", draft.texts.get(i).maxFontSize);
                item.put("MinFontSize", draft.texts.get(i).minFontSize);
                item.put("alignment", draft.texts.get(i).alignment);
                item.put("saveTextAlign", draft.texts.get(i).saveTextAlign);
                item.put("lineSpace", draft.texts.get(i).lineSpace);
                item.put("leftLineDistance", draft.texts.get(i).leftLineDistance);
                item.put("saveStr", draft.texts.get(i).saveStr);
                item.put("downFont", draft.texts.get(i).downFont);
                item.put("DefaultSize", draft.texts.get(i).defaultSize);
                item.put("isSizeChenged", draft.texts.get(i).isSizeChanged);
                item.put("isUserName", draft.texts.get(i).isUserName);
                item.put("direction", draft.texts.get(i).direction);
                item.put("fixedFontSize", draft.texts.get(i).fixedFontSize);
                item.put("movable", draft.texts.get(i).movable);
                itemArr.put(item);
            }

            jsonObj.put("texts", itemArr);
            // "cards" is written only when there is at least one card group, so a draft without
            // cards has no "cards" key and loads with draft.cards left as constructed.
            if(draft.cards != null && draft.cards.size() > 0) {
                itemArr = new JSONArray();
                for(i = 0; i < draft.cards.size(); ++i) {
                    ArrayList<CardInfo> cards = draft.cards.get(i);
                    JSONArray cardArr = new JSONArray();
                    if(cards != null && cards.size() > 0) {
                        for(int j = 0; j < cards.size(); ++j) {
                            CardInfo card = cards.get(j);
                            if(card != null) {
                                JSONObject cardObj = new JSONObject();
                                try {
                                    // Each card becomes an object with its own key mapped to its
                                    // value plus "isSel", e.g. {"size":"L","isSel":true}; a
                                    // JSONException on one card skips only that card.
                                    cardObj.put(card.key, card.itemValue);
                                    cardObj.put("isSel", card.isSel);
                                    cardArr.put(cardObj);
                                }
                                catch(JSONException e) {
                                }
                            }
                        }
                    }

                    // An empty or null group still adds an empty array, so group positions stay
                    // aligned with draft.cards on reload.
                    itemArr.put(cardArr);
                }

                jsonObj.put("cards", itemArr);
            }

            jsonObj.put("cardsCheckCount", draft.cardsCheckCount);
            jsonArr.put(jsonObj);
        }
        catch(JSONException e) {
            e.printStackTrace();
            // A JSON error returns before the file is opened, so any existing file at jsonPath
            // keeps its previous contents.
            return;
        }

        content = jsonArr.toString();
        BufferedWriter bw = null;
        try {
            BufferedReader in = new BufferedReader(new StringReader(content));
            // Creates or truncates jsonPath; its parent folder must already exist or FileWriter
            // throws, and the IOException is only printed.
            bw = new BufferedWriter(new FileWriter(jsonPath));
            char[] buf = new char[1024];
            while(true) {
                int len = in.read(buf);
                if(len == -1) {
                    break;
                }
                bw.write(buf, 0, len);
            }

            bw.flush();
            bw.close();
            in.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            CloseUtils.closeIO(bw);
        }
    }

    /**
     * Finds the first loaded draft in DraftBoxDatas.drafts whose jsonName equals jsonName and
     * writes it to draftFile using the same keys as saveDraftJson. The name must match a loaded
     * draft, and initDraftFiles must have set draftFile beforehand.
     */
    public static void saveDraftJsonByName(String jsonName) {
        JSONObject item;
        StringBuilder strb;
        ArrayList<String> strs;
        JSONArray jsonArr;
        JSONObject jsonObj;
        JSONArray itemArr;
        DraftBoxDatas.draftdata draft = null;
        // The search stops at the first match, so with duplicate names only the earliest draft is
        // saved.
        for(int k = 0; k < DraftBoxDatas.drafts.size(); ++k) {
            if (DraftBoxDatas.drafts.get(k).jsonName.equals(jsonName)) {
                draft = DraftBoxDatas.drafts.get(k);
                break;
            }
        }

        try {
            strb = new StringBuilder();
            strs = new ArrayList<String>();
            jsonArr = new JSONArray();
            jsonObj = new JSONObject();
            jsonObj.put("saveSmallPic", draft.saveSmallPic);
            jsonObj.put("rectWidth", draft.rectWidth);
            jsonObj.put("rectHeight", draft.rectHeight);
            jsonObj.put("puzzleMode", draft.type);
            jsonObj.put("JsonName", draft.jsonName);
            jsonObj.put("JsonID", draft.jsonId);
            jsonObj.put("colorIndex", draft.colorIndex);
            jsonObj.put("wenIndex", draft.wenIndex);
            jsonObj.put("repeatIndex", draft.repeatIndex);
            jsonObj.put("color", draft.color);
            jsonObj.put("isModefy", draft.isModify);
            jsonObj.put("clrBackground", draft.clrBackground);
            jsonObj.put("backgroud", draft.background);
            jsonObj.put("pic3_4", draft.pic3x4);
            jsonObj.put("pic_Size", draft.picSize);
            jsonObj.put("waterColor", draft.waterColor);
            jsonObj.put("memoryTextAlign", draft.memoryTextAlign);
            jsonObj.put("header_pic", draft.headerPic);
            jsonObj.put("isEffDefault", draft.isEffDefault);
            jsonObj.put("effDefaultIndex", draft.effDefaultIndex);
            jsonObj.put("effAlph", draft.effAlpha);
            jsonObj.put("maskFgPic", draft.maskFgPic);
            jsonObj.put("ratio", draft.ratio);
            jsonObj.put("editFlag", draft.editFlag);
            jsonObj.put("maskVisible", draft.maskVisible);
            jsonObj.put("maxCount", draft.maxCount);
            jsonObj.put("templateId", draft.templateId);
            if(draft.qrcodePic != null) {
                if(!draft.qrcodePic.equals("")) {
                    jsonObj.put("qrcode_pic", draft.qrcodePic);
                }
            }

            itemArr = new JSONArray();
            int i;
            for(i = 0; i < draft.imgs.size(); ++i) {
                JSONObject imgObj = new JSONObject();
                imgObj.put("pic", draft.imgs.get(i).pic);
                imgObj.put("copyPic", draft.imgs.get(i).copyPic);
                imgObj.put("OriRotation", draft.imgs.get(i).oriRotation);
                imgObj.put("effectIndex", draft.imgs.get(i).effectIndex);
                imgObj.put("effectAlph", draft.imgs.get(i).effectAlpha);
                imgObj.put("xOffset", draft.imgs.get(i).xOffset);
                imgObj.put("yOffset", draft.imgs.get(i).yOffset);
                imgObj.put("rotation", draft.imgs.get(i).rotation);
                imgObj.put("scale", draft.imgs.get(i).scale);
                imgObj.put("minScale", draft.imgs.get(i).minScale);
                imgObj.put("xinvert", draft.imgs.get(i).xInvert);
                imgObj.put("isReload", draft.imgs.get(i).isReload);
                imgObj.put("state", draft.imgs.get(i).state);
                imgObj.put("angle", draft.imgs.get(i).angle);
                itemArr.put(imgObj);
            }

            jsonObj.put("imgs", itemArr);
            itemArr = new JSONArray();
            if(draft.hotLinks != null) {
                for(i = 0; i < draft.hotLinks.size(); ++i) {
                    DraftBoxDatas.LinkData link = draft.hotLinks.get(i);
                    if(link == null) {
                        continue;
                    }

                    if(link.rect == null) {
                        continue;
                    }

                    // link rectangle edges are stored as numbers here
                    item = new JSONObject();
                    item.put("linkText", link.linkText);
                    strb.setLength(0);
                    // parseDraftJsonFile reads each edge with getString and then Float.parseFloat,
                    // and org.json turns a number into its text, so 12.5 and "12.5" load the same.
                    item.put("rectLeft", link.rect.left);
                    item.put("rectTop", link.rect.top);
                    item.put("rectRight", link.rect.right);
                    item.put("rectBottom", link.rect.bottom);
                    itemArr.put(item);
                }
            }

            jsonObj.put("hotLinks", itemArr);
            itemArr = new JSONArray();
            for(i = 0; i < draft.texts.size(); ++i) {
                item = new JSONObject();
                item.put("FontColor", draft.texts.get(i).fontColor);
                item.put("autoStr", draft.texts.get(i).autoStr);
                item.put("Font", draft.texts.get(i).font);
                item.put("LayoutHeight", draft.texts.get(i).layoutHeight);
                item.put("LayoutWidth", draft.texts.get(i).layoutWidth);
                item.put("MaxFontSize", draft.texts.get(i).maxFontSize);
                item.put("MinFontSize", draft.texts.get(i).minFontSize);
                item.put("alignment", draft.texts.get(i).alignment);
                item.put("saveTextAlign", draft.texts.get(i).saveTextAlign);
                item.put("lineSpace", draft.texts.get(i).lineSpace);
                item.put("leftLineDistance", draft.texts.get(i).leftLineDistance);
                item.put("saveStr", draft.texts.get(i).saveStr);
                item.put("downFont", draft.texts.get(i).downFont);
                item.put("DefaultSize", draft.texts.get(i).defaultSize);
                item.put("isSizeChenged", draft.texts.get(i).isSizeChanged);
                item.put("isUserName", draft.texts.get(i).isUserName);
                item.put("direction", draft.texts.get(i).direction);
                item.put("fixedFontSize", draft.texts.get(i).fixedFontSize);
                item.put("movable", draft.texts.get(i).movable);
                itemArr.put(item);
            }

            jsonObj.put("texts", itemArr);
            if(draft.cards != null && draft.cards.size() > 0) {
                itemArr = new JSONArray();
                for(i = 0; i < draft.cards.size(); ++i) {
                    ArrayList<CardInfo> cards = draft.cards.get(i);
                    JSONArray cardArr = new JSONArray();
                    if(cards != null && cards.size() > 0) {
                        for(int j = 0; j < cards.size(); ++j) {
                            CardInfo card = cards.get(j);
                            if(card != null) {
                                JSONObject cardObj = new JSONObject();
                                try {
                                    cardObj.put(card.key, card.itemValue);
                                    cardObj.put("isSel", card.isSel);
                                    cardArr.put(cardObj);
                                }
                                catch(JSONException e) {
                                }
                            }
                        }
                    }

                    itemArr.put(cardArr);
                }

                jsonObj.put("cards", itemArr);
            }
            jsonObj.put("cardsCheckCount", draft.cardsCheckCount);
            jsonArr.put(jsonObj);
        }
        catch(JSONException e) {
            e.printStackTrace();
            return;
        }

        // The content goes to the shared draftFile, not to a path derived from jsonName, so the
        // file chosen by the last initDraftFiles call is the one overwritten.
        DraftBoxUtils.writeToDraftFile(jsonArr.toString());
    }

    /**
     * Copies each image into currentDirPath/<draftName>. With images, the copy gets its extension
     * changed to ".ing". Without images, the named draft is looked up and each copy is renamed to
     * that image's copyPic path. In the second case draftName must match a loaded draft, or draft.imgs
     * throws outside the per-image try.
     */
    public static void renameDraftImages(String draftName, RotationImg[] images, String currentDirPath, Context context) {
        if(images != null) {
            for(int i = 0; i < images.length; ++i) {
                try {
                    // Each RotationImg is handled in its own try, so one failed copy or rename is
                    // printed and the loop goes on with the next image.
                    String sourcePic = images[i].path;
                    File dirFile = new File(currentDirPath + File.separator + draftName);
                    if(!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    // The copy goes into currentDirPath/draftName; the returned path is checked
                    // with exists() before renaming.
                    String targetPic = FileUtils.copyFileToDir(sourcePic, currentDirPath + File.separator + draftName);
                    File targetFile = new File(targetPic);
                    if(targetFile.exists()) {
                        // The part after the last dot is replaced, e.g. "dir/d1/photo.jpg" becomes
                        // "dir/d1/photo.ing"; a path with no dot makes substring throw, which this
                        // image's catch absorbs.
                        String newPicPath = targetPic.substring(0, targetPic.lastIndexOf('.')) + ".ing";
                        targetFile.renameTo(new File(newPicPath));
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // The images to copy come from the stored draft's pic paths rather than from the caller.
        DraftBoxDatas.draftdata draft = DraftBoxUtils.findDraftByName(draftName);
        for(int i = 0; i < draft.imgs.size(); ++i) {
            try {
                String sourcePic = draft.imgs.get(i).pic;
                File dirFile = new File(currentDirPath + File.separator + draftName);
                if(!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                String targetPic = FileUtils.copyFileToDir(sourcePic, currentDirPath + File.separator + draftName);
                File targetFile = new File(targetPic);
                if(targetFile.exists()) {
                    // The copy is renamed to the stored copyPic path, which may lie outside
                    // currentDirPath/draftName if copyPic says so.
                    String newPic = draft.imgs.get(i).copyPic;
                    targetFile.renameTo(new File(newPic));
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds pageDrafts from scratch so that pageDrafts.get(i) holds the drafts of
     * AllPageBeans.allPages.get(i). deleteDraftAt and copyDraftAt use the same index on both lists,
     * so this pairing must hold. Each page is read through the H5DraftBox form of its folder
     * (keepDir false).
     */
    public static void loadAllDrafts() {
        // Clearing first means repeated calls rebuild the list rather than append to it.
        DraftBoxDatas.pageDrafts.clear();
        for(int i = 0; AllPageBeans.allPages != null && i < AllPageBeans.allPages.size(); ++i) {

            // Null pages are removed from AllPageBeans.allPages rather than skipped. Skipping them
            // would leave pages one entry longer than pageDrafts and break the index pairing.
            if(AllPageBeans.allPages.get(i) == null) {
                AllPageBeans.allPages.remove(i);
                // stay on this index, the next page has moved into it
                i--;
                continue;
            }

            ArrayList<DraftBoxDatas.draftdata> lists = new ArrayList<DraftBoxDatas.draftdata>();
            String currentDirPath = AllPageBeans.allPages.get(i).htmlName + "//DraftBox/";
            // Entries are added in page order, one list per page, even when the page's folder is
            // missing and its list stays empty.
            DraftBoxUtils.loadDraftsOfPage(AllPageBeans.allPages.get(i), lists, false);
            DraftBoxDatas.pageDrafts.add(lists);
        }
    }

    /**
     * Loads only page 0 from its folder exactly as given (keepDir true) and inserts its drafts at
     * the front of pageDrafts, so page 0 of allPages and entry 0 of pageDrafts line up. If
     * allPages is empty or its first page is null, nothing is added.
     */
    public static void loadFirstDraft() {
        if(AllPageBeans.allPages.size() > 0) {
            ArrayList<DraftBoxDatas.draftdata> lists = new ArrayList<DraftBoxDatas.draftdata>();
            if((AllPageBeans.allPages.get(0)) != null) {
                DraftBoxUtils.loadDraftsOfPage(AllPageBeans.allPages.get(0), lists, true);
                DraftBoxDatas.pageDrafts.add(0, lists);
            }
        }
    }

    /**
     * Fills lists with the drafts of every OnePageBean in page, reading page.htmlName/DraftBox/
     * directly when keepDir is true, or the H5DraftBox form of that path when it is false. Pages
     * whose draft folder is absent or nearly empty trigger deletion of the page folder on disk.
     */
    public static void loadDraftsOfPage(AllPageBean page, ArrayList<DraftBoxDatas.draftdata> lists, boolean keepDir) {
        String dirPath;
        if(keepDir) {
            dirPath = page.htmlName + "/DraftBox/";
        }
        else {
            // With keepDir false, the TempDraftBox segment is swapped for H5DraftBox, e.g.
            // ".../appdata/TempDraftBox/T/DraftBox/" becomes ".../appdata/H5DraftBox/T/DraftBox/".
            dirPath = FileUtils.replaceFirstOccurrence(page.htmlName + "/DraftBox/", "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");
        }

        // With no DraftBox folder the method returns at once, leaves lists unchanged and deletes
        // nothing.
        if(!new File(dirPath).exists()) {
            return;
        }

        int i;
        for(i = 0; i < page.pages.size(); ++i) {
            OnePageBean onePage = page.pages.get(i);
            String filePath = dirPath + onePage.bgPath;
            File file = new File(filePath);
            // More than one entry is required, e.g. the X.txt file plus at least one image; a
            // folder holding only its text file counts as empty.
            if(file.exists() && file.listFiles().length > 1) {
                // Follows the initDraftFiles layout: bgPath "p1" is read from dirPath/p1/p1.txt.
                DraftBoxUtils.parseDraftJsonFile(filePath + "/" + onePage.bgPath + ".txt", lists);
                continue;
            }

            if(keepDir) {
                // Deletes the whole page folder, not only this sub-page's; the loop still
                // continues with the remaining sub-pages.
                FileUtils.deleteByPath(page.htmlName);
                continue;
            }

            // The H5DraftBox form of the page folder is deleted instead of the TempDraftBox form.
            FileUtils.deleteByPath(FileUtils.replaceFirstOccurrence(page.htmlName, "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox"));
        }
    }

    /**
     * Appends one draftdata to lists for each object in the JSON array stored at jsonFilePath; a
     * missing file leaves lists unchanged.
     */
    public static void parseDraftJsonFile(String jsonFilePath, ArrayList<DraftBoxDatas.draftdata> lists) {
        if(!new File(jsonFilePath).exists()) {
            return;
        }

        String result = FileUtils.readTextFile(jsonFilePath);
        try {
            // The top level must be a JSON array, as written by saveDraftJson and
            // saveDraftJsonByName; any other form throws and nothing is added.
            JSONArray jsonArr = new JSONArray(result);

            for(int i = 0; i < jsonArr.length(); ++i) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                DraftBoxDatas.draftdata draft = new DraftBoxDatas.draftdata();
                // Each field is set only when its key is present, so older files that lack newer
                // keys load with the draftdata defaults for those fields.
                if(jsonObj.has("saveSmallPic")) {
                    draft.saveSmallPic = jsonObj.getString("saveSmallPic");
                }

                if(jsonObj.has("rectWidth")) {
                    // rectWidth, rectHeight, clrBackground and cardsCheckCount are read with
                    // getInt; most other fields use getString, which turns a stored number or
                    // boolean into its text.
                    draft.rectWidth = jsonObj.getInt("rectWidth");
                }

                if(jsonObj.has("rectHeight")) {
                    draft.rectHeight = jsonObj.getInt("rectHeight");
                }

                if(jsonObj.has("puzzleMode")) {
                    draft.type = jsonObj.getString("puzzleMode");
                }

                if(jsonObj.has("JsonName")) {
                    draft.jsonName = jsonObj.getString("JsonName");
                }

                if(jsonObj.has("JsonID")) {
                    draft.jsonId = jsonObj.getString("JsonID");
                }

                if(jsonObj.has("colorIndex")) {
                    draft.colorIndex = jsonObj.getString("colorIndex");
                }

                if(jsonObj.has("wenIndex")) {
                    draft.wenIndex = jsonObj.getString("wenIndex");
                }

                if(jsonObj.has("repeatIndex")) {
                    draft.repeatIndex = jsonObj.getString("repeatIndex");
                }

                if(jsonObj.has("color")) {
                    draft.color = jsonObj.getString("color");
                }

                if(jsonObj.has("isModefy")) {
                    draft.isModify = jsonObj.getString("isModefy");
                }

                if(jsonObj.has("clrBackground")) {
                    draft.clrBackground = jsonObj.getInt("clrBackground");
                }

                if(jsonObj.has("backgroud")) {
                    draft.background = jsonObj.getString("backgroud");
                }

                if(jsonObj.has("pic3_4")) {
                    draft.pic3x4 = jsonObj.getString("pic3_4");
                }

                if(jsonObj.has("pic_Size")) {
                    draft.picSize = jsonObj.getString("pic_Size");
                }

                if(jsonObj.has("waterColor")) {
                    draft.waterColor = jsonObj.getString("waterColor");
                }

                if(jsonObj.has("memoryTextAlign")) {
                    draft.memoryTextAlign = jsonObj.getString("memoryTextAlign");
                }

                if(jsonObj.has("header_pic")) {
                    draft.headerPic = jsonObj.getString("header_pic");
                }

                if(jsonObj.has("isEffDefault")) {
                    draft.isEffDefault = jsonObj.getString("isEffDefault");
                }

                if(jsonObj.has("effDefaultIndex")) {
                    draft.effDefaultIndex = jsonObj.getString("effDefaultIndex");
                }

                if(jsonObj.has("effAlph")) {
                    draft.effAlpha = jsonObj.getString("effAlph");
                }

                if(jsonObj.has("maskFgPic")) {
                    draft.maskFgPic = jsonObj.getString("maskFgPic");
                }

                if(jsonObj.has("ratio")) draft.ratio = jsonObj.getString("ratio");
                if(jsonObj.has("editFlag")) draft.editFlag = jsonObj.getString("editFlag");
                if(jsonObj.has("maskVisible")) draft.maskVisible = jsonObj.getString("maskVisible");
                if(jsonObj.has("maxCount")) draft.maxCount = jsonObj.getString("maxCount");
                if(jsonObj.has("templateId")) draft.templateId = jsonObj.getString("templateId");

                if(jsonObj.has("qrcode_pic")) {
                    draft.qrcodePic = jsonObj.getString("qrcode_pic");
                }

                if(jsonObj.has("cardsCheckCount")) {
                    draft.cardsCheckCount = jsonObj.getInt("cardsCheckCount");
                }

                // Text entries are appended to draft.texts in file order.
                if(jsonObj.has("texts")) {
                    JSONArray textArr = jsonObj.getJSONArray("texts");
                    for(int j = 0; j < textArr.length(); ++j) {
                        JSONObject textJson = textArr.getJSONObject(j);
                        DraftBoxDatas.textData textData = new DraftBoxDatas.textData();
                        if(textJson.has("FontColor")) {
                            textData.fontColor = textJson.getString("FontColor");
                        }

                        if(textJson.has("autoStr")) {
                            textData.autoStr = textJson.getString("autoStr");
                        }

                        if(textJson.has("Font")) {
                            textData.font = textJson.getString("Font");
                        }

                        if(textJson.has("LayoutHeight")) {
                            textData.layoutHeight = textJson.getString("LayoutHeight");
                        }

                        if(textJson.has("LayoutWidth")) {
                            textData.layoutWidth = textJson.getString("LayoutWidth");
                        }

                        if(textJson.has("MaxFontSize")) {
                            textData.maxFontSize = textJson.getString("MaxFontSize");
                        }

                        if(textJson.has("MinFontSize")) {
                            textData.minFontSize = textJson.getString("MinFontSize");
                        }

                        if(textJson.has("alignment")) {
                            textData.alignment = textJson.getString("alignment");
                        }

                        if(textJson.has("saveTextAlign")) {
                            textData.saveTextAlign = textJson.getString("saveTextAlign");
                        }

                        if(textJson.has("lineSpace")) {
                            textData.lineSpace = textJson.getString("lineSpace");
                        }

                        if(textJson.has("leftLineDistance")) {
                            textData.leftLineDistance = textJson.getString("leftLineDistance");
                        }

                        if(textJson.has("saveStr")) {
                            textData.saveStr = textJson.getString("saveStr");
                        }

                        if(textJson.has("downFont")) {
                            textData.downFont = textJson.getString("downFont");
                        }

                        if(textJson.has("DefaultSize")) {
                            textData.defaultSize = textJson.getString("DefaultSize");
                        }

                        if(textJson.has("isSizeChenged")) {
                            textData.isSizeChanged = textJson.getString("isSizeChenged");
                        }

                        if(textJson.has("isUserName")) {
                            textData.isUserName = textJson.getString("isUserName");
                        }

                        if(textJson.has("direction")) textData.direction = textJson.getString("direction");
                        if(textJson.has("fixedFontSize")) textData.fixedFontSize = textJson.getString("fixedFontSize");
                        if(textJson.has("movable")) textData.movable = textJson.getString("movable");

                        draft.texts.add(textData);
                    }
                }

                // Image entries are appended in file order; effectAlph and isReload are read as
                // ints, the rest as strings.
                if(jsonObj.has("imgs")) {
                    JSONArray imgArr = jsonObj.getJSONArray("imgs");
                    for(int j = 0; j < imgArr.length(); ++j) {
                        JSONObject imgJson = imgArr.getJSONObject(j);
                        DraftBoxDatas.ImgsData imgData = new DraftBoxDatas.ImgsData();
                        if(imgJson.has("pic")) {
                            imgData.pic = imgJson.getString("pic");
                        }

                        if(imgJson.has("copyPic")) {
                            imgData.copyPic = imgJson.getString("copyPic");
                        }

                        if(imgJson.has("OriRotation")) {
                            imgData.oriRotation = imgJson.getString("OriRotation");
                        }

                        if(imgJson.has("effectIndex")) {
                            imgData.effectIndex = imgJson.getString("effectIndex");
                        }

                        if(imgJson.has("effectAlph")) {
                            imgData.effectAlpha = imgJson.getInt("effectAlph");
                        }

                        if(imgJson.has("xOffset")) {
                            imgData.xOffset = imgJson.getString("xOffset");
                        }

                        if(imgJson.has("yOffset")) {
                            imgData.yOffset = imgJson.getString("yOffset");
                        }

                        if(imgJson.has("rotation")) {
                            imgData.rotation = imgJson.getString("rotation");
                        }

                        if(imgJson.has("scale")) {
                            imgData.scale = imgJson.getString("scale");
                        }

                        if(imgJson.has("minScale")) {
                            imgData.minScale = imgJson.getString("minScale");
                        }

                        if(imgJson.has("xinvert")) {
                            imgData.xInvert = imgJson.getString("xinvert");
                        }

                        if(imgJson.has("isReload")) {
                            imgData.isReload = imgJson.getInt("isReload");
                        }

                        if(imgJson.has("state")) imgData.state = imgJson.getString("state");
                        if(imgJson.has("angle")) imgData.angle = imgJson.getString("angle");

                        draft.imgs.add(imgData);
                    }
                }

                // Link edges start at 0 and are parsed from text, so both string and number forms
                // are accepted; an unparsable edge is printed and stays 0.
                if(jsonObj.has("hotLinks")) {
                    JSONArray linkArr = jsonObj.getJSONArray("hotLinks");
                    for(int j = 0; j < linkArr.length(); ++j) {
                        JSONObject linkJson = linkArr.getJSONObject(j);
                        DraftBoxDatas.LinkData linkData = new DraftBoxDatas.LinkData();
                        if(linkJson.has("linkText")) {
                            linkData.linkText = linkJson.getString("linkText");
                        }

                        if(linkJson.has("isShowHandler")) {
                            // the value is read but not used
                            linkJson.getInt("isShowHandler");
                        }

                        float rectLeft = 0f;
                        float rectTop = 0f;
                        float rectRight = 0f;
                        float rectBottom = 0f;
                        if(linkJson.has("rectLeft")) {
                            String value = linkJson.getString("rectLeft");
                            try {
                                rectLeft = Float.parseFloat(value);
                            }
                            catch(NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        if(linkJson.has("rectTop")) {
                            String value = linkJson.getString("rectTop");
                            try {
                                rectTop = Float.parseFloat(value);
                            }
                            catch(NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        if(linkJson.has("rectRight")) {
                            String value = linkJson.getString("rectRight");
                            try {
                                rectRight = Float.parseFloat(value);
                            }
                            catch(NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        if(linkJson.has("rectBottom")) {
                            String value = linkJson.getString("rectBottom");
                            try {
                                rectBottom = Float.parseFloat(value);
                            }
                            catch(NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // only links with a non-empty rectangle are kept
                        if(rectRight > rectLeft && rectBottom > rectTop) {
                            linkData.rect = new RectF(rectLeft, rectTop, rectRight, rectBottom);
                            draft.hotLinks.add(linkData);
                        }
                    }
                }

                // Each inner array becomes one ArrayList<CardInfo>, including empty ones, so group
                // positions match the saved order.
                if(jsonObj.has("cards")) {
                    JSONArray cardsArr = jsonObj.getJSONArray("cards");
                    if(cardsArr != null) {
                        for(int j = 0; j < cardsArr.length(); ++j) {
                            JSONArray cardArr = cardsArr.getJSONArray(j);
                            ArrayList<CardInfo> cards = new ArrayList<CardInfo>();
                            if(cardArr != null && cardArr.length() > 0) {
                                List<String> itemKeys = new ArrayList<String>();
                                for(int k = 0; k < cardArr.length(); ++k) {
                                    JSONObject cardJson = cardArr.getJSONObject(k);
                                    if(cardJson == null) {
                                        continue;
                                    }

                                    Iterator<String> keys = cardJson.keys();
                                    String itemKey = null;
                                    String itemValue = null;
                                    boolean isSelected = false;
                                    // every key other than "isSel" is the item itself
                                    while(keys.hasNext()) {
                                        String key = keys.next();
                                        if(key.equals("isSel")) {
                                            isSelected = cardJson.getBoolean("isSel");
                                        }
                                        else {
                                            itemValue = cardJson.getString(key);
                                            itemKey = key;
                                        }
                                    }

                                    // Within one group a card is skipped when it has no item key,
                                    // no value, or a key already taken, so [{"a":"1"},{"a":"2"}]
                                    // loads only the first card.
                                    if((TextUtils.isEmpty(itemKey)) || itemValue == null || (itemKeys.contains(itemKey))) {
                                        continue;
                                    }

                                    CardInfo card = new CardInfo();
                                    card.key = itemKey;
                                    card.itemValue = itemValue;
                                    card.isSel = isSelected;
                                    cards.add(card);
                                    itemKeys.add(itemKey);
                                }

                                itemKeys.clear();
                            }

                            draft.cards.add(cards);
                        }
                    }
                }
                // The draft is added only after all of its parts parsed.
                lists.add(draft);
            }
        }
        catch(JSONException e) {
            // A JSONException stops the whole parse; drafts already added to lists stay there, and
            // the failing draft and any after it are lost.
            e.printStackTrace();
        }
    }

    /**
     * Deletes the H5DraftBox folder of the page at index, removes that index from both allPages
     * and pageDrafts, then saves the new page order. The index must be valid for both lists.
     */
    public static void deleteDraftAt(int index) {
        // The folder is storage root + H5DraftBox + the page's bgNetPath, e.g. ".../H5DraftBox/T"
        // for bgNetPath "T".
        String path = Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox" + "/" + AllPageBeans.allPages.get(index).bgNetPath;
        if(new File(path).exists()) {
            FileUtils.deleteByPath(path);
        }

        // Both lists drop the same position, keeping the pairing made by loadAllDrafts.
        AllPageBeans.allPages.remove(index);
        DraftBoxDatas.pageDrafts.remove(index);
        H5DraftBoxUtils.saveDraftOrder(AllPageBeans.allPages);
    }

    /**
     * Empties both in-memory lists, deletes the H5DraftBox tree and recreates it as an empty
     * folder.
     */
    public static void clearH5Drafts() {
        DraftBoxDatas.pageDrafts.clear();
        AllPageBeans.allPages.clear();
        String path = Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox";
        File file = new File(path);
        if(file.exists()) {
            FileUtils.deleteByPath(path);
        }

        file.mkdirs();
    }

    /**
     * Duplicates the page at index under a new folder name: copies its H5DraftBox folder,
     * deep-copies its drafts and page bean, rewrites the paths that contain the old folder name,
     * saves the copied drafts, and inserts the copy at index 0 of both lists before saving the
     * order.
     */
    public static void copyDraftAt(int index) {
        // The source is the H5DraftBox form of the page's htmlName; bgNetPath is the folder name
        // that all later path rewrites look for.
        String srcDir = FileUtils.replaceFirstOccurrence(AllPageBeans.allPages.get(index).htmlName, "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");
        String currentTimeStr = AllPageBeans.allPages.get(index).bgNetPath;
        String oldFolder = "/" + currentTimeStr + "/";
        // The new name is the current millisecond time plus a random 0 to 99, so two copies made
        // in the same millisecond usually still differ.
        String newTimeStr = "" + (System.currentTimeMillis() + new Random().nextInt(100));
        String newFolder = "/" + newTimeStr + "/";
        // The first occurrence of the old name in srcDir is swapped, e.g. ".../H5DraftBox/T"
        // becomes ".../H5DraftBox/N".
        String newDir = FileUtils.replaceFirstOccurrence(srcDir, currentTimeStr, newTimeStr);
        File newDirFile = new File(newDir);
        if(!newDirFile.exists()) {
            newDirFile.mkdirs();
        }

        // copy every file of the selected draft folder into the new folder
        try {
            // A copy failure is only printed; the drafts and page bean are still duplicated and
            // inserted.
            FileUtils.copyDirectory(srcDir, newDir);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Drafts are copied through DraftBoxDatas.copyDraft so that the path changes below do not
        // alter the source page's drafts.
        ArrayList<DraftBoxDatas.draftdata> draftList = DraftBoxDatas.pageDrafts.get(index);
        ArrayList<DraftBoxDatas.draftdata> copiedList = new ArrayList<DraftBoxDatas.draftdata>();
        int i;
        for(i = 0; i < draftList.size(); ++i) {
            copiedList.add(DraftBoxDatas.copyDraft(draftList.get(i)));
        }

        // point the copied drafts at the new folder and save them there
        int j;
        for(i = 0; i < copiedList.size(); ++i) {
            for(j = 0; j < copiedList.get(i).imgs.size(); ++j) {
                // Only the slash-bounded form "/T/" is replaced, so a copyPic of
                // ".../T/DraftBox/d1/a.ing" becomes ".../N/DraftBox/d1/a.ing", while a "T"
                // appearing elsewhere without surrounding slashes is left alone.
                copiedList.get(i).imgs.get(j).copyPic = FileUtils.replaceFirstOccurrence(copiedList.get(i).imgs.get(j).copyPic, oldFolder, newFolder);
                DraftBoxDatas.draftdata copied = copiedList.get(i);
                // The file follows the initDraftFiles layout in the new folder,
                // <root>/H5DraftBox/N/DraftBox/<jsonName>/<jsonName>.txt, and is recreated empty
                // before saveDraftJson fills it.
                String draftFilePath = Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox" + "/" + newTimeStr + "/DraftBox/" + copied.jsonName + "/" + copied.jsonName + ".txt";
                File copiedDraftFile = new File(draftFilePath);
                try {
                    if(copiedDraftFile.exists()) {
                        copiedDraftFile.delete();
                        copiedDraftFile.createNewFile();
                    }
                    else {
                        copiedDraftFile.createNewFile();
                    }
                    DraftBoxUtils.saveDraftJson(copied, draftFilePath);
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The copy keeps htmlName under TempDraftBox, the form that loadAllDrafts maps to
        // H5DraftBox when reading it back.
        AllPageBean page = AllPageBean.deepCopy(AllPageBeans.allPages.get(index));
        page.htmlName = Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox" + "/" + newTimeStr;
        page.bgNetPath = newTimeStr;
        page.picPath = FileUtils.replaceFirstOccurrence(page.picPath, oldFolder, newFolder);
        page.filePath = FileUtils.replaceFirstOccurrence(page.filePath, oldFolder, newFolder);
        for(i = 0; i < page.pages.size(); ++i) {
            page.pages.get(i).bgNetPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).bgNetPath, oldFolder, newFolder);
            // bgName is derived from the already rewritten bgNetPath, in its H5DraftBox form.
            page.pages.get(i).bgName = FileUtils.replaceFirstOccurrence(page.pages.get(i).bgNetPath, "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");
            page.pages.get(i).iconPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).iconPath, oldFolder, newFolder);
            // The image groups imgsA through imgsH get the same "/T/" to "/N/" rewrite for both
            // path and maskPath.
            for(j = 0; j < page.pages.get(i).imgsA.size(); ++j) {
                page.pages.get(i).imgsA.get(j).path = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsA.get(j).path, oldFolder, newFolder);
                page.pages.get(i).imgsA.get(j).maskPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsA.get(j).maskPath, oldFolder, newFolder);
            }

            for(j = 0; j < page.pages.get(i).imgsB.size(); ++j) {
                page.pages.get(i).imgsB.get(j).path = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsB.get(j).path, oldFolder, newFolder);
                page.pages.get(i).imgsB.get(j).maskPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsB.get(j).maskPath, oldFolder, newFolder);
            }

            for(j = 0; j < page.pages.get(i).imgsC.size(); ++j) {
                page.pages.get(i).imgsC.get(j).path = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsC.get(j).path, oldFolder, newFolder);
                page.pages.get(i).imgsC.get(j).maskPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsC.get(j).maskPath, oldFolder, newFolder);
            }

            for(j = 0; j < page.pages.get(i).imgsD.size(); ++j) {
                page.pages.get(i).imgsD.get(j).path = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsD.get(j).path, oldFolder, newFolder);
                page.pages.get(i).imgsD.get(j).maskPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsD.get(j).maskPath, oldFolder, newFolder);
            }

            for(j = 0; j < page.pages.get(i).imgsE.size(); ++j) {
                page.pages.get(i).imgsE.get(j).path = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsE.get(j).path, oldFolder, newFolder);
                page.pages.get(i).imgsE.get(j).maskPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsE.get(j).maskPath, oldFolder, newFolder);
            }

            for(j = 0; j < page.pages.get(i).imgsF.size(); ++j) {
                page.pages.get(i).imgsF.get(j).path = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsF.get(j).path, oldFolder, newFolder);
                page.pages.get(i).imgsF.get(j).maskPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsF.get(j).maskPath, oldFolder, newFolder);
            }

            for(j = 0; j < page.pages.get(i).imgsG.size(); ++j) {
                page.pages.get(i).imgsG.get(j).path = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsG.get(j).path, oldFolder, newFolder);
                page.pages.get(i).imgsG.get(j).maskPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsG.get(j).maskPath, oldFolder, newFolder);
            }

            for(j = 0; j < page.pages.get(i).imgsH.size(); ++j) {
                page.pages.get(i).imgsH.get(j).path = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsH.get(j).path, oldFolder, newFolder);
                page.pages.get(i).imgsH.get(j).maskPath = FileUtils.replaceFirstOccurrence(page.pages.get(i).imgsH.get(j).maskPath, oldFolder, newFolder);
            }
        }

        // rewrite the HtmlData json of the copy if it exists
        File htmlDataFile = new File(FileUtils.replaceFirstOccurrence(page.htmlName + "/HtmlData/" + page.jsonFileName + ".json", "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox"));
        try {
            // The page JSON is rewritten only when the copied folder already holds it; otherwise
            // page.title keeps its copied value.
            if(htmlDataFile.exists()) {
                htmlDataFile.delete();
                htmlDataFile.createNewFile();
                page.title = H5DraftBoxUtils.savePageJson(page, true);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        // Inserting at 0 in both lists keeps the pairing and puts the copy first in the saved
        // order.
        DraftBoxDatas.pageDrafts.add(0, copiedList);
        AllPageBeans.allPages.add(0, page);
        H5DraftBoxUtils.saveDraftOrder(AllPageBeans.allPages);
    }

    /**
     * Deletes the folder dir/jsonName/ of every loaded draft whose jsonName equals jsonName and
     * returns the index of the last match, or -1 when there is none or jsonName is null.
     * DraftBoxDatas.drafts itself is not changed, so the caller must remove the entry using the
     * returned index.
     */
    public static int deleteDraftFile(String jsonName, String dir) {
        PLog.logVerbose("delete", "DelJsonFile(String jsonName) - " + jsonName);
        int delPos = -1;
        int i;
        for(i = 0; i < DraftBoxDatas.drafts.size(); ++i) {
            if(jsonName != null) {
                if(DraftBoxDatas.drafts.get(i).jsonName != null) {
                    if(jsonName.equals(DraftBoxDatas.drafts.get(i).jsonName)) {
                        PLog.logVerbose("delete", "jsonName.equals - " + jsonName);
                        // The loop does not stop at a match, so with duplicate names the same
                        // folder is deleted again and the returned index is the last one.
                        FileUtils.deleteByPath(dir + File.separator + jsonName + File.separator);
                        delPos = i;
                    }
                }
            }
        }

        PLog.logVerbose("delete", "\u5220\u9664\u5931\u8d25 ");
        return delPos;
    }

    /**
     * Returns the first draft in DraftBoxDatas.drafts whose jsonName equals name, or null when
     * none does; every entry must have a non-null jsonName, since equals is called on it.
     */
    public static DraftBoxDatas.draftdata findDraftByName(String name) {
        int i;
        DraftBoxDatas.draftdata draft = null;
        for(i = 0; i < DraftBoxDatas.drafts.size(); ++i) {
            if(DraftBoxDatas.drafts.get(i).jsonName.equals(name)) {
                draft = DraftBoxDatas.drafts.get(i);
                break;
            }
        }

        return draft;
    }

    /**
     * Builds a name from the current local time as yyyyMMddHHmmss followed by a random 0 to 99
     * written without padding, so results are 15 or 16 digits long.
     */
    public static String generateTimeStamp() {
        long time = System.currentTimeMillis();
        // Math.random() * 100.0 cast to int gives 0 to 99; a value of 7 appends "7", a value of 42
        // appends "42".
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(time)) + String.format("%d", Integer.valueOf(((int)(Math.random() * 100.0))));
    }
}
