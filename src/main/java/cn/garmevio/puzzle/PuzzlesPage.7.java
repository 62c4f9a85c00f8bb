package cn.garmevio.puzzle;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.widget.ImageViewX;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PuzzlesPage extends FrameLayout implements IPage {
    public static int m_defaultMode = 0;
    public static int m_Mode = 0;
    public static int polygonPageType = 16385;
    private PolygonTemplate currentTemplate;
    private FrameLayout backgroundPanel;
    private LinearLayout backgroundLayout;
    private LinearLayout bottomLayout;
    private PolygonImageInfo[] effects;
    private String colorHex;
    private int photoCnt;
    private boolean isEditStyle;
    private RelativeLayout topBar;
    private TextView text;
    private ImageViewX confirmIV;//下一步
    private ImageViewX cancelIV;//取消
    private FrameLayout mContainer;
    private BasePage currentPage;
    private RotationImg[] imgs;
    private RelativeLayout watercontrolLayout;
    private WatermatkEditText watermarkEditText;
    private String logTag = this.getClass().getName();
    private final int screenWidth;
    private Context mContext;
    private int defaultWidth;
    private boolean isTmp;
    private int currentIndex;
    public boolean busy;
    private int selectedColorIndex; // 颜色选择点击参数
    private int selectedWenliIndex; // 纹理选择点击参数
    private Bitmap backImg;
    private int pageType;
    SoftKeyboardStateWatcher keyboardWatcher;
    private PolygonPage.OnOpenH5AddPageListener h5AddPageListener;
    public PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener onTouchListener;
    public DragScaleView.onDragScaleViewClick dragClickListener;
    private Handler mHandler;
    private ThumbItem.Listener selectListener;
    private int linkIndex;
    Calendar calendar;
    private PolygonPage.OnPolyCompleteLoadImage loadListenter;
    private PolygonPage.BottomBarCallback backgroundCallback;
    private boolean bc;//背景控制面板   板标识
    private BasePage.Callback bmpListener;
    private StyleBean styleBean;
    private boolean dataChanged;
    private int bgColorIdx; // 背景颜色分类索引
    private boolean textEdited;
    private String mPicPath;

    /**
     * Restores page state from the first draft whose path matches. Hot links from the draft are
     * appended to the caller's list. This also overwrites the shared statics in TextTempInfo and
     * ColorWenliConstant.
     */
    private void loadDraft(StyleBean styleBean, String path, List<HotLinkInfo> hotLinks) {
        DraftBoxDatas.draftdata data = null;
        for (int i = 0; i < DraftBoxDatas.drafts.size(); i++) {
            if (DraftBoxDatas.drafts.get(i).path.equals(path)) {
                data = DraftBoxDatas.drafts.get(i);
                break;
            }
        }
        String nickName = data.nickName;
        // Any other type string leaves polygonPageType at its previous value.
        if (data.type.equals("WAG")) {
            polygonPageType = 16385;
        } else if (data.type.equals("JOIN")) {
            polygonPageType = 16387;
        }
        this.styleBean = styleBean;

        imgs = new RotationImg[data.pics.size()];
        for (int i = 0; i < data.pics.size(); i++) {
            int o = Integer.parseInt(data.pics.get(i).rotation);
            String ph = data.pics.get(i).path;
            imgs[i] = new RotationImg();
            imgs[i].rotation = o;
            imgs[i].path = ph;
        }
        currentPage = null;
        PolygonTemplate tmp = null;    //模板数据
        if (polygonPageType == 16385) {
            currentPage = new PolygonPage(getContext());
            ((PolygonPage) currentPage).setOpenH5AddPageListener(h5AddPageListener);
            ((PolygonPage) currentPage).imageCount = data.pics.size();
            tmp = PuzzleUtils.createTemplate(getContext(), styleBean, data.pics.size(), Configure.isAutoBeauty(), false);
        }
        currentPage = null;
        effects = new PolygonImageInfo[data.pics.size()];

        // Every template cell gets an entry here. The next loop fills one entry per draft picture,
        // so each entry it touches must already have been created by this loop.
        for (int i = 0; i < tmp.cellPoints.size(); i++) {
            effects[i] = new PolygonImageInfo();
            effects[i].point = tmp.cellPoints.get(i);//点
        }
        for (int i = 0; i < data.pics.size(); i++) {
            effects[i].source = new RotationImg();
            String str = data.pics.get(i).path;
            effects[i].source.path = str;
            effects[i].source.rotation = Integer.parseInt(data.pics.get(i).rotation);
            // Cell points are fractions of the draft canvas. Scaling by the draft width and height
            // gives pixels, e.g. (0.5, 0.25) on 720x1280 becomes (360, 320).
            Point[] pt = toPoints(effects[i].point, data.width, data.height);
            effects[i].rect = toRect(pt);
            effects[i].index = Integer.parseInt(data.pics.get(i).effectIndex);
            effects[i].eIndex = data.pics.get(i).eIndex;
            effects[i].x = Integer.parseInt(data.pics.get(i).x);
            effects[i].y = Integer.parseInt(data.pics.get(i).y);
            // Any nonzero value counts as selected.
            effects[i].isSelect = data.pics.get(i).selected == 0 ? false : true;
            effects[i].angle = Integer.parseInt(data.pics.get(i).angle);
            effects[i].scale = Float.parseFloat(data.pics.get(i).scale);
            effects[i].mScale = Float.parseFloat(data.pics.get(i).mScale);
            // Flags are stored as "1"/"0". Any other value leaves the field unchanged; the same
            // applies to editable, maskVisible and textEdited below.
            if (data.pics.get(i).flip.equals("1")) {
                effects[i].isFlip = true;
            } else if (data.pics.get(i).flip.equals("0")) {
                effects[i].isFlip = false;
            }

        }
        //加载热区数据
        for (int i = 0; i < data.links.size(); i++) {
            DraftBoxDatas.LinkData info = data.links.get(i);
            if (info != null) {
                HotLinkInfo linkInfo = new HotLinkInfo();
                linkInfo.pos = info.pos;
                linkInfo.link = info.link;
                hotLinks.add(linkInfo);
            }

        }
        //加载照片夹数据
        if (data != null && data.cards != null && data.cards.size() > 0 && data.cards.size() <= tmp.cards.size()) {
            for (int i = 0; i < data.cards.size(); i++) {
                ArrayList<CardInfo> infos = data.cards.get(i);
                if (infos != null && infos.size() > 0) {
                    PolygonCardData card = tmp.cards.get(i);
                    card.selectedCardInfos = infos;
                    // The card offset is chosen in this order. First comes the draft's stored
                    // offset, unless it is -1. Next comes the size of the card's own cardInfos.
                    // Last comes one past the last selected entry: if the last isSel is at index
                    // 2, the offset is 3, and with no selection it is 0.
                    if (data.cardOffset != -1) {
                        card.cardOffset = data.cardOffset;
                    } else {
                        if(card.cardInfos!=null) {
                            card.cardOffset = card.cardInfos.size();
                        }else {
                            int selectedIndex = -1;
                            for (int j = infos.size() - 1; j >= 0; j--) {
                                if (infos.get(j).isSel) {
                                    selectedIndex = j;
                                    break;
                                }
                            }
                            if (selectedIndex >= 0) {
                                card.cardOffset = selectedIndex + 1;
                            } else {
                                card.cardOffset = 0;
                            }
                        }
                    }
                }
            }
        }

        if (tmp.cards != null && tmp.cards.size() > 0) {
            ArrayList listInfos = new ArrayList<>();
            for (int i = 0; i < tmp.cards.size(); i++) {
                PolygonCardData card = tmp.cards.get(i);
                // Every pass overwrites this shared static, so only the last card's offset is
                // kept.
                TextTempInfo.cardOffset = card.cardOffset;
                listInfos.add(card.selectedCardInfos);
            }

            if (listInfos != null && listInfos.size() > 0) {
                //保存 卡片
                try {
                    // If the copy throws, the stack is printed and cardLists keeps its previous
                    // value.
                    TextTempInfo.cardLists = ArrayListToDeepClone.deepCopyArrayList(listInfos);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        currentTemplate = tmp;
        currentTemplate.fontIndex = data.fontIndex;
        currentTemplate.background = data.background;
        currentTemplate.foreground = data.foreground;
        currentTemplate.ratio = Float.parseFloat(data.ratio);
        currentTemplate.name = data.name;
        if (data.editable.equals("1")) {//是否可编辑
            currentTemplate.editable = true;
        } else if (data.editable.equals("0")) {
            currentTemplate.editable = false;
        }
        // Draft texts are matched to template texts by index, so the template needs at least as
        // many text slots as the draft.
        for (int i = 0; i < data.texts.size(); i++) {
            currentTemplate.texts.get(i).content = data.texts.get(i).content;
            currentTemplate.texts.get(i).style = data.texts.get(i).style;
            currentTemplate.texts.get(i).textKey = data.texts.get(i).textKey;
            currentTemplate.texts.get(i).direction = Integer.parseInt(data.texts.get(i).direction);
            String s = data.texts.get(i).alignment;
            boolean is = TextUtils.isEmpty(s);
            // Null or empty alignment falls back to 0.
            int ma = is == true ? 0 : Integer.parseInt(s);
            currentTemplate.texts.get(i).alignment = ma;//为空时默认为0
            currentTemplate.texts.get(i).editedText = data.texts.get(i).editedText;
            currentTemplate.texts.get(i).textSize = Float.parseFloat(data.texts.get(i).textSize);
            currentTemplate.texts.get(i).fixed = data.texts.get(i).fixed.equals("1") ? true : false;
            currentTemplate.texts.get(i).movable = data.texts.get(i).movable.equals("1") ? true : false;

            currentTemplate.texts.get(i).isNickName = data.texts.get(i).isNickName.equals("1") ? true : false;
        }

        if (data.header != null) {
            String value = data.header;
            // A header value containing "." is kept as the preview. Any other value falls back to
            // the default header drawable.
            if (value.contains(".")) {
                currentTemplate.preview = value;
                TextTempInfo.cachedData = value;
            } else {
                currentTemplate.preview = cn.garmevio.janeplus.R.drawable.default_user_header;
                TextTempInfo.cachedData = cn.garmevio.janeplus.R.drawable.default_user_header;
            }
        }
        if (data.qrCode != null) {
            String qrCode = data.qrCode;
            TextTempInfo.cachedName = qrCode;
            // The literal "DrawableInt" selects the default QR drawable. Any other value is used
            // only if it exists on the SD card. Either way, masks are replaced only when the masks
            // and maskPoints lists have the same length.
            if (qrCode.equals("DrawableInt")) {
                if (currentTemplate.masks != null && currentTemplate.maskPoints != null && currentTemplate.masks.size() == currentTemplate.maskPoints.size()) {
                    for (int i = 0; i < currentTemplate.masks.size(); i++) {
                        // remove(i) followed by add(i, ...) replaces the element in place, keeping
                        // the list's size and order.
                        currentTemplate.masks.remove(i);
                        currentTemplate.masks.add(i, Integer.valueOf(cn.garmevio.janeplus.R.drawable.defauqrcode));
                    }
                }
            } else if (FileUtils.existsOnSdCard(qrCode) && currentTemplate.masks != null && currentTemplate.maskPoints != null
                    && currentTemplate.masks.size() == currentTemplate.maskPoints.size()) {
                for (int i = 0; i < currentTemplate.masks.size(); i++) {
                    currentTemplate.masks.remove(i);
                    currentTemplate.masks.add(i, qrCode);
                }
            }
        }
        if (data.maskVisible.equals("1")) {//蒙板是否显示
            currentTemplate.visible = true;
        } else if (data.maskVisible.equals("0")) {
            currentTemplate.visible = false;
        }
        currentTemplate.maxCount = Integer.parseInt(data.maxCount);
        currentTemplate.templateId = Integer.parseInt(data.templateId);
        selectedColorIndex = Integer.parseInt(data.colorIndex);
        selectedWenliIndex = Integer.parseInt(data.wenliIndex);
        bgColorIdx = Integer.parseInt(data.bgColorIndex);
        // A non-negative index picks a preset colour. A negative index uses the hex stored in the
        // draft.
        if (selectedColorIndex >= 0) {
            colorHex = ColorWenliConstant.colorHexes[selectedColorIndex];
        } else {
            colorHex = data.colorHex;
        }
        // The colour and texture choice is turned off only when the colour equals the style's
        // background and no texture (index <= 0) is chosen.
        if (styleBean.bgcolor.equals(colorHex) && selectedWenliIndex <= 0) {
            ColorWenliConstant.enabled = false;
        } else {
            ColorWenliConstant.enabled = true;
        }
        if (data.textEdited.equals("1")) {
            textEdited = true;
        } else if (data.textEdited.equals("0")) {
            textEdited = false;
        }
        //保存到临时数据中
        TextTempInfo.pageIndex = selectedColorIndex;
        TextTempInfo.templateIndex = selectedWenliIndex;
        TextTempInfo.categoryIndex = bgColorIdx;
        TextTempInfo.title = colorHex;
        TextTempInfo.isEdited = textEdited;
        // Left false after a restore, so setPageType builds the selection from these restored
        // indices rather than from applyStyle.
        TextTempInfo.isEnabled = false;
    }

    /**
     * Converts fractional points to pixels clamped to [0,width] x [0,height], e.g. (1.2, -0.1) on
     * 100x200 becomes (100, 0). Null input returns null.
     */
    private Point[] toPoints(PointF[] src, int width, int height) {
        Point[] out = null;
        if (src != null) {
            out = new Point[src.length];
            for (int i = 0; i < src.length; i++) {
                out[i] = new Point();
                out[i].x = Math.round(src[i].x * width);
                if (out[i].x < 0) {
                    out[i].x = 0;
                }
                if (out[i].x > width) {
                    out[i].x = width;
                }
                out[i].y = Math.round(src[i].y * height);
                if (out[i].y < 0) {
                    out[i].y = 0;
                }
                if (out[i].y > height) {
                    out[i].y = height;
                }
            }
        }
        return out;
    }

    private Rect toRect(Point[] points) {
        Rect rect = null;
        if (points != null) {
            // Left and top start above any clamped coordinate and right and bottom start at 0, so
            // the points set all four edges.
            rect = new Rect(0x7FFFFFF, 0x7FFFFFF, 0, 0);
            for (int i = 0; i < points.length; i++) {
                if (points[i].x < rect.left) {
                    rect.left = points[i].x;
                }
                if (points[i].x > rect.right) {
                    rect.right = points[i].x;
                }
                if (points[i].y < rect.top) {
                    rect.top = points[i].y;
                }
                if (points[i].y > rect.bottom) {
                    rect.bottom = points[i].y;
                }
            }
            // An empty point array, or a zero width or height, gives null, so callers must cope
            // with a null rect.
            if (rect.left >= rect.right || rect.top >= rect.bottom) {
                rect = null;
            }
        }
        return rect;
    }

    /**
     * The photo edge in pixels comes from the maximum heap size and the picture ratio. It is
     * sqrt(size/num) when num < 1, otherwise sqrt(num*size), and it is capped at defaultWidth. For
     * example, 268435456 bytes with num 4 gives sqrt(1073741824) = 32768, which is then capped.
     * currentPage must be a PolygonPage.
     */
    public int getPhotoSize() {
        int imgSize;
        long size = Runtime.getRuntime().maxMemory();
        float num = ((PolygonPage) currentPage).getPicSize();
        // 根据可用内存与图片比例确定照片的宽高像素值
        if (num < 1f) {
            imgSize = (int) Math.sqrt(size / num);
        } else {
            imgSize = (int) Math.sqrt(num * size);
        }
        return imgSize > defaultWidth ? defaultWidth : imgSize;
    }

    /**
     * Builds the selection map. The page is rebuilt only for type 16385, and only when there is no
     * page or the current one reports needsRebuild. For other types, pageType is only recorded.
     */
    private void setPageType(int type, PolygonImageInfo[] effects, List<HotLinkInfo> hotLinks) {
        pageType = type;
        HashMap<String, Object> out;
        if (isEditStyle) {
            if (TextTempInfo.isEnabled) {
                out = applyStyle(styleBean);
            } else {
                out = buildSelection(selectedColorIndex, selectedWenliIndex, bgColorIdx, colorHex);
            }
        } else {
            out = buildSelection(selectedColorIndex, selectedWenliIndex, bgColorIdx, colorHex);
        }

        if (type == 16385 && (currentPage == null || currentPage.needsRebuild())) {
            mContainer.removeAllViews();
            currentPage = null;
            // The old page is removed and its reference cleared before the GC hint, so its memory
            // can be reclaimed before the new page allocates.
            System.gc();

            final PolygonPage polygonPage = new PolygonPage(getContext());
            polygonPage.setOpenH5AddPageListener(h5AddPageListener);
            currentPage = polygonPage;
            polygonPage.setLoadListenter(loadListenter);
            polygonPage.setmSelectListener(selectListener);
            currentPage.setOnDragViewClickListener(dragClickListener);
            currentPage.setPolygonPuzzlesViewOnTouchListener(onTouchListener);
            currentPage.setOpenEditTextListener(new PolygonPage.OpenEditTextInterface() {
                @Override
                public void onEditText(final int index, final PolygonTemplate tmpl, final Rect rect) { //点击热区动作
                    // Editing starts only while the editor overlay is hidden, so a repeated tap
                    // does not reopen it.
                    if (watercontrolLayout.getVisibility() == GONE) {
                        TongJi.trackEvent("首页/模板/编辑文字");
                        TongJi.godPolicy.countEvent(cn.garmevio.janeplus.R.string.制作H5_编辑页_点击字体, mContext);
                        TongJi.godPolicy.countStep(cn.garmevio.janeplus.R.string.编辑页_点击文字_点击文字_输入文字, mContext);
                        TongJi.godPolicy.countStep(cn.garmevio.janeplus.R.string.编辑页_编辑封面_内页_编辑封面_内页_点击文字, mContext);

                        // 回收预览界面切出的背景
                        if (backImg != null && !backImg.isRecycled()) {
                            backImg.recycle();
                            backImg = null;
                        }

                        // With a nonzero offset, the preview slides up by that amount first. The
                        // editor opens through the handler once the animation has ended.
                        final float off = ((PolygonPage) currentPage).computeTemplateOffset();
                        if (off != 0) {
                            //往上移动，隐藏预览拼图
                            SlibTransAnimation.slideOutUpBy(((PolygonPage) currentPage).puzzlesFrame, 200L, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTextEditor(tmpl, index, rect);
                                        }
                                    });


                                }
                            }, off);
                        } else {
                            showTextEditor(tmpl, index, rect);
                        }
                    }

                }

                @Override
                public void onEditTextClosed() {
                    if (currentTemplate != null) {
                        TextTempInfo.fontName = null;
                        int len = currentTemplate.texts.size();
                        for (int i = 0; i < len; i++) {//遍历 获取的比对字符串
                            String subject = currentTemplate.texts.get(i).defaultText; //默认字符串
                            String target = currentTemplate.texts.get(i).editedText; //处理后字符串
                            String key = currentTemplate.texts.get(i).textKey;
                            MemoryTextInfo memoryInfo = new MemoryTextInfo();
                            memoryInfo.filename = target;
                            memoryInfo.textname = key;
                            Boolean isNickName = currentTemplate.texts.get(i).isNickName;
                            // Only texts that are non-empty and differ from their default are
                            // remembered. Nickname texts go to the config instead, except in a new
                            // draft.
                            if (target != null && !subject.equals(target) && !target.equals("")) {
                                if (!isNickName || DraftBoxDatas.new_draft) {
                                    //遍历集合，如果结果中已有重复的条目，则先去除当前条目，再添加新的结果集条目
                                    for (int j = 0; j < TextTempInfo.memoryTexts.size(); j++) {
                                        if (TextTempInfo.memoryTexts.get(j).textname.equals(key)) {
                                            TextTempInfo.memoryTexts.remove(j);
                                            break;
                                        }
                                    }
                                    TextTempInfo.memoryTexts.add(memoryInfo);
                                } else {
                                    TextTempInfo.sourcePath = target;
                                    Configure.setNickName(TextTempInfo.sourcePath);
                                    Configure.saveConfig(getContext());
                                }

                            }
                        }
                        //开始保存热区
                        TextTempInfo.historyLinkInfos.clear();
                        List<HotLinkInfo> links = ((PolygonPage) currentPage).puzzlesFrame.getHotLinkInfos();
                        if (links != null) {
                            for (int i = 0; i < links.size(); i++) {
                                HotLinkInfo info = links.get(i);
                                if (info != null) {
                                    HotLinkInfo infoTmp = new HotLinkInfo();
                                    infoTmp.link = info.link;
                                    infoTmp.isUser = info.isUser;
                                    infoTmp.pos = info.pos;
                                    TextTempInfo.historyLinkInfos.add(infoTmp);
                                }

                            }
                        }

                    }

                }
            });
            ((PolygonPage) currentPage).setShowH5CallBackListener(new PolygonPage.ShowH5CallBack() {
            });
            ((PolygonPage) currentPage).setSaveDraftDataListener(new PolygonPage.SaveDraftBoxData() {
                @Override
                public void saveDraft(String outPath, String smallImg, boolean isSaveH5) {
                    saveDraftAsync(outPath, smallImg, isSaveH5);
                }
            });
            polygonPage.setColorBarCallBackListener(backgroundCallback);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            currentPage.setLayoutParams(lp);
            mContainer.addView(currentPage);

            // linkIndex becomes the index of the first user link and stays unchanged if there is
            // none. The list is passed to the page under the "hotLink" key.
            if (hotLinks != null) {
                if (hotLinks != null && hotLinks.size() > 0) {
                    for (int i = 0; i < hotLinks.size(); i++) {
                        HotLinkInfo info = hotLinks.get(i);
                        if (info != null && info.isUser == true) {
                            linkIndex = i;
                            break;
                        }
                    }
                }
                out.put("hotLink", hotLinks);

            }
            // Style mode closes the text editor overlay and keyboard before the page is
            // initialised.
            if (isEditStyle) {
                watercontrolLayout.setVisibility(GONE);
                hideKeyboardRunnable();
                ((PolygonPage) currentPage).initWithStyle(imgs, styleBean, out, bmpListener);
            } else {
                ((PolygonPage) currentPage).initWithTemplate(imgs, effects, styleBean, currentTemplate, out, bmpListener);
            }
        }
        PLog.logVerbose("startby", "SetSelPage(int type,PolygonImageInfo[] imgEff) --OK");

    }

    /**
     * Opens the text editor for one template text slot. The bottom view is captured first so it
     * can serve as the editor background. Edited text wins over the default; the default is
     * normalized and also set as the source text.
     */
    private void showTextEditor(PolygonTemplate tmpl, int position, Rect rect) {
        backImg = captureViewBottom();
        currentIndex = position;
        String value = "";
        if(tmpl.texts.get(position).editedText!=null){
            value = tmpl.texts.get(position).editedText;
        }else {
            value = tmpl.texts.get(position).defaultText;
            value = normalizeText(value);
            watermarkEditText.setSourceText(value);
        }
        watermarkEditText.setText(value);
        // Places the cursor at the end of the text.
        watermarkEditText.setCursor(value.length());
        watermarkEditText.setTemplate(tmpl);
        watermarkEditText.setSelectIndex(position);
        watermarkEditText.updateSizeItems(tmpl, rect);
        watermarkEditText.setInputVisible(GONE);
        watermarkEditText.resetInput();
        currentTemplate = tmpl;
        showKeyboardRunnable();
        watercontrolLayout.setVisibility(VISIBLE);
        watermarkEditText.setTextVisible(VISIBLE);
        watermarkEditText.setContainer2Bg(backImg);
        watermarkEditText.initTypefaceList();
        watermarkEditText.updateSelection(tmpl, rect);
    }

    /**
     * A default that contains all three characters of either pattern is replaced by a fixed
     * string. The second check runs on the result of the first.
     */
    private String normalizeText(String txt) {
        if (txt.contains("第") && txt.contains("6") && txt.contains("回")) {
            txt = "\n\n\n\n第6回";
        }
        if (txt.contains("味") && txt.contains("之") && txt.contains("选")) {
            txt = "味之选";
        }
        return txt;
    }

    private void hideBackgroundLayout() {
        if (backgroundLayout.getVisibility() == VISIBLE) {
            SlibTransAnimation.slideOutToBottom(backgroundLayout, 100L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag reset and bitmap release wait until the slide-out ends, so the
                    // panel stays visible while it animates.
                    bc = false;
                    releaseCanvasBmp();//回收背景图片，避免过多占用内存
                    backgroundPanel.setVisibility(GONE);
                }
            });
        }
    }

    private void showBackgroundPanel(final PolygonTemplate tmp) {
        TongJi.godPolicy.countEvent(cn.garmevio.janeplus.R.string.制作H5_编辑页_编辑背景, mContext);
        currentTemplate = tmp;
        // The panel is shown before the slide-in. The layout only slides in when it is hidden, so
        // the animation is not replayed.
        backgroundPanel.setVisibility(VISIBLE);
        bc = true;

        if (backgroundLayout.getVisibility() == GONE) {
            SlibTransAnimation.slideInFromBottom(backgroundLayout, 100L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        }
    }

    /**
     * Enters style-editing mode. It resets the shared selection indices to -1 and the title to
     * null, and sets isEnabled so that setPageType uses applyStyle.
     */
    public void setTempleData(StyleBean styleBean) {
        int idx = styleBean.templatePreview.getTheme();
        int cate = 0;
        // The cover category is found by a case-insensitive key match. If no key matches, cate
        // stays 0.
        for (int i = 0; i < Constant.categoryKeys.length; i++) {
            if (Constant.categoryKeys[i].equalsIgnoreCase("Cover")) {
                cate = i;
                break;
            }
        }
        if (cate == idx) {
            text.setText("封面");
        } else {
            text.setText("模板");
        }
        polygonPageType = 16385;
        this.styleBean = styleBean;
        isEditStyle = true;
        TextTempInfo.pageIndex = -1;
        TextTempInfo.templateIndex = -1;
        TextTempInfo.categoryIndex = -1;
        TextTempInfo.title=null;
        TextTempInfo.isEdited = false;
        TextTempInfo.isEnabled = true;

        mPicPath = null;
        if (styleBean != null && styleBean.maskFgPic != null) {
            // The foreground mask is looked up by the photo count as a string. Empty values, and
            // values equal to or containing "none", are ignored.
            String path = styleBean.maskFgPic.get("" + photoCnt);
            if (path != null && !path.equals("") && !path.equals("none") && !path.contains("none")) {
                mPicPath = path;
            }
        }
        dataChanged = true;
        // -1 means no user link yet. setPageType sets it if the history holds a user link.
        linkIndex = -1;

        setPageType(polygonPageType, null, TextTempInfo.historyLinkInfos);
    }
}
