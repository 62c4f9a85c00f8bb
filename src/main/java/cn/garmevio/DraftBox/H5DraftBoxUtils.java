/*
 * Saves and restores H5 drafts as JSON files under the app's storage path, using org.json for both
 * directions. On load, loadH5DraftBoxes scans the H5DraftBox folder and puts drafts in the order
 * kept in order.json (read by loadDraftOrder). It parses each draft's page file with loadPageBean
 * and fills the shared static list AllPageBeans.allPages; loadTempDraftBoxes then puts
 * TempDraftBox drafts in front of that list. On save, savePageJson, saveSuitFile and
 * saveDraftOrder build matching JSON and pass the text to writeStringToFile, and saveAllDrafts
 * writes the current page and its suits in one call. Readers and writers must agree key by key,
 * and many keys fill fields with other names, so a key changed on one side must change on the
 * other.
 */
package cn.garmevio.DraftBox;

import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.OneImgBean;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.clickBean;
import cn.garmevio.h5Data.fgBean;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.suits.SpecialFrameAnimation;
import cn.garmevio.suits.Suit;
import cn.garmevio.suits.SuitOneTemplate;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no state of its own. It reads and writes static state held
 * elsewhere: AllPageBeans.allPages and current, AllSuits.suit and defaultSuit,
 * ApplyConstant.widthIndex and version, and DraftBoxDatas.draftData.
 */
public class H5DraftBoxUtils {

    /**
     * Rebuilds AllPageBeans.allPages from disk. A draft folder counts only when its DraftBox and
     * HtmlData subfolders both exist and both hold at least one entry; the first HtmlData entry is
     * taken as the page JSON. Drafts named in order.json come first, in that file's order,
     * followed by the remaining scanned drafts in listing order. Example: order.json names B then
     * A and the scan finds complete folders A, B and C, so the list ends up B, A, C. Drafts whose
     * JSON cannot be loaded are left out.
     */
    public static void loadH5DraftBoxes() {
        // Cleared first, so each call replaces the list rather than adding to it; any TempDraftBox
        // drafts added earlier by loadTempDraftBoxes are dropped as well.
        AllPageBeans.allPages.clear();
        //读取第二层缓存
        File H5DraftBox = new File(Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox");
        File[] H5BoxDrafts;

        ArrayList<String> tempOrder;
        // Collects the HtmlData JSON path of each complete draft found by the scan. Paths also
        // named in order.json are removed from it before the leftovers are appended at the end.
        ArrayList<String> TempHtmlData = new ArrayList<String>();

        // When the H5DraftBox folder is missing, nothing is loaded and the list stays empty after
        // the clear above.
        if(H5DraftBox.exists()) {
            // The listing also contains order.json itself, which is a file. For that entry the
            // DraftBox and HtmlData paths below do not exist, so the completeness test skips it.
            H5BoxDrafts = H5DraftBox.listFiles();

            //读取order文件
            tempOrder = loadDraftOrder(Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox/order.json");

            // tempOrder is never null here, because loadDraftOrder returns an empty list when
            // order.json is missing or unreadable.
            for(int i = 0; i < H5BoxDrafts.length; i++) {
                // Both subfolders are built from the draft folder's own path, so each draft is
                // checked on its own.
                File DraftBoxPic = new File(H5BoxDrafts[i].getPath() + "/DraftBox/");
                File HtmlData = new File(H5BoxDrafts[i].getPath() + "/HtmlData/");

                // The exists() checks come first and && short-circuits, so listFiles() is only
                // called on paths that exist. Both folders must be non-empty for the draft to
                // count.
                if(DraftBoxPic.exists() && HtmlData.exists() && DraftBoxPic.listFiles().length > 0 && HtmlData.listFiles().length > 0) {
                    // Only the first listed entry of HtmlData is used. File.listFiles gives no
                    // guaranteed order, so a draft is expected to keep a single file there.
                    TempHtmlData.add(HtmlData.listFiles()[0].getPath());
                }
            }

            //从TempHtmlData中移除order里已有的草稿
            for(int j = 0; j < tempOrder.size(); j++) {
                // Null or empty order entries are skipped, both here and in the loading loop
                // below.
                if(tempOrder.get(j) != null && !tempOrder.get(j).equals("")) {
                    // Order entries can hold paths under TempDraftBox. The TempDraftBox and
                    // H5DraftBox segments are passed to FileUtils.replaceFirstOccurrence so that
                    // such an entry can match the path the scan built under H5DraftBox.
                    String tempPath = FileUtils.replaceFirstOccurrence(tempOrder.get(j), "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");

                    for(int i = 0; i < TempHtmlData.size(); i++) {
                        if(tempPath.equals(TempHtmlData.get(i))) {
                            // Removes the match and steps i back by one, so the element that
                            // shifts into slot i is tested too. Every equal path is removed, not
                            // only the first.
                            TempHtmlData.remove(i);
                            // Without this step back, the element right after a removed match
                            // would be skipped. Two equal paths in a row would then leave one
                            // behind, and that draft would be loaded twice.
                            i--;
                        }
                    }
                }
            }

            //将order按顺序添加到集合
            for(int i = 0; i < tempOrder.size(); i++) {
                if(tempOrder.get(i) != null && !tempOrder.get(i).equals("")) {
                    // The same rewrite as in the removal loop, so a draft is loaded from the same
                    // path that was matched and removed above.
                    String tempPath = FileUtils.replaceFirstOccurrence(tempOrder.get(i), "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");
                    // An order entry is loaded even if the scan did not count its folder as
                    // complete. loadPageBean only needs the JSON file itself to exist and be
                    // non-empty.
                    AllPageBean temp = loadPageBean(tempPath);
                    // A null result (file missing, empty, or holding an empty JSON array) is
                    // skipped, so order entries that point at deleted drafts drop out quietly.
                    if(temp != null) AllPageBeans.allPages.add(temp);
                }
            }

            //将剩余的添加到集合
            for(int i = 0; i < TempHtmlData.size(); i++) {
                // The leftovers keep the order in which the scan found them, which depends on
                // listFiles.
                AllPageBean temp = loadPageBean(TempHtmlData.get(i));
                if(temp != null) AllPageBeans.allPages.add(temp);
            }
        }
    }

    /**
     * Adds each complete draft found under TempDraftBox to the front of AllPageBeans.allPages, and
     * its page drafts to the front of DraftBoxDatas.pageDrafts. It uses the same completeness test
     * as loadH5DraftBoxes.
     */
    public static void loadTempDraftBoxes() {

        // Scans the TempDraftBox folder with the same subfolder checks as loadH5DraftBoxes. Unlike
        // that method it does not clear AllPageBeans.allPages, so it adds to whatever is already
        // there.
        File TempDraftBox = new File(Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox");
        File[] TempBoxDrafts;
        // A missing TempDraftBox folder leaves the list and the draft data unchanged.
        if(TempDraftBox.exists()) {
            TempBoxDrafts = TempDraftBox.listFiles();
            // Each complete draft is inserted at index 0, so the last one scanned ends up first.
            // Example: the scan yields X then Y and the list held H, so the result is Y, X, H.
            for(int i = 0; i < TempBoxDrafts.length; i++) {
                File DraftBoxPic = new File(TempBoxDrafts[i].getPath() + "/DraftBox/");
                File HtmlData = new File(TempBoxDrafts[i].getPath() + "/HtmlData/");

                // Same completeness test as the H5DraftBox scan: both subfolders must exist and
                // hold at least one entry.
                if(DraftBoxPic.exists() && HtmlData.exists() && DraftBoxPic.listFiles().length > 0 && HtmlData.listFiles().length > 0) {
                    // As in loadH5DraftBoxes, only the first listed HtmlData entry is parsed.
                    AllPageBean temp = loadPageBean(HtmlData.listFiles()[0].getPath());
                    // Inserting at the front puts unfinished temp drafts ahead of the ones in
                    // H5DraftBox. Running loadH5DraftBoxes afterwards would clear them again.
                    if(temp != null) AllPageBeans.allPages.add(0, temp);
                    // Runs once for each complete draft, even when loadPageBean returned null and
                    // nothing was added to the page list.
                    DraftBoxUtils.loadFirstDraft();
                }
            }
        }


    }

    /**
     * Reads a suit file written by saveSuitFile. The root must be a JSON array; a new Suit is
     * built for each element, so only the last element's Suit is returned. It returns null when
     * the file is missing or the array is empty. If parsing fails partway, the exception is
     * printed and the Suit built so far is returned partly filled, or null if the failure came
     * before the first element.
     */
    public static Suit loadSuit(String filePath) {
        String suitJson = null;
        // suitJson => Suit
        Suit suit = null;

        File suitFile = new File(filePath);
        // A missing file returns null without any parsing.
        if(suitFile.exists())
            suitJson = FileUtils.readTextFile(filePath);
        else
            return suit;

        try {
            // saveSuitFile writes an array with exactly one object, which makes this loop run once
            // for files it produced.
            JSONArray root = new JSONArray(suitJson);
            for(int i = 0; i < root.length(); i++) {
                JSONObject holder = root.getJSONObject(i);

                // A fresh Suit per element means data from earlier elements is discarded. Fields
                // whose keys are absent keep whatever defaults Suit gives them.
                suit = new Suit();

                // Every key is checked with has() before it is read. Absent keys leave defaults,
                // which matches how saveSuitFile's JSONObject.put drops keys whose value is null.
                if(holder.has("themeId")) {
                    suit.themeId = holder.getString("themeId");
                }

                if(holder.has("name")) {
                    suit.name = holder.getString("name");
                }

                if(holder.has("rhythm")) {
                    // getInt on a JSON number that has a fraction truncates it, so a rhythm of 2.7
                    // loads as 2.
                    suit.rhythm = holder.getInt("rhythm");
                }

                if(holder.has("musicName")) {
                    suit.musicName = holder.getString("musicName");
                }

                if(holder.has("musicPath")) {
                    suit.musicPath = holder.getString("musicPath");
                }

                if(holder.has("pageNum")) {
                    suit.pageNum = holder.getInt("pageNum");
                }

                // A list of lists: one inner array per entry, each element an object with a
                // "picAnimation" number.
                if(holder.has("picAnimationJsonLists")) {
                    JSONArray lists = holder.getJSONArray("picAnimationJsonLists");
                    for(int j = 0; j < lists.length(); j++) {
                        JSONArray list = lists.getJSONArray(j);
                        ArrayList<Integer> childList = new ArrayList<>();
                        for(int k = 0; k < list.length(); k++) {
                            JSONObject child = list.getJSONObject(k);
                            // An inner element with no "picAnimation" key is stored as -1 rather
                            // than skipped, so positions in the inner list are kept. Example:
                            // [[{"picAnimation":3},{}]] loads as [[3, -1]].
                            int holderInt = -1;
                            if(child.has("picAnimation")) {
                                holderInt = child.getInt("picAnimation");
                            }
                            childList.add(holderInt);
                        }
                        suit.picAnimationJsonLists.add(childList);
                    }
                }


                // Each array element is an object that repeats the list's own key, for example
                // {"intervalAnimationUp": 5}. Elements without that key are skipped, so unlike
                // picAnimationJsonLists the list shrinks instead of holding a placeholder.
                if(holder.has("intervalAnimationUp")) {
                    JSONArray childs = holder.getJSONArray("intervalAnimationUp");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        if(child.has("intervalAnimationUp")) {
                            suit.intervalAnimationUp.add(child.getInt("intervalAnimationUp"));
                        }
                    }
                }

                if(holder.has("intervalAnimationDown")) {
                    JSONArray childs = holder.getJSONArray("intervalAnimationDown");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        if(child.has("intervalAnimationDown")) {
                            suit.intervalAnimationDown.add(child.getInt("intervalAnimationDown"));
                        }
                    }
                }

                // One inner array of foreground descriptions per entry. Each becomes an fgBean,
                // with absent keys left at fgBean's defaults.
                if(holder.has("SuitFGs")) {
                    JSONArray lists = holder.getJSONArray("SuitFGs");
                    for(int j = 0; j < lists.length(); j++) {
                        JSONArray list = lists.getJSONArray(j);
                        ArrayList<fgBean> childList = new ArrayList<>();
                        for(int k = 0; k < list.length(); k++) {
                            JSONObject child = list.getJSONObject(k);
                            fgBean holderFG = new fgBean();
                            if(child.has("fgPath")) {
                                holderFG.fgPath = child.getString("fgPath");
                            }
                            if(child.has("fgNetPath")) {
                                holderFG.fgNetPath = child.getString("fgNetPath");
                            }
                            if(child.has("fgJsPath")) {
                                holderFG.fgJsPath = child.getString("fgJsPath");
                            }
                            if(child.has("fgNetJsPath")) {
                                holderFG.fgNetJsPath = child.getString("fgNetJsPath");
                            }
                            if(child.has("fgName")) {
                                holderFG.fgName = child.getString("fgName");
                            }
                            if(child.has("isAgain")) {
                                holderFG.isAgain = child.getBoolean("isAgain");
                            }
                            if(child.has("startWaitNum")) {
                                holderFG.startWaitNum = child.getInt("startWaitNum");
                            }
                            if(child.has("intervalWaitNum")) {
                                holderFG.intervalWaitNum = child.getInt("intervalWaitNum");
                            }
                            if(child.has("picNum")) {
                                holderFG.picNum = child.getInt("picNum");
                            }
                            // A JSON integer such as 2 still reads correctly through getDouble,
                            // becoming 2.0f.
                            if(child.has("speed")) {
                                // "speed" is read with getDouble and narrowed, as loadPageBean
                                // does for the fgAnimationBean "speed", so a fraction is kept.
                                holderFG.speed = (float) child.getDouble("speed");
                            }
                            // Start coordinates go through getInt, so fractional values are
                            // truncated toward zero.
                            if(child.has("fgStartX")){
                                holderFG.fgStartX = child.getInt("fgStartX");
                            }
                            if(child.has("fgStartY")){
                                holderFG.fgStartY = child.getInt("fgStartY");
                            }
                            childList.add(holderFG);
                        }
                        suit.SuitFGs.add(childList);
                    }
                }

                // Each template element maps "templateId" to templateId and "jsonPath" to
                // templatePath, the same pairing saveSuitFile writes.
                if(holder.has("templates")) {
                    JSONArray childs = holder.getJSONArray("templates");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        SuitOneTemplate holderTemplate = new SuitOneTemplate();
                        if(child.has("templateId")) {
                            holderTemplate.templateId = child.getString("templateId");
                        }
                        if(child.has("jsonPath")) {
                            holderTemplate.templatePath = child.getString("jsonPath");
                        }
                        suit.templates.add(holderTemplate);
                    }
                }

                // Cleared before filling, so this list holds only entries from this JSON element,
                // whatever the Suit constructor may have put there. The other lists are appended
                // to directly.
                suit.framesImgAnimationList.clear();
                if(holder.has("framesImgAnimationList")) {
                    JSONArray childs = holder.getJSONArray("framesImgAnimationList");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        // The keys map onto fields with other names: "isExited" to enabled,
                        // "pngPath" to imageName, "pngNetPath" to imagePath, "jsPath" to
                        // startTime, "jsNetPath" to endTime, "pngName" to animationName, "Frams"
                        // to frameCount and "speed" to frameRate. loadPageBean and both writers
                        // use the same pairing.
                        SpecialFrameAnimation holderFrameImg = new SpecialFrameAnimation();
                        if(child.has("isExited")) {
                            holderFrameImg.enabled = child.getBoolean("isExited");
                        }
                        if(child.has("pngPath")) {
                            holderFrameImg.imageName = child.getString("pngPath");
                        }
                        if(child.has("pngNetPath")) {
                            holderFrameImg.imagePath = child.getString("pngNetPath");
                        }
                        if(child.has("jsPath")) {
                            holderFrameImg.startTime = child.getString("jsPath");
                        }
                        if(child.has("jsNetPath")) {
                            holderFrameImg.endTime = child.getString("jsNetPath");
                        }
                        if(child.has("pngName")) {
                            holderFrameImg.animationName = child.getString("pngName");
                        }
                        if(child.has("Frams")) {
                            holderFrameImg.frameCount = child.getInt("Frams");
                        }
                        if(child.has("speed")) {
                            // Read with getInt, so a fractional speed such as 1.5 becomes 1. This
                            // differs from the fgBean speed, which is read as a double.
                            holderFrameImg.frameRate = child.getInt("speed");
                        }
                        suit.framesImgAnimationList.add(holderFrameImg);
                    }
                }

                // Same element shape as the interval lists: each object repeats the list's key,
                // and objects without it are skipped.
                if(holder.has("textAnimationJsonList")) {
                    JSONArray childs = holder.getJSONArray("textAnimationJsonList");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        if(child.has("textAnimationJsonList")) {
                            suit.textAnimationJsonList.add(child.getInt("textAnimationJsonList"));
                        }
                    }
                }

                if(holder.has("titleAnimationJsonList")) {//titleAnimationJsonList
                    JSONArray childs = holder.getJSONArray("titleAnimationJsonList");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        if(child.has("titleAnimationJsonList")) {
                            suit.titleAnimationJsonList.add(child.getInt("titleAnimationJsonList"));
                        }
                    }
                }

                if(holder.has("delayTimeList")) {//delayTimeList
                    JSONArray childs = holder.getJSONArray("delayTimeList");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        if(child.has("delayTimeList")) {
                            // Delay values are read as double and narrowed to float, so fractions
                            // survive: 0.25 loads as 0.25f.
                            suit.delayTimeList.add((float)child.getDouble("delayTimeList"));
                        }
                    }
                }

                if(holder.has("BgdelayTimeList")) {//BgdelayTimeList
                    JSONArray childs = holder.getJSONArray("BgdelayTimeList");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        if(child.has("BgdelayTimeList")) {
                            suit.BgdelayTimeList.add((float)child.getDouble("BgdelayTimeList"));
                        }
                    }
                }

                if(holder.has("FgPicdelayTimeList")) {//FgPicdelayTimeList
                    JSONArray childs = holder.getJSONArray("FgPicdelayTimeList");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        if(child.has("FgPicdelayTimeList")) {
                            suit.FgPicdelayTimeList.add((float)child.getDouble("FgPicdelayTimeList"));
                        }
                    }
                }
            }
        } catch(JSONException e) {
            // Malformed JSON is only printed. The method does not throw, and the caller gets the
            // partly built Suit or null.
            e.printStackTrace();
        }

        return suit;
    }


    /**
     * Returns the saved draft paths from order.json in file order, for loadH5DraftBoxes. The
     * expected shape is [{"orderPath":[{"savePath":"..."}, ...]}], as written by saveDraftOrder.
     * The result is an empty list rather than null when the file is missing. On a parse error, the
     * paths collected up to that point are kept.
     */
    public static ArrayList<String> loadDraftOrder(String filePath) {
        String orderJson = null;
        ArrayList<String> draftOrder = new ArrayList<String>();

        File orderFile = new File(filePath);
        // With no order file there is nothing to read, and the empty list is returned.
        if(orderFile.exists()) {
            orderJson = FileUtils.readTextFile(filePath);

            try {
                // Every root object is read, so paths from several objects are joined in order,
                // though saveDraftOrder writes only one object.
                JSONArray root = new JSONArray(orderJson);
                for(int i = 0; i < root.length(); i++) {
                    JSONObject holder = root.getJSONObject(i);

                    if(holder.has("orderPath")) {
                        JSONArray orderPaths = holder.getJSONArray("orderPath");
                        for(int j = 0; j < orderPaths.length(); j++) {
                            JSONObject path = orderPaths.getJSONObject(j);
                            // Entries without "savePath" are skipped, so the list holds only real
                            // strings. That includes pages whose title was null when saved,
                            // because put(key, null) leaves the key out.
                            if(path.has("savePath")) {
                                draftOrder.add(path.getString("savePath"));
                            }
                        }
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return draftOrder;
    }


    /**
     * Parses one page JSON file into an AllPageBean. It returns null when the file is missing,
     * empty, or holds an empty root array, and otherwise the bean for the last root element. It
     * also has a side effect: it sets the global ApplyConstant.widthIndex from "themeJsonIndex",
     * so after loadH5DraftBoxes the value comes from the last page it loaded. Most keys fill
     * fields with other names, mirrored exactly in savePageJson.
     */
    public static AllPageBean loadPageBean(String htmlDataPath) {
        AllPageBean page = null;
        String htmlDataJson = null;
        File pageCache = new File(htmlDataPath);
        if(pageCache.exists()) {
            // readTextFile's result is checked just below for null and empty text before parsing.
            htmlDataJson = FileUtils.readTextFile(htmlDataPath);
        } else return null;

        // An empty or unreadable file gives null, and callers skip null results, so such a draft
        // is left out rather than loaded blank.
        if(htmlDataJson == null || htmlDataJson.equals("")) return null;
        try {
            JSONArray root = new JSONArray(htmlDataJson);
            // Each root element builds a new AllPageBean that replaces the previous one.
            // savePageJson writes exactly one element.
            for(int i = 0; i < root.length(); i++) {
                JSONObject holder = root.getJSONObject(i);
                page = new AllPageBean();

                // A global, not a field of the page: loading any page overwrites the value used
                // elsewhere, and savePageJson writes it back from the same global.
                if(holder.has("themeJsonIndex")) ApplyConstant.widthIndex = holder.getInt("themeJsonIndex");
                if(holder.has("isSecretLock")) page.enabled = holder.getBoolean("isSecretLock");
                if(holder.has("rhythm")) page.pageType = holder.getInt("rhythm");
                // "savePath" fills title. savePageJson stores the file's own path there, and
                // saveDraftOrder writes titles into order.json, so a page's title is the path that
                // loadH5DraftBoxes matches against its scan.
                if(holder.has("savePath")) page.title = holder.getString("savePath");
                if(holder.has("pageWidth")) page.width = holder.getInt("pageWidth");
                if(holder.has("pageHeight")) page.height = holder.getInt("pageHeight");

                if(holder.has("HtmlName")) page.htmlPath = holder.getString("HtmlName");
                if(holder.has("label")) page.htmlNetPath = holder.getString("label");
                if(holder.has("pageNum")) page.flags = holder.getInt("pageNum");

                if(holder.has("imgFolderName")) page.bgPath = holder.getString("imgFolderName");
                // "folderPath" fills htmlName, the draft folder that savePageJson and
                // saveAllDrafts build their file paths from. A wrong value here sends later saves
                // to another folder.
                if(holder.has("folderPath")) page.htmlName = holder.getString("folderPath");
                if(holder.has("folderName")) page.bgNetPath = holder.getString("folderName");
                // The music keys land in the bg fields ("musicPath" to bgName, "musicNetPath" to
                // bgNetJsPath, "musicName" to bgJsPath). savePageJson writes them back with the
                // same crossing, so both sides must change together.
                if(holder.has("musicPath")) page.bgName = holder.getString("musicPath");
                if(holder.has("musicNetPath")) page.bgNetJsPath = holder.getString("musicNetPath");
                if(holder.has("musicName")) page.bgJsPath = holder.getString("musicName");
                if(holder.has("music_openName")) page.musicOpenName = holder.getString("music_openName");
                if(holder.has("music_openPath")) page.musicOpenPath = holder.getString("music_openPath");
                if(holder.has("music_singName")) page.musicSingName = holder.getString("music_singName");
                if(holder.has("music_singPath")) page.musicSingPath = holder.getString("music_singPath");
                if(holder.has("slip_name")) page.slipIconName = holder.getString("slip_name");
                if(holder.has("slip_name0")) page.slipIcon0Name = holder.getString("slip_name0");
                if(holder.has("slip_path")) page.slipIconPath = holder.getString("slip_path");
                if(holder.has("slip_path0")) page.slipIcon0Path = holder.getString("slip_path0");
                if(holder.has("lufylegend_path")) page.janePlusJsPath = holder.getString("lufylegend_path");
                if(holder.has("js_path")) page.baseUrl = holder.getString("js_path");
                if(holder.has("JsonFileName")) page.jsonFileName = holder.getString("JsonFileName");
                if(holder.has("htmlFileName")) page.htmlFileName = holder.getString("htmlFileName");

                // Up-interval numbers go to page.ids and down-interval numbers to page.otherIds.
                // Elements that lack their key are skipped.
                if(holder.has("intervalAnimationUp")) {
                    JSONArray childs = holder.getJSONArray("intervalAnimationUp");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        if(child.has("intervalAnimationUp")) {
                            page.ids.add(child.getInt("intervalAnimationUp"));
                        }
                    }
                }

                if(holder.has("intervalAnimationDown")) {
                    JSONArray childs = holder.getJSONArray("intervalAnimationDown");
                    for(int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.getJSONObject(j);
                        if(child.has("intervalAnimationDown")) {
                            page.otherIds.add(child.getInt("intervalAnimationDown"));
                        }
                    }
                }

                // Each element of "onePage" becomes one OnePageBean, appended to page.pages in
                // file order, which is the order savePageJson wrote them.
                if(holder.has("onePage")) {
                    JSONArray onePages = holder.getJSONArray("onePage");
                    for(int j = 0; j < onePages.length(); j++) {
                        JSONObject onePage = onePages.getJSONObject(j);
                        OnePageBean tempOnePage = new OnePageBean();

                        if(onePage.has("isCover")) tempOnePage.isLocked = onePage.getBoolean("isCover");
                        if(onePage.has("templateId")) tempOnePage.netPath = onePage.getString("templateId");
                        if(onePage.has("templateType")) tempOnePage.jsPath = onePage.getString("templateType");
                        if(onePage.has("templateTrackingCode")) tempOnePage.netJsPath = onePage.getString("templateTrackingCode");
                        if(onePage.has("strColor")) tempOnePage.name = onePage.getString("strColor");

                        // "wenliID" fills path and "hasSpecialShape" fills hasMusic. These
                        // pairings are mirrored in savePageJson and must not be read by the field
                        // name alone.
                        if(onePage.has("wenliID")) tempOnePage.path = onePage.getString("wenliID");
                        if(onePage.has("isChangBgColor")) tempOnePage.enabled = onePage.getBoolean("isChangBgColor");
                        if(onePage.has("bgColor")) tempOnePage.bgColor = onePage.getString("bgColor");
                        if(onePage.has("hasSpecialShape")) tempOnePage.hasMusic = onePage.getBoolean("hasSpecialShape");

                        if(onePage.has("folderName")) tempOnePage.bgPath = onePage.getString("folderName");
                        // bgNetPath keeps the stored path as written. bgName gets the same path
                        // with the TempDraftBox segment handed to replaceFirstOccurrence for
                        // H5DraftBox. savePageJson writes only bgNetPath, so bgName is worked out
                        // again on every load.
                        if(onePage.has("smallImgPath")) {
                            tempOnePage.bgNetPath = onePage.getString("smallImgPath");
                            tempOnePage.bgName = FileUtils.replaceFirstOccurrence(tempOnePage.bgNetPath, "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");
                        }
                        if(onePage.has("resAbsoluteImgPathFolder")) tempOnePage.iconPath = onePage.getString("resAbsoluteImgPathFolder");
                        if(onePage.has("resImgName")) tempOnePage.iconNetPath = onePage.getString("resImgName");
                        if(onePage.has("resWidth")) tempOnePage.width = onePage.getInt("resWidth");
                        if(onePage.has("resHeight")) tempOnePage.height = onePage.getInt("resHeight");
                        // "delayTime" is stored in the float field scale.
                        if(onePage.has("delayTime")) tempOnePage.scale = (float) onePage.getDouble("delayTime");

                        if(onePage.has("picAnimationList")) {
                            JSONArray childs = onePage.getJSONArray("picAnimationList");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                if(child.has("picAnimationList")) {
                                    // ids is created here only if it is null and an element
                                    // carries the key, so a page with no such entries may keep ids
                                    // as null. savePageJson writes "picAnimationList" only when
                                    // ids is non-null.
                                    if(tempOnePage.ids == null) tempOnePage.ids = new ArrayList<Integer>();
                                    tempOnePage.ids.add(child.getInt("picAnimationList"));
                                }
                            }
                        }

                        // A single object, not an array, using the same key-to-field pairing as a
                        // suit's framesImgAnimationList. If the key is absent, frameAnimation
                        // keeps OnePageBean's default, and savePageJson later reads it without a
                        // null check.
                        if(onePage.has("specialFrameAnimation")) {
                            JSONObject child = onePage.getJSONObject("specialFrameAnimation");
                            SpecialFrameAnimation holderFrameImg = new SpecialFrameAnimation();

                            if(child.has("isExited")) holderFrameImg.enabled = child.getBoolean("isExited");
                            if(child.has("pngPath")) holderFrameImg.imageName = child.getString("pngPath");
                            if(child.has("pngNetPath")) holderFrameImg.imagePath = child.getString("pngNetPath");
                            if(child.has("jsPath")) holderFrameImg.startTime = child.getString("jsPath");
                            if(child.has("jsNetPath")) holderFrameImg.endTime = child.getString("jsNetPath");
                            if(child.has("pngName")) holderFrameImg.animationName = child.getString("pngName");
                            if(child.has("Frams")) holderFrameImg.frameCount = child.getInt("Frams");
                            if(child.has("speed")) holderFrameImg.frameRate = child.getInt("speed");
                            tempOnePage.frameAnimation = holderFrameImg;
                        }

                        // The seven element groups share one field layout and differ only in key
                        // and target list: "bgBean" to imgsA, "imgBean" to imgsB, "fgBean" to
                        // imgsC, "titleBean" to imgsD, "textBean" to imgsE, "QRcodeBean" to imgsG
                        // and "headBean" to imgsH.
                        if(onePage.has("bgBean")) {
                            JSONArray childs = onePage.getJSONArray("bgBean");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                OneImgBean newBean = new OneImgBean();

                                // "elementModel" fills type, "insideIndex" fills index and
                                // "animationNum" fills animType. These are integers read with
                                // getInt, so fractions are truncated.
                                if(child.has("elementModel")) newBean.type = child.getInt("elementModel");
                                if(child.has("insideIndex")) newBean.index = child.getInt("insideIndex");
                                // Geometry is read with getDouble and narrowed to float, so for
                                // example a "width" of 120.5 is kept as 120.5f.
                                if(child.has("area")) newBean.area = (float) child.getDouble("area");
                                if(child.has("resStartX")) newBean.atlasX = (float) child.getDouble("resStartX");
                                // The key is spelled "resYStartY" but fills atlasY.
                                // savePageJson writes the same spelling, and existing files depend
                                // on it.
                                if(child.has("resYStartY")) newBean.atlasY = (float) child.getDouble("resYStartY");
                                if(child.has("width")) newBean.width = (float) child.getDouble("width");
                                if(child.has("height")) newBean.height = (float) child.getDouble("height");
                                // "startx" and "starty" are the element's left and top position,
                                // and "resStartX" and "resYStartY" are atlasX and atlasY; the two
                                // pairs are separate fields.
                                if(child.has("startx")) newBean.left = (float) child.getDouble("startx");
                                if(child.has("starty")) newBean.top = (float) child.getDouble("starty");
                                if(child.has("animationNum")) newBean.animType = child.getInt("animationNum");
                                if(child.has("name")) newBean.name = child.getString("name");
                                if(child.has("path")) newBean.path = child.getString("path");
                                if(child.has("relativePath")) newBean.relativePath = child.getString("relativePath");
                                if(child.has("maskName")) newBean.maskName = child.getString("maskName");
                                if(child.has("maskPath")) newBean.maskPath = child.getString("maskPath");
                                if(child.has("maskFilePath")) newBean.maskFilePath = child.getString("maskFilePath");
                                if(child.has("isSpecialShape")) newBean.isSpecialShape = child.getBoolean("isSpecialShape");
                                // "startTime" fills delay, and the "QRcode..." keys fill qrName
                                // and qrPath.
                                if(child.has("startTime")) newBean.delay = (float) child.getDouble("startTime");
                                if(child.has("QRcodeName")) newBean.qrName = child.getString("QRcodeName");
                                if(child.has("QRcodeFilePath")) newBean.qrPath = child.getString("QRcodeFilePath");
                                if(child.has("isXorYtheSame")) newBean.isXorYSame = child.getBoolean("isXorYtheSame");
                                // "canClick" fills hasLink and "clickNetPath" fills linkUrl.
                                if(child.has("canClick")) newBean.hasLink = child.getBoolean("canClick");
                                if(child.has("clickNetPath")) newBean.linkUrl = child.getString("clickNetPath");

                                // Elements are appended in array order, which is the order
                                // savePageJson iterated the list.
                                tempOnePage.imgsA.add(newBean);
                            }
                        }
                        // Same layout as bgBean, with the keys read in a different order, which
                        // does not matter since each has() check stands alone; the results go into
                        // imgsB.
                        if(onePage.has("imgBean")) {
                            JSONArray childs = onePage.getJSONArray("imgBean");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                OneImgBean newBean = new OneImgBean();

                                if(child.has("elementModel")) newBean.type = child.getInt("elementModel");
                                if(child.has("insideIndex")) newBean.index = child.getInt("insideIndex");
                                if(child.has("area")) newBean.area = (float) child.getDouble("area");
                                if(child.has("resStartX")) newBean.atlasX = (float) child.getDouble("resStartX");
                                if(child.has("resYStartY")) newBean.atlasY = (float) child.getDouble("resYStartY");
                                if(child.has("width")) newBean.width = (float) child.getDouble("width");
                                if(child.has("height")) newBean.height = (float) child.getDouble("height");
                                if(child.has("startx")) newBean.left = (float) child.getDouble("startx");
                                if(child.has("starty")) newBean.top = (float) child.getDouble("starty");
                                if(child.has("animationNum")) newBean.animType = child.getInt("animationNum");
                                if(child.has("name")) newBean.name = child.getString("name");
                                if(child.has("path")) newBean.path = child.getString("path");
                                if(child.has("relativePath")) newBean.relativePath = child.getString("relativePath");
                                if(child.has("startTime")) newBean.delay = (float) child.getDouble("startTime");
                                if(child.has("QRcodeName")) newBean.qrName = child.getString("QRcodeName");
                                if(child.has("QRcodeFilePath")) newBean.qrPath = child.getString("QRcodeFilePath");
                                if(child.has("maskName")) newBean.maskName = child.getString("maskName");
                                if(child.has("maskPath")) newBean.maskPath = child.getString("maskPath");
                                if(child.has("maskFilePath")) newBean.maskFilePath = child.getString("maskFilePath");
                                if(child.has("isSpecialShape")) newBean.isSpecialShape = child.getBoolean("isSpecialShape");
                                if(child.has("isXorYtheSame")) newBean.isXorYSame = child.getBoolean("isXorYtheSame");
                                if(child.has("canClick")) newBean.hasLink = child.getBoolean("canClick");
                                if(child.has("clickNetPath")) newBean.linkUrl = child.getString("clickNetPath");

                                tempOnePage.imgsB.add(newBean);
                            }
                        }
                        // The "fgBean" key holds image elements (OneImgBean into imgsC). It is not
                        // the fgBean class, whose data lives under "fgAnimationBean" further down.
                        if(onePage.has("fgBean")) {
                            JSONArray childs = onePage.getJSONArray("fgBean");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                OneImgBean newBean = new OneImgBean();

                                if(child.has("elementModel")) newBean.type = child.getInt("elementModel");
                                if(child.has("insideIndex")) newBean.index = child.getInt("insideIndex");
                                if(child.has("area")) newBean.area = (float) child.getDouble("area");
                                if(child.has("resStartX")) newBean.atlasX = (float) child.getDouble("resStartX");
                                if(child.has("resYStartY")) newBean.atlasY = (float) child.getDouble("resYStartY");
                                if(child.has("width")) newBean.width = (float) child.getDouble("width");
                                if(child.has("height")) newBean.height = (float) child.getDouble("height");
                                if(child.has("startx")) newBean.left = (float) child.getDouble("startx");
                                if(child.has("starty")) newBean.top = (float) child.getDouble("starty");
                                if(child.has("animationNum")) newBean.animType = child.getInt("animationNum");
                                if(child.has("name")) newBean.name = child.getString("name");
                                if(child.has("path")) newBean.path = child.getString("path");
                                if(child.has("relativePath")) newBean.relativePath = child.getString("relativePath");
                                if(child.has("startTime")) newBean.delay = (float) child.getDouble("startTime");
                                if(child.has("QRcodeName")) newBean.qrName = child.getString("QRcodeName");
                                if(child.has("QRcodeFilePath")) newBean.qrPath = child.getString("QRcodeFilePath");
                                if(child.has("maskName")) newBean.maskName = child.getString("maskName");
                                if(child.has("maskPath")) newBean.maskPath = child.getString("maskPath");
                                if(child.has("maskFilePath")) newBean.maskFilePath = child.getString("maskFilePath");
                                if(child.has("isSpecialShape")) newBean.isSpecialShape = child.getBoolean("isSpecialShape");
                                if(child.has("isXorYtheSame")) newBean.isXorYSame = child.getBoolean("isXorYtheSame");
                                if(child.has("canClick")) newBean.hasLink = child.getBoolean("canClick");
                                if(child.has("clickNetPath")) newBean.linkUrl = child.getString("clickNetPath");

                                tempOnePage.imgsC.add(newBean);
                            }
                        }
                        // Title elements go into imgsD.
                        if(onePage.has("titleBean")) {
                            JSONArray childs = onePage.getJSONArray("titleBean");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                OneImgBean newBean = new OneImgBean();

                                if(child.has("elementModel")) newBean.type = child.getInt("elementModel");
                                if(child.has("insideIndex")) newBean.index = child.getInt("insideIndex");
                                if(child.has("area")) newBean.area = (float) child.getDouble("area");
                                if(child.has("resStartX")) newBean.atlasX = (float) child.getDouble("resStartX");
                                if(child.has("resYStartY")) newBean.atlasY = (float) child.getDouble("resYStartY");
                                if(child.has("width")) newBean.width = (float) child.getDouble("width");
                                if(child.has("height")) newBean.height = (float) child.getDouble("height");
                                if(child.has("startx")) newBean.left = (float) child.getDouble("startx");
                                if(child.has("starty")) newBean.top = (float) child.getDouble("starty");
                                if(child.has("animationNum")) newBean.animType = child.getInt("animationNum");
                                if(child.has("name")) newBean.name = child.getString("name");
                                if(child.has("path")) newBean.path = child.getString("path");
                                if(child.has("relativePath")) newBean.relativePath = child.getString("relativePath");
                                if(child.has("startTime")) newBean.delay = (float) child.getDouble("startTime");
                                if(child.has("QRcodeName")) newBean.qrName = child.getString("QRcodeName");
                                if(child.has("QRcodeFilePath")) newBean.qrPath = child.getString("QRcodeFilePath");
                                if(child.has("maskName")) newBean.maskName = child.getString("maskName");
                                if(child.has("maskPath")) newBean.maskPath = child.getString("maskPath");
                                if(child.has("maskFilePath")) newBean.maskFilePath = child.getString("maskFilePath");
                                if(child.has("isSpecialShape")) newBean.isSpecialShape = child.getBoolean("isSpecialShape");
                                if(child.has("isXorYtheSame")) newBean.isXorYSame = child.getBoolean("isXorYtheSame");
                                if(child.has("canClick")) newBean.hasLink = child.getBoolean("canClick");
                                if(child.has("clickNetPath")) newBean.linkUrl = child.getString("clickNetPath");

                                tempOnePage.imgsD.add(newBean);
                            }
                        }
                        // Text elements go into imgsE.
                        if(onePage.has("textBean")) {
                            JSONArray childs = onePage.getJSONArray("textBean");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                OneImgBean newBean = new OneImgBean();

                                if(child.has("elementModel")) newBean.type = child.getInt("elementModel");
                                if(child.has("insideIndex")) newBean.index = child.getInt("insideIndex");
                                if(child.has("area")) newBean.area = (float) child.getDouble("area");
                                if(child.has("resStartX")) newBean.atlasX = (float) child.getDouble("resStartX");
                                if(child.has("resYStartY")) newBean.atlasY = (float) child.getDouble("resYStartY");
                                if(child.has("width")) newBean.width = (float) child.getDouble("width");
                                if(child.has("height")) newBean.height = (float) child.getDouble("height");
                                if(child.has("startx")) newBean.left = (float) child.getDouble("startx");
                                if(child.has("starty")) newBean.top = (float) child.getDouble("starty");
                                if(child.has("animationNum")) newBean.animType = child.getInt("animationNum");
                                if(child.has("name")) newBean.name = child.getString("name");
                                if(child.has("path")) newBean.path = child.getString("path");
                                if(child.has("relativePath")) newBean.relativePath = child.getString("relativePath");
                                if(child.has("startTime")) newBean.delay = (float) child.getDouble("startTime");
                                if(child.has("QRcodeName")) newBean.qrName = child.getString("QRcodeName");
                                if(child.has("QRcodeFilePath")) newBean.qrPath = child.getString("QRcodeFilePath");
                                if(child.has("maskName")) newBean.maskName = child.getString("maskName");
                                if(child.has("maskPath")) newBean.maskPath = child.getString("maskPath");
                                if(child.has("maskFilePath")) newBean.maskFilePath = child.getString("maskFilePath");
                                if(child.has("isSpecialShape")) newBean.isSpecialShape = child.getBoolean("isSpecialShape");
                                if(child.has("isXorYtheSame")) newBean.isXorYSame = child.getBoolean("isXorYtheSame");
                                if(child.has("canClick")) newBean.hasLink = child.getBoolean("canClick");
                                if(child.has("clickNetPath")) newBean.linkUrl = child.getString("clickNetPath");

                                tempOnePage.imgsE.add(newBean);
                            }
                        }
                        // QR code elements go into imgsG.
                        if(onePage.has("QRcodeBean")) {
                            JSONArray childs = onePage.getJSONArray("QRcodeBean");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                OneImgBean newBean = new OneImgBean();

                                if(child.has("elementModel")) newBean.type = child.getInt("elementModel");
                                if(child.has("insideIndex")) newBean.index = child.getInt("insideIndex");
                                if(child.has("area")) newBean.area = (float) child.getDouble("area");
                                if(child.has("resStartX")) newBean.atlasX = (float) child.getDouble("resStartX");
                                if(child.has("resYStartY")) newBean.atlasY = (float) child.getDouble("resYStartY");
                                if(child.has("width")) newBean.width = (float) child.getDouble("width");
                                if(child.has("height")) newBean.height = (float) child.getDouble("height");
                                if(child.has("startx")) newBean.left = (float) child.getDouble("startx");
                                if(child.has("starty")) newBean.top = (float) child.getDouble("starty");
                                if(child.has("animationNum")) newBean.animType = child.getInt("animationNum");
                                if(child.has("name")) newBean.name = child.getString("name");
                                if(child.has("path")) newBean.path = child.getString("path");
                                if(child.has("relativePath")) newBean.relativePath = child.getString("relativePath");
                                if(child.has("startTime")) newBean.delay = (float) child.getDouble("startTime");
                                if(child.has("QRcodeName")) newBean.qrName = child.getString("QRcodeName");
                                if(child.has("QRcodeFilePath")) newBean.qrPath = child.getString("QRcodeFilePath");
                                if(child.has("maskName")) newBean.maskName = child.getString("maskName");
                                if(child.has("maskPath")) newBean.maskPath = child.getString("maskPath");
                                if(child.has("maskFilePath")) newBean.maskFilePath = child.getString("maskFilePath");
                                if(child.has("isSpecialShape")) newBean.isSpecialShape = child.getBoolean("isSpecialShape");
                                if(child.has("isXorYtheSame")) newBean.isXorYSame = child.getBoolean("isXorYtheSame");
                                if(child.has("canClick")) newBean.hasLink = child.getBoolean("canClick");
                                if(child.has("clickNetPath")) newBean.linkUrl = child.getString("clickNetPath");

                                tempOnePage.imgsG.add(newBean);
                            }
                        }
                        // Head elements go into imgsH.
                        if(onePage.has("headBean")) {
                            JSONArray childs = onePage.getJSONArray("headBean");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                OneImgBean newBean = new OneImgBean();

                                if(child.has("elementModel")) newBean.type = child.getInt("elementModel");
                                if(child.has("insideIndex")) newBean.index = child.getInt("insideIndex");
                                if(child.has("area")) newBean.area = (float) child.getDouble("area");
                                if(child.has("resStartX")) newBean.atlasX = (float) child.getDouble("resStartX");
                                if(child.has("resYStartY")) newBean.atlasY = (float) child.getDouble("resYStartY");
                                if(child.has("width")) newBean.width = (float) child.getDouble("width");
                                if(child.has("height")) newBean.height = (float) child.getDouble("height");
                                if(child.has("startx")) newBean.left = (float) child.getDouble("startx");
                                if(child.has("starty")) newBean.top = (float) child.getDouble("starty");
                                if(child.has("animationNum")) newBean.animType = child.getInt("animationNum");
                                if(child.has("name")) newBean.name = child.getString("name");
                                if(child.has("path")) newBean.path = child.getString("path");
                                if(child.has("relativePath")) newBean.relativePath = child.getString("relativePath");
                                if(child.has("startTime")) newBean.delay = (float) child.getDouble("startTime");
                                if(child.has("QRcodeName")) newBean.qrName = child.getString("QRcodeName");
                                if(child.has("QRcodeFilePath")) newBean.qrPath = child.getString("QRcodeFilePath");
                                if(child.has("maskName")) newBean.maskName = child.getString("maskName");
                                if(child.has("maskPath")) newBean.maskPath = child.getString("maskPath");
                                if(child.has("maskFilePath")) newBean.maskFilePath = child.getString("maskFilePath");
                                if(child.has("isSpecialShape")) newBean.isSpecialShape = child.getBoolean("isSpecialShape");
                                if(child.has("isXorYtheSame")) newBean.isXorYSame = child.getBoolean("isXorYtheSame");
                                if(child.has("canClick")) newBean.hasLink = child.getBoolean("canClick");
                                if(child.has("clickNetPath")) newBean.linkUrl = child.getString("clickNetPath");

                                tempOnePage.imgsH.add(newBean);
                            }
                        }
                        // Foreground animations become fgBean objects in fgBeans, read with the
                        // same keys as a suit's SuitFGs entries.
                        if(onePage.has("fgAnimationBean")) {//fgAnimationBean
                            JSONArray childs = onePage.getJSONArray("fgAnimationBean");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                fgBean newBean = new fgBean();

                                if(child.has("fgPath")) newBean.fgPath = child.getString("fgPath");
                                if(child.has("fgNetPath")) newBean.fgNetPath = child.getString("fgNetPath");
                                if(child.has("fgJsPath")) newBean.fgJsPath = child.getString("fgJsPath");
                                if(child.has("fgNetJsPath")) newBean.fgNetJsPath = child.getString("fgNetJsPath");
                                if(child.has("fgName")) newBean.fgName = child.getString("fgName");
                                if(child.has("isAgain")) newBean.isAgain = child.getBoolean("isAgain");
                                // The wait counts and picture count are read with getInt, so
                                // fractional values are truncated.
                                if(child.has("startWaitNum")) newBean.startWaitNum = child.getInt("startWaitNum");
                                if(child.has("intervalWaitNum")) newBean.intervalWaitNum = child.getInt("intervalWaitNum");
                                if(child.has("picNum")) newBean.picNum = child.getInt("picNum");
                                // Read as double and narrowed, so a fractional speed keeps its
                                // fraction, as in loadSuit.
                                if(child.has("speed")) newBean.speed = ((float) child.getDouble("speed"));
                                if(child.has("fgStartX")) newBean.fgStartX = child.getInt("fgStartX");
                                if(child.has("fgStartY")) newBean.fgStartY = child.getInt("fgStartY");

                                tempOnePage.fgBeans.add(newBean);
                            }
                        }
                        // Click areas map "url" to text and "centerX"/"centerY" to x/y. All
                        // numbers are read with getInt.
                        if(onePage.has("clickBean")) {//clickBean
                            JSONArray childs = onePage.getJSONArray("clickBean");
                            for(int k = 0; k < childs.length(); k++) {
                                JSONObject child = childs.getJSONObject(k);
                                clickBean newBean = new clickBean();

                                if(child.has("url")) newBean.text = child.getString("url");
                                if(child.has("centerX")) newBean.x = child.getInt("centerX");
                                if(child.has("centerY")) newBean.y = child.getInt("centerY");
                                if(child.has("width")) newBean.width = child.getInt("width");
                                if(child.has("height")) newBean.height = child.getInt("height");

                                tempOnePage.clicks.add(newBean);
                            }
                        }

                        // The page is added even if none of its keys were present, so it may be
                        // made up entirely of defaults.
                        page.pages.add(tempOnePage);
                    }
                }

            }
        } catch(JSONException e) {
            // On malformed JSON the error is printed and the partly filled page is returned, not
            // null. It may lack the pages after the point where parsing failed.
            e.printStackTrace();
        }
        return page;
    }

    /**
     * Writes the string form of DraftBoxDatas.draftData to the given file. The concatenation with
     * "" turns a null value into the text "null". Any exception, for example a path with no
     * parent, is swallowed with no output.
     */
    public static void saveDraftBoxData(String file) {
        try {
            File temp = new File(file);
            // The old file is removed and the parent folder made first, because FileWriter in
            // writeStringToFile creates the file but not missing directories.
            if(temp.exists()) temp.delete();
            if(!temp.getParentFile().exists()) temp.getParentFile().mkdirs();
            if(!temp.exists()) temp.createNewFile();

            // The write reports its own IOExceptions by printing them, so a failed write does not
            // reach the empty catch below.
            writeStringToFile(DraftBoxDatas.draftData + "", file);
        } catch(Exception e) {

        }
    }

    /**
     * Writes theSuit as a one-element JSON array at path, in the shape loadSuit reads back. The
     * file is deleted and re-created before the JSON is built, so an error while building, such as
     * a null suit, leaves an empty file at path. The outer catch swallows any exception silently.
     */
    public static void saveSuitFile(Suit theSuit, AllPageBean page, String path) {
        try {
            File tempSuitCache = new File(path);
            if(tempSuitCache.exists()) tempSuitCache.delete();
            if(!tempSuitCache.getParentFile().exists()) tempSuitCache.getParentFile().mkdirs();//否则就通过这个抽象路径来创建一个目录
            if(!tempSuitCache.exists()) tempSuitCache.createNewFile();//确保抽象路径所代表的文件一定存在

            StringBuilder tempHtmlDataJson;
            ArrayList<HashMap<String, Object>> pagesL = new ArrayList<HashMap<String, Object>>();

            // A one-element array, because loadSuit expects an array root and keeps only its last
            // element.
            JSONArray root = new JSONArray();
            try {
                JSONObject holder = new JSONObject();

                // JSONObject.put with a null value leaves the key out, so null string fields are
                // omitted and loadSuit's has() checks keep the defaults.
                holder.put("themeId", theSuit.themeId);
                holder.put("name", theSuit.name);
                holder.put("rhythm", theSuit.rhythm);
                holder.put("musicName", theSuit.musicName);
                holder.put("musicPath", theSuit.musicPath);
                holder.put("pageNum", theSuit.pageNum);

                // Each number is wrapped in an object that repeats the list's key, for example
                // {"intervalAnimationUp":5}, the shape loadSuit unwraps.
                JSONArray intervalAnimationUp = new JSONArray();
                for(int i = 0; i < theSuit.intervalAnimationUp.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("intervalAnimationUp", theSuit.intervalAnimationUp.get(i));
                    intervalAnimationUp.put(list);
                }
                holder.put("intervalAnimationUp", intervalAnimationUp);

                JSONArray intervalAnimationDown = new JSONArray();
                for(int i = 0; i < theSuit.intervalAnimationDown.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("intervalAnimationDown", theSuit.intervalAnimationDown.get(i));
                    intervalAnimationDown.put(list);
                }
                holder.put("intervalAnimationDown", intervalAnimationDown);

                // Written as an array of arrays of {"picAnimation": n}. A -1 placeholder from
                // loading is written back as -1, so positions round-trip unchanged.
                JSONArray picAnimationJsonLists = new JSONArray();
                for(int i = 0; i < theSuit.picAnimationJsonLists.size(); i++) {
                    JSONArray childs = new JSONArray();
                    for(int j = 0; j < theSuit.picAnimationJsonLists.get(i).size(); j++) {
                        JSONObject child = new JSONObject();
                        child.put("picAnimation", theSuit.picAnimationJsonLists.get(i).get(j));
                        childs.put(child);
                    }
                    picAnimationJsonLists.put(childs);
                }
                holder.put("picAnimationJsonLists", picAnimationJsonLists);


                JSONArray textAnimationJsonList = new JSONArray();
                for(int i = 0; i < theSuit.textAnimationJsonList.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("textAnimationJsonList", theSuit.textAnimationJsonList.get(i));
                    textAnimationJsonList.put(list);
                }
                holder.put("textAnimationJsonList", textAnimationJsonList);

                JSONArray titleAnimationJsonList = new JSONArray();
                for(int i = 0; i < theSuit.titleAnimationJsonList.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("titleAnimationJsonList", theSuit.titleAnimationJsonList.get(i));
                    titleAnimationJsonList.put(list);
                }
                holder.put("titleAnimationJsonList", titleAnimationJsonList);

                // One inner array per list in SuitFGs, with each fgBean's fields under the keys
                // loadSuit reads.
                JSONArray SuitFGs = new JSONArray();
                for(int i = 0; i < theSuit.SuitFGs.size(); i++) {
                    JSONArray childs = new JSONArray();
                    for(int j = 0; j < theSuit.SuitFGs.get(i).size(); j++) {
                        JSONObject child = new JSONObject();
                        child.put("fgPath", theSuit.SuitFGs.get(i).get(j).fgPath);
                        child.put("fgNetPath", theSuit.SuitFGs.get(i).get(j).fgNetPath);
                        child.put("fgJsPath", theSuit.SuitFGs.get(i).get(j).fgJsPath);
                        child.put("fgNetJsPath", theSuit.SuitFGs.get(i).get(j).fgNetJsPath);
                        child.put("fgName", theSuit.SuitFGs.get(i).get(j).fgName);
                        child.put("isAgain", theSuit.SuitFGs.get(i).get(j).isAgain);
                        child.put("startWaitNum", theSuit.SuitFGs.get(i).get(j).startWaitNum);
                        child.put("intervalWaitNum", theSuit.SuitFGs.get(i).get(j).intervalWaitNum);
                        child.put("picNum", theSuit.SuitFGs.get(i).get(j).picNum);
                        // The float speed is written as a JSON number, and loadSuit reads it back
                        // with getDouble, so a value like 1.5 round-trips.
                        child.put("speed", theSuit.SuitFGs.get(i).get(j).speed);
                        child.put("fgStartX", theSuit.SuitFGs.get(i).get(j).fgStartX);
                        child.put("fgStartY", theSuit.SuitFGs.get(i).get(j).fgStartY);
                        childs.put(child);
                    }
                    SuitFGs.put(childs);
                }
                holder.put("SuitFGs", SuitFGs);

                JSONArray templates = new JSONArray();
                for(int i = 0; i < theSuit.templates.size(); i++) {
                    JSONObject child = new JSONObject();
                    child.put("templateId", theSuit.templates.get(i).templateId);
                    // templatePath is stored under "jsonPath", the key loadSuit maps back to
                    // templatePath.
                    child.put("jsonPath", theSuit.templates.get(i).templatePath);
                    templates.put(child);
                }
                holder.put("templates", templates);

                // Uses the same crossed key-to-field pairing as loadSuit: enabled under
                // "isExited", startTime under "jsPath", frameRate under "speed", and so on.
                JSONArray framesImgAnimationList = new JSONArray();
                for(int i = 0; i < theSuit.framesImgAnimationList.size(); i++) {
                    JSONObject child = new JSONObject();

                    child.put("isExited", theSuit.framesImgAnimationList.get(i).enabled);
                    child.put("pngPath", theSuit.framesImgAnimationList.get(i).imageName);
                    child.put("pngNetPath", theSuit.framesImgAnimationList.get(i).imagePath);
                    child.put("jsPath", theSuit.framesImgAnimationList.get(i).startTime);
                    child.put("jsNetPath", theSuit.framesImgAnimationList.get(i).endTime);
                    child.put("pngName", theSuit.framesImgAnimationList.get(i).animationName);
                    child.put("Frams", theSuit.framesImgAnimationList.get(i).frameCount);
                    child.put("speed", theSuit.framesImgAnimationList.get(i).frameRate);

                    framesImgAnimationList.put(child);
                }
                holder.put("framesImgAnimationList", framesImgAnimationList);
                //"delayTimeList"
                JSONArray delayTimeList = new JSONArray();
                for(int i = 0; i < theSuit.delayTimeList.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("delayTimeList", theSuit.delayTimeList.get(i));
                    delayTimeList.put(list);
                }
                holder.put("delayTimeList", delayTimeList);
                //"BgdelayTimeList"
                JSONArray BgdelayTimeList = new JSONArray();
                for(int i = 0; i < theSuit.BgdelayTimeList.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("BgdelayTimeList", theSuit.BgdelayTimeList.get(i));
                    BgdelayTimeList.put(list);
                }
                holder.put("BgdelayTimeList", BgdelayTimeList);
                //"FgPicdelayTimeList"
                JSONArray FgPicdelayTimeList = new JSONArray();
                for(int i = 0; i < theSuit.FgPicdelayTimeList.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("FgPicdelayTimeList", theSuit.FgPicdelayTimeList.get(i));
                    FgPicdelayTimeList.put(list);
                }
                holder.put("FgPicdelayTimeList", FgPicdelayTimeList);

                root.put(holder);

                tempHtmlDataJson = new StringBuilder();
                tempHtmlDataJson.append(root.toString());
                // The whole JSON text is written at once. Write errors are printed inside
                // writeStringToFile rather than thrown.
                writeStringToFile(tempHtmlDataJson.toString(), path);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } catch(Exception e) {

        }
    }

    /**
     * Records the order of drafts as their titles, in list order, in H5DraftBox/order.json, which
     * loadH5DraftBoxes reads through loadDraftOrder. The file is re-created on each call. A page
     * with a null title gives an entry with no "savePath", which the reader skips.
     */
    public static void saveDraftOrder(ArrayList<AllPageBean> pages) {
        String defaultPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox/order.json";
        String pagePath = defaultPath;

        try {
            File tempHtmlDataCache = new File(pagePath);
            // The old order file is deleted before the new text is built; if a later step fails,
            // no order file is left behind.
            if(tempHtmlDataCache.exists()) tempHtmlDataCache.delete();
            if(!tempHtmlDataCache.getParentFile().exists()) tempHtmlDataCache.getParentFile().mkdirs();//否则就通过这个抽象路径来创建一个目录
            if(!tempHtmlDataCache.exists()) tempHtmlDataCache.createNewFile();//确保抽象路径所代表的文件一定存在

            StringBuilder tempHtmlDataJson;
            ArrayList<HashMap<String, Object>> pagesL = new ArrayList<HashMap<String, Object>>();

            // The shape is [{"orderPath":[{"savePath": title}, ...]}], exactly what loadDraftOrder
            // walks.
            JSONArray root = new JSONArray();
            try {
                JSONObject holder = new JSONObject();

                JSONArray orderPath = new JSONArray();
                for(int i = 0; i < pages.size(); i++) {
                    JSONObject path = new JSONObject();
                    // The title is used because loadPageBean fills it from the page file's own
                    // "savePath", which is the path loadH5DraftBoxes compares against its scan.
                    path.put("savePath", pages.get(i).title);
                    orderPath.put(path);
                }
                holder.put("orderPath", orderPath);

                root.put(holder);

                tempHtmlDataJson = new StringBuilder();
                tempHtmlDataJson.append(root.toString());
                writeStringToFile(tempHtmlDataJson.toString(), pagePath);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes page as a one-element JSON array at htmlName/HtmlData/jsonFileName.json and returns
     * that path, even if the write failed. With isExited true, the TempDraftBox segment of the
     * path is handed to replaceFirstOccurrence for H5DraftBox, so a temp draft's page is saved
     * under H5DraftBox. Example: htmlName ".../TempDraftBox/d1" and jsonFileName "p" give
     * ".../H5DraftBox/d1/HtmlData/p.json". Keys mirror loadPageBean.
     */
    public static String savePageJson(AllPageBean page, boolean isExited) {
        String pagePath;
        if(isExited) {
            //修改路径
            pagePath = FileUtils.replaceFirstOccurrence(page.htmlName + "/HtmlData/" + page.jsonFileName + ".json", "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");
        } else {
            // Reading page.htmlName happens outside the try, so a null page throws
            // NullPointerException to the caller.
            pagePath = page.htmlName + "/HtmlData/" + page.jsonFileName + ".json";
        }

        try {
            File tempHtmlDataCache = new File(pagePath);

            // The old file is removed before the JSON is built, so an exception during building,
            // caught silently below, leaves an empty file at pagePath.
            if(tempHtmlDataCache.exists()) tempHtmlDataCache.delete();
            if(!tempHtmlDataCache.getParentFile().exists()) tempHtmlDataCache.getParentFile().mkdirs();//否则就通过这个抽象路径来创建一个目录
            if(!tempHtmlDataCache.exists()) tempHtmlDataCache.createNewFile();//确保抽象路径所代表的文件一定存在

            StringBuilder tempHtmlDataJson;
            ArrayList<HashMap<String, Object>> pagesL = new ArrayList<HashMap<String, Object>>();

            JSONArray root = new JSONArray();
            try {
                JSONObject holder = new JSONObject();

                // Saves the global widthIndex with the page, and loadPageBean restores it as the
                // global.
                holder.put("themeJsonIndex", ApplyConstant.widthIndex);
                holder.put("isSecretLock", page.enabled);
                holder.put("rhythm", page.pageType);
                // The computed file path is stored as "savePath", which becomes the page title on
                // load, so title and file location match after a round trip.
                holder.put("savePath", pagePath);
                holder.put("pageWidth", page.width);
                holder.put("pageHeight", page.height);

                holder.put("HtmlName", page.htmlPath);
                holder.put("label", page.htmlNetPath);
                holder.put("pageNum", page.flags);

                holder.put("imgFolderName", page.bgPath);
                // htmlName is written unchanged, even when isExited moved the file path to
                // H5DraftBox, so a reloaded page still carries the original folder path.
                holder.put("folderPath", page.htmlName);
                holder.put("folderName", page.bgNetPath);
                // These three lines repeat the crossed music and bg pairing that loadPageBean
                // expects.
                holder.put("musicPath", page.bgName);
                holder.put("musicNetPath", page.bgNetJsPath);
                holder.put("musicName", page.bgJsPath);
                holder.put("music_openName", page.musicOpenName);
                holder.put("music_openPath", page.musicOpenPath);
                holder.put("music_singName", page.musicSingName);
                holder.put("music_singPath", page.musicSingPath);
                holder.put("slip_name", page.slipIconName);
                holder.put("slip_name0", page.slipIcon0Name);
                holder.put("slip_path", page.slipIconPath);
                holder.put("slip_path0", page.slipIcon0Path);
                holder.put("lufylegend_path", page.janePlusJsPath);
                holder.put("js_path", page.baseUrl);
                holder.put("JsonFileName", page.jsonFileName);
                holder.put("htmlFileName", page.htmlFileName);

                // The same JSONArray variable is reused for the down list after the up list has
                // been attached, which is fine because put keeps the first array.
                JSONArray interval = new JSONArray();
                for(int i = 0; i < page.ids.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("intervalAnimationUp", page.ids.get(i));
                    interval.put(list);
                }
                holder.put("intervalAnimationUp", interval);

                interval = new JSONArray();
                for(int i = 0; i < page.otherIds.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("intervalAnimationDown", page.otherIds.get(i));
                    interval.put(list);
                }
                holder.put("intervalAnimationDown", interval);

                JSONArray onePage = new JSONArray();
                // One object per OnePageBean in list order, which loadPageBean restores in the
                // same order.
                for(int i = 0; i < page.pages.size(); i++) {
                    JSONObject list = new JSONObject();
                    list.put("isCover", page.pages.get(i).isLocked);
                    list.put("templateId", page.pages.get(i).netPath);
                    list.put("templateType", page.pages.get(i).jsPath);
                    list.put("templateTrackingCode", page.pages.get(i).netJsPath);
                    list.put("strColor", page.pages.get(i).name);

                    list.put("wenliID", page.pages.get(i).path);
                    list.put("isChangBgColor", page.pages.get(i).enabled);
                    list.put("bgColor", page.pages.get(i).bgColor);
                    list.put("hasSpecialShape", page.pages.get(i).hasMusic);

                    list.put("folderName", page.pages.get(i).bgPath);
                    // Only bgNetPath is stored. loadPageBean works out bgName again from it on
                    // every load.
                    list.put("smallImgPath", page.pages.get(i).bgNetPath);
                    list.put("resAbsoluteImgPathFolder", page.pages.get(i).iconPath);
                    list.put("resImgName", page.pages.get(i).iconNetPath);
                    list.put("resWidth", page.pages.get(i).width);
                    list.put("resHeight", page.pages.get(i).height);
                    // scale is stored under "delayTime", the key loadPageBean reads back into
                    // scale.
                    list.put("delayTime", page.pages.get(i).scale);

                    // A null ids list leaves "picAnimationList" out, and loadPageBean then leaves
                    // ids unset. An empty list is written as an empty array.
                    if(page.pages.get(i).ids != null) {
                        JSONArray pic = new JSONArray();
                        for(int j = 0; j < page.pages.get(i).ids.size(); j++) {
                            JSONObject picobject = new JSONObject();
                            picobject.put("picAnimationList", page.pages.get(i).ids.get(j));
                            pic.put(picobject);
                        }
                        list.put("picAnimationList", pic);
                    }

                    // Each element group is written with the same field layout under the key
                    // loadPageBean reads for it: imgsA under "bgBean", and the groups below under
                    // their own keys.
                    JSONArray bgBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).imgsA.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("elementModel", page.pages.get(i).imgsA.get(j).type);
                        olo.put("insideIndex", page.pages.get(i).imgsA.get(j).index);
                        olo.put("area", page.pages.get(i).imgsA.get(j).area);
                        olo.put("resStartX", page.pages.get(i).imgsA.get(j).atlasX);
                        // The same "resYStartY" spelling that the reader matches for atlasY.
                        olo.put("resYStartY", page.pages.get(i).imgsA.get(j).atlasY);
                        olo.put("width", page.pages.get(i).imgsA.get(j).width);
                        olo.put("height", page.pages.get(i).imgsA.get(j).height);
                        olo.put("startx", page.pages.get(i).imgsA.get(j).left);
                        olo.put("starty", page.pages.get(i).imgsA.get(j).top);
                        olo.put("animationNum", page.pages.get(i).imgsA.get(j).animType);
                        olo.put("name", page.pages.get(i).imgsA.get(j).name);
                        olo.put("path", page.pages.get(i).imgsA.get(j).path);
                        olo.put("relativePath", page.pages.get(i).imgsA.get(j).relativePath);
                        olo.put("startTime", page.pages.get(i).imgsA.get(j).delay);
                        olo.put("QRcodeName", page.pages.get(i).imgsA.get(j).qrName);
                        olo.put("QRcodeFilePath", page.pages.get(i).imgsA.get(j).qrPath);
                        olo.put("maskName", page.pages.get(i).imgsA.get(j).maskName);
                        olo.put("maskPath", page.pages.get(i).imgsA.get(j).maskPath);
                        olo.put("maskFilePath", page.pages.get(i).imgsA.get(j).maskFilePath);
                        olo.put("isSpecialShape", page.pages.get(i).imgsA.get(j).isSpecialShape);
                        olo.put("isXorYtheSame", page.pages.get(i).imgsA.get(j).isXorYSame);
                        olo.put("canClick", page.pages.get(i).imgsA.get(j).hasLink);
                        olo.put("clickNetPath", page.pages.get(i).imgsA.get(j).linkUrl);

                        bgBean.put(olo);
                    }
                    list.put("bgBean", bgBean);

                    // imgsB is written under "imgBean".
                    JSONArray imgBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).imgsB.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("elementModel", page.pages.get(i).imgsB.get(j).type);
                        olo.put("insideIndex", page.pages.get(i).imgsB.get(j).index);
                        olo.put("area", page.pages.get(i).imgsB.get(j).area);
                        olo.put("resStartX", page.pages.get(i).imgsB.get(j).atlasX);
                        olo.put("resYStartY", page.pages.get(i).imgsB.get(j).atlasY);
                        olo.put("width", page.pages.get(i).imgsB.get(j).width);
                        olo.put("height", page.pages.get(i).imgsB.get(j).height);
                        olo.put("startx", page.pages.get(i).imgsB.get(j).left);
                        olo.put("starty", page.pages.get(i).imgsB.get(j).top);
                        olo.put("animationNum", page.pages.get(i).imgsB.get(j).animType);
                        olo.put("name", page.pages.get(i).imgsB.get(j).name);
                        olo.put("path", page.pages.get(i).imgsB.get(j).path);
                        olo.put("relativePath", page.pages.get(i).imgsB.get(j).relativePath);
                        olo.put("startTime", page.pages.get(i).imgsB.get(j).delay);
                        olo.put("QRcodeName", page.pages.get(i).imgsB.get(j).qrName);
                        olo.put("QRcodeFilePath", page.pages.get(i).imgsB.get(j).qrPath);
                        olo.put("maskName", page.pages.get(i).imgsB.get(j).maskName);
                        olo.put("maskPath", page.pages.get(i).imgsB.get(j).maskPath);
                        olo.put("maskFilePath", page.pages.get(i).imgsB.get(j).maskFilePath);
                        olo.put("isSpecialShape", page.pages.get(i).imgsB.get(j).isSpecialShape);
                        olo.put("isXorYtheSame", page.pages.get(i).imgsB.get(j).isXorYSame);
                        olo.put("canClick", page.pages.get(i).imgsB.get(j).hasLink);
                        olo.put("clickNetPath", page.pages.get(i).imgsB.get(j).linkUrl);

                        imgBean.put(olo);
                    }
                    list.put("imgBean", imgBean);

                    // imgsC is written under "fgBean", an image-element key. It is unrelated to
                    // the fgBeans list, which goes under "fgAnimationBean".
                    JSONArray fgBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).imgsC.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("elementModel", page.pages.get(i).imgsC.get(j).type);
                        olo.put("insideIndex", page.pages.get(i).imgsC.get(j).index);
                        olo.put("area", page.pages.get(i).imgsC.get(j).area);
                        olo.put("resStartX", page.pages.get(i).imgsC.get(j).atlasX);
                        olo.put("resYStartY", page.pages.get(i).imgsC.get(j).atlasY);
                        olo.put("width", page.pages.get(i).imgsC.get(j).width);
                        olo.put("height", page.pages.get(i).imgsC.get(j).height);
                        olo.put("startx", page.pages.get(i).imgsC.get(j).left);
                        olo.put("starty", page.pages.get(i).imgsC.get(j).top);
                        olo.put("animationNum", page.pages.get(i).imgsC.get(j).animType);
                        olo.put("name", page.pages.get(i).imgsC.get(j).name);
                        olo.put("path", page.pages.get(i).imgsC.get(j).path);
                        olo.put("relativePath", page.pages.get(i).imgsC.get(j).relativePath);
                        olo.put("startTime", page.pages.get(i).imgsC.get(j).delay);
                        olo.put("QRcodeName", page.pages.get(i).imgsC.get(j).qrName);
                        olo.put("QRcodeFilePath", page.pages.get(i).imgsC.get(j).qrPath);
                        olo.put("maskName", page.pages.get(i).imgsC.get(j).maskName);
                        olo.put("maskPath", page.pages.get(i).imgsC.get(j).maskPath);
                        olo.put("maskFilePath", page.pages.get(i).imgsC.get(j).maskFilePath);
                        olo.put("isSpecialShape", page.pages.get(i).imgsC.get(j).isSpecialShape);
                        olo.put("isXorYtheSame", page.pages.get(i).imgsC.get(j).isXorYSame);
                        olo.put("canClick", page.pages.get(i).imgsC.get(j).hasLink);
                        olo.put("clickNetPath", page.pages.get(i).imgsC.get(j).linkUrl);

                        fgBean.put(olo);
                    }
                    list.put("fgBean", fgBean);

                    // imgsD is written under "titleBean".
                    JSONArray titleBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).imgsD.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("elementModel", page.pages.get(i).imgsD.get(j).type);
                        olo.put("insideIndex", page.pages.get(i).imgsD.get(j).index);
                        olo.put("area", page.pages.get(i).imgsD.get(j).area);
                        olo.put("resStartX", page.pages.get(i).imgsD.get(j).atlasX);
                        olo.put("resYStartY", page.pages.get(i).imgsD.get(j).atlasY);
                        olo.put("width", page.pages.get(i).imgsD.get(j).width);
                        olo.put("height", page.pages.get(i).imgsD.get(j).height);
                        olo.put("startx", page.pages.get(i).imgsD.get(j).left);
                        olo.put("starty", page.pages.get(i).imgsD.get(j).top);
                        olo.put("animationNum", page.pages.get(i).imgsD.get(j).animType);
                        olo.put("name", page.pages.get(i).imgsD.get(j).name);
                        olo.put("path", page.pages.get(i).imgsD.get(j).path);
                        olo.put("relativePath", page.pages.get(i).imgsD.get(j).relativePath);
                        olo.put("startTime", page.pages.get(i).imgsD.get(j).delay);
                        olo.put("QRcodeName", page.pages.get(i).imgsD.get(j).qrName);
                        olo.put("QRcodeFilePath", page.pages.get(i).imgsD.get(j).qrPath);
                        olo.put("maskName", page.pages.get(i).imgsD.get(j).maskName);
                        olo.put("maskPath", page.pages.get(i).imgsD.get(j).maskPath);
                        olo.put("maskFilePath", page.pages.get(i).imgsD.get(j).maskFilePath);
                        olo.put("isSpecialShape", page.pages.get(i).imgsD.get(j).isSpecialShape);
                        olo.put("isXorYtheSame", page.pages.get(i).imgsD.get(j).isXorYSame);
                        olo.put("canClick", page.pages.get(i).imgsD.get(j).hasLink);
                        olo.put("clickNetPath", page.pages.get(i).imgsD.get(j).linkUrl);

                        titleBean.put(olo);
                    }
                    list.put("titleBean", titleBean);

                    // imgsE is written under "textBean".
                    JSONArray textBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).imgsE.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("elementModel", page.pages.get(i).imgsE.get(j).type);
                        olo.put("insideIndex", page.pages.get(i).imgsE.get(j).index);
                        olo.put("area", page.pages.get(i).imgsE.get(j).area);
                        olo.put("resStartX", page.pages.get(i).imgsE.get(j).atlasX);
                        olo.put("resYStartY", page.pages.get(i).imgsE.get(j).atlasY);
                        olo.put("width", page.pages.get(i).imgsE.get(j).width);
                        olo.put("height", page.pages.get(i).imgsE.get(j).height);
                        olo.put("startx", page.pages.get(i).imgsE.get(j).left);
                        olo.put("starty", page.pages.get(i).imgsE.get(j).top);
                        olo.put("animationNum", page.pages.get(i).imgsE.get(j).animType);
                        olo.put("name", page.pages.get(i).imgsE.get(j).name);
                        olo.put("path", page.pages.get(i).imgsE.get(j).path);
                        olo.put("relativePath", page.pages.get(i).imgsE.get(j).relativePath);
                        olo.put("startTime", page.pages.get(i).imgsE.get(j).delay);
                        olo.put("QRcodeName", page.pages.get(i).imgsE.get(j).qrName);
                        olo.put("QRcodeFilePath", page.pages.get(i).imgsE.get(j).qrPath);
                        olo.put("maskName", page.pages.get(i).imgsE.get(j).maskName);
                        olo.put("maskPath", page.pages.get(i).imgsE.get(j).maskPath);
                        olo.put("maskFilePath", page.pages.get(i).imgsE.get(j).maskFilePath);
                        olo.put("isSpecialShape", page.pages.get(i).imgsE.get(j).isSpecialShape);
                        olo.put("isXorYtheSame", page.pages.get(i).imgsE.get(j).isXorYSame);
                        olo.put("canClick", page.pages.get(i).imgsE.get(j).hasLink);
                        olo.put("clickNetPath", page.pages.get(i).imgsE.get(j).linkUrl);

                        textBean.put(olo);
                    }
                    list.put("textBean", textBean);

                    // imgsF is written under "wmBean", with the same layout as the other groups.
                    JSONArray wmBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).imgsF.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("elementModel", page.pages.get(i).imgsF.get(j).type);
                        olo.put("insideIndex", page.pages.get(i).imgsF.get(j).index);
                        olo.put("area", page.pages.get(i).imgsF.get(j).area);
                        olo.put("resStartX", page.pages.get(i).imgsF.get(j).atlasX);
                        olo.put("resYStartY", page.pages.get(i).imgsF.get(j).atlasY);
                        olo.put("width", page.pages.get(i).imgsF.get(j).width);
                        olo.put("height", page.pages.get(i).imgsF.get(j).height);
                        olo.put("startx", page.pages.get(i).imgsF.get(j).left);
                        olo.put("starty", page.pages.get(i).imgsF.get(j).top);
                        olo.put("animationNum", page.pages.get(i).imgsF.get(j).animType);
                        olo.put("name", page.pages.get(i).imgsF.get(j).name);
                        olo.put("path", page.pages.get(i).imgsF.get(j).path);
                        olo.put("relativePath", page.pages.get(i).imgsF.get(j).relativePath);
                        olo.put("startTime", page.pages.get(i).imgsF.get(j).delay);
                        olo.put("QRcodeName", page.pages.get(i).imgsF.get(j).qrName);
                        olo.put("QRcodeFilePath", page.pages.get(i).imgsF.get(j).qrPath);
                        olo.put("maskName", page.pages.get(i).imgsF.get(j).maskName);
                        olo.put("maskPath", page.pages.get(i).imgsF.get(j).maskPath);
                        olo.put("maskFilePath", page.pages.get(i).imgsF.get(j).maskFilePath);
                        olo.put("isSpecialShape", page.pages.get(i).imgsF.get(j).isSpecialShape);
                        olo.put("isXorYtheSame", page.pages.get(i).imgsF.get(j).isXorYSame);
                        olo.put("canClick", page.pages.get(i).imgsF.get(j).hasLink);
                        olo.put("clickNetPath", page.pages.get(i).imgsF.get(j).linkUrl);

                        wmBean.put(olo);
                    }
                    list.put("wmBean", wmBean);

                    // imgsG is written under "QRcodeBean".
                    JSONArray qrcodeBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).imgsG.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("elementModel", page.pages.get(i).imgsG.get(j).type);
                        olo.put("insideIndex", page.pages.get(i).imgsG.get(j).index);
                        olo.put("area", page.pages.get(i).imgsG.get(j).area);
                        olo.put("resStartX", page.pages.get(i).imgsG.get(j).atlasX);
                        olo.put("resYStartY", page.pages.get(i).imgsG.get(j).atlasY);
                        olo.put("width", page.pages.get(i).imgsG.get(j).width);
                        olo.put("height", page.pages.get(i).imgsG.get(j).height);
                        olo.put("startx", page.pages.get(i).imgsG.get(j).left);
                        olo.put("starty", page.pages.get(i).imgsG.get(j).top);
                        olo.put("animationNum", page.pages.get(i).imgsG.get(j).animType);
                        olo.put("name", page.pages.get(i).imgsG.get(j).name);
                        olo.put("path", page.pages.get(i).imgsG.get(j).path);
                        olo.put("relativePath", page.pages.get(i).imgsG.get(j).relativePath);
                        olo.put("startTime", page.pages.get(i).imgsG.get(j).delay);
                        olo.put("QRcodeName", page.pages.get(i).imgsG.get(j).qrName);
                        olo.put("QRcodeFilePath", page.pages.get(i).imgsG.get(j).qrPath);
                        olo.put("maskName", page.pages.get(i).imgsG.get(j).maskName);
                        olo.put("maskPath", page.pages.get(i).imgsG.get(j).maskPath);
                        olo.put("maskFilePath", page.pages.get(i).imgsG.get(j).maskFilePath);
                        olo.put("isSpecialShape", page.pages.get(i).imgsG.get(j).isSpecialShape);
                        olo.put("isXorYtheSame", page.pages.get(i).imgsG.get(j).isXorYSame);
                        olo.put("canClick", page.pages.get(i).imgsG.get(j).hasLink);
                        olo.put("clickNetPath", page.pages.get(i).imgsG.get(j).linkUrl);

                        qrcodeBean.put(olo);
                    }
                    list.put("QRcodeBean", qrcodeBean);

                    // imgsH is written under "headBean".
                    JSONArray headBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).imgsH.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("elementModel", page.pages.get(i).imgsH.get(j).type);
                        olo.put("insideIndex", page.pages.get(i).imgsH.get(j).index);
                        olo.put("area", page.pages.get(i).imgsH.get(j).area);
                        olo.put("resStartX", page.pages.get(i).imgsH.get(j).atlasX);
                        olo.put("resYStartY", page.pages.get(i).imgsH.get(j).atlasY);
                        olo.put("width", page.pages.get(i).imgsH.get(j).width);
                        olo.put("height", page.pages.get(i).imgsH.get(j).height);
                        olo.put("startx", page.pages.get(i).imgsH.get(j).left);
                        olo.put("starty", page.pages.get(i).imgsH.get(j).top);
                        olo.put("animationNum", page.pages.get(i).imgsH.get(j).animType);
                        olo.put("name", page.pages.get(i).imgsH.get(j).name);
                        olo.put("path", page.pages.get(i).imgsH.get(j).path);
                        olo.put("relativePath", page.pages.get(i).imgsH.get(j).relativePath);
                        olo.put("startTime", page.pages.get(i).imgsH.get(j).delay);
                        olo.put("QRcodeName", page.pages.get(i).imgsH.get(j).qrName);
                        olo.put("QRcodeFilePath", page.pages.get(i).imgsH.get(j).qrPath);
                        olo.put("maskName", page.pages.get(i).imgsH.get(j).maskName);
                        olo.put("maskPath", page.pages.get(i).imgsH.get(j).maskPath);
                        olo.put("maskFilePath", page.pages.get(i).imgsH.get(j).maskFilePath);
                        olo.put("isSpecialShape", page.pages.get(i).imgsH.get(j).isSpecialShape);
                        olo.put("isXorYtheSame", page.pages.get(i).imgsH.get(j).isXorYSame);
                        olo.put("canClick", page.pages.get(i).imgsH.get(j).hasLink);
                        olo.put("clickNetPath", page.pages.get(i).imgsH.get(j).linkUrl);

                        headBean.put(olo);
                    }
                    list.put("headBean", headBean);

                    // fgBeans keeps the fgBean class fields under their own names, the same layout
                    // as a suit's SuitFGs entries.
                    JSONArray fgAnimationBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).fgBeans.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("fgPath", page.pages.get(i).fgBeans.get(j).fgPath);
                        olo.put("fgNetPath", page.pages.get(i).fgBeans.get(j).fgNetPath);
                        olo.put("fgJsPath", page.pages.get(i).fgBeans.get(j).fgJsPath);
                        olo.put("fgNetJsPath", page.pages.get(i).fgBeans.get(j).fgNetJsPath);
                        olo.put("fgName", page.pages.get(i).fgBeans.get(j).fgName);
                        olo.put("isAgain", page.pages.get(i).fgBeans.get(j).isAgain);
                        olo.put("startWaitNum", page.pages.get(i).fgBeans.get(j).startWaitNum);
                        olo.put("intervalWaitNum", page.pages.get(i).fgBeans.get(j).intervalWaitNum);
                        olo.put("picNum", page.pages.get(i).fgBeans.get(j).picNum);
                        olo.put("speed", page.pages.get(i).fgBeans.get(j).speed);
                        olo.put("fgStartX", page.pages.get(i).fgBeans.get(j).fgStartX);
                        olo.put("fgStartY", page.pages.get(i).fgBeans.get(j).fgStartY);

                        fgAnimationBean.put(olo);
                    }
                    list.put("fgAnimationBean", fgAnimationBean);

                    // Click areas store text under "url" and x/y under "centerX"/"centerY", as
                    // loadPageBean reads them.
                    JSONArray clickBean = new JSONArray();
                    for(int j = 0; j < page.pages.get(i).clicks.size(); j++) {
                        JSONObject olo = new JSONObject();
                        olo.put("url", page.pages.get(i).clicks.get(j).text);
                        olo.put("centerX", page.pages.get(i).clicks.get(j).x);
                        olo.put("centerY", page.pages.get(i).clicks.get(j).y);
                        olo.put("width", page.pages.get(i).clicks.get(j).width);
                        olo.put("height", page.pages.get(i).clicks.get(j).height);

                        clickBean.put(olo);
                    }
                    list.put("clickBean", clickBean);

                    // Written for every page with no null check, so each OnePageBean needs a
                    // non-null frameAnimation. A null one throws here, and the outer catch stops
                    // the save with the file left empty.
                    JSONObject frameImgObject = new JSONObject();

                    frameImgObject.put("isExited", page.pages.get(i).frameAnimation.enabled);
                    frameImgObject.put("pngPath", page.pages.get(i).frameAnimation.imageName);
                    frameImgObject.put("pngNetPath", page.pages.get(i).frameAnimation.imagePath);
                    frameImgObject.put("jsPath", page.pages.get(i).frameAnimation.startTime);
                    frameImgObject.put("jsNetPath", page.pages.get(i).frameAnimation.endTime);
                    frameImgObject.put("pngName", page.pages.get(i).frameAnimation.animationName);
                    frameImgObject.put("Frams", page.pages.get(i).frameAnimation.frameCount);
                    frameImgObject.put("speed", page.pages.get(i).frameAnimation.frameRate);

                    list.put("specialFrameAnimation", frameImgObject);
                    onePage.put(list);
                }
                holder.put("onePage", onePage);

                root.put(holder);

                tempHtmlDataJson = new StringBuilder();
                tempHtmlDataJson.append(root.toString());
                // The page JSON is written in one call. Write errors are printed inside
                // writeStringToFile and do not change the returned path.
                writeStringToFile(tempHtmlDataJson.toString(), pagePath);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } catch(Exception e) {

        }
        // The path is returned whether or not the write succeeded, so callers cannot tell a failed
        // save from this value.
        return pagePath;
    }

    /**
     * Writes string to path in the platform default charset through FileWriter, replacing any
     * existing content. It creates the file but not missing parent folders, which is why the
     * callers make the parent directory first. An IOException is printed, not thrown.
     */
    public static void writeStringToFile(String string, String path) {
        BufferedWriter writer = null;
        try {

            // Reading back from a StringReader lets the text be copied in fixed-size chunks
            // instead of one large write.
            BufferedReader bufferedReader = new BufferedReader(new StringReader(string));//存入内存读取
            writer = new BufferedWriter(new FileWriter(path));
            // Copies at most 1024 chars per pass: a 2500-char string goes out as 1024, 1024 and
            // then 452.
            char[] ch = new char[1024];
            int readindex = 0;
            while((readindex = bufferedReader.read(ch)) != -1) {
                writer.write(ch, 0, readindex);//0是指开始位置要输出的字符，readindex是所要输出字符的长度
            }
            writer.flush();
            // Closing here and again in finally is harmless, because a second close on an already
            // closed BufferedWriter has no effect.
            writer.close();
            bufferedReader.close();

        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the writer when an exception skipped the normal close. Errors from this close
            // are ignored.
            if(writer != null) try { writer.close(); } catch(IOException e) { }
        }
    }

    /**
     * Same chunked copy as writeStringToFile, but encoded with the named charset. The
     * FileOutputStream is opened before the charset is resolved, so an unknown charset name still
     * truncates or creates the file. The resulting UnsupportedEncodingException, an IOException,
     * is then printed.
     */
    public static void writeStringToFileWithCharset(String string, File file, String charset) {
        FileOutputStream fos = null;
        try {

            BufferedReader bufferedReader = new BufferedReader(new StringReader(string));
            // Opening the stream creates or truncates the file right away, before anything is
            // encoded.
            fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, charset);
            BufferedWriter writer = new BufferedWriter(osw);

            char[] ch = new char[1024];
            int readindex = 0;
            while((readindex = bufferedReader.read(ch)) != -1) {
                writer.write(ch, 0, readindex);
            }
            // Flushing and closing the BufferedWriter also closes the OutputStreamWriter and the
            // stream beneath it, so the later closes have no further effect.
            writer.flush();
            writer.close();
            osw.close();
            bufferedReader.close();

        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // Only the raw stream is closed on failure. Any text still buffered in the writer is
            // lost, but the file handle is released.
            if(fos != null) try { fos.close(); } catch(IOException e) { }
        }
    }

    /**
     * Writes a small JSON object holding ApplyConstant.version, for example {"version":"x"} when
     * version is "x". The parent folder is created first, because writeStringToFile does not make
     * directories.
     */
    public static void writeVersion(String path) {
        File file = new File(path);
        if(!file.getParentFile().exists()) file.getParentFile().mkdirs();
        writeStringToFile("{\"version\":\"" + ApplyConstant.version + "\"}", path);
    }

    /**
     * Saves the current draft as a whole: the page JSON at its own path (isExited false),
     * AllSuits.suit to suitData/suitdraft.json, and AllSuits.defaultSuit to
     * suitData/suitpackagedraft.json. All three go inside the page's htmlName folder.
     * AllPageBeans.current must be non-null; a null one throws NullPointerException before
     * anything is written.
     */
    public static void saveAllDrafts() {
        //H5 Page
        H5DraftBoxUtils.savePageJson(AllPageBeans.current, false);
        //Suit
        H5DraftBoxUtils.saveSuitFile(AllSuits.suit, AllPageBeans.current, AllPageBeans.current.htmlName + "/suitData/suitdraft.json");
        // The package suit is written only when a default suit exists. Otherwise any earlier
        // suitpackagedraft.json is left as it was.
        if(AllSuits.defaultSuit != null) {
            H5DraftBoxUtils.saveSuitFile(AllSuits.defaultSuit, AllPageBeans.current, AllPageBeans.current.htmlName + "/suitData/suitpackagedraft.json");
        }
    }

}
