/*
 * Builds one list row for a font list, in one of two forms chosen at construction: a preview
 * picture with download controls, or a plain name drawn in its own font. The row stacks a check
 * mark, a divider line, a download prompt (text and icon), a progress bar and optional debug text
 * inside a root FrameLayout whose height is a fraction of the screen height. setItemInfo binds a
 * ListItemInfo and converts its flags into what is shown. It also attaches download callbacks that
 * update both the item's flags and this row, but update the row only while it still holds that
 * same item.
 */
package cn.garmevio.puzzle;

import cn.garmevio.utils.UtilsIni;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.download.DownCallback;
import cn.garmevio.download.FontsResDonLoad;
import cn.garmevio.janeplus.R;
import cn.garmevio.textPage.ListItemInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

import cn.garmevio.widget.ImageViewX;

public class IconItem extends FrameLayout {

    private RelativeLayout tailLayout;
    public ProgressBar progressBar;
    public ImageView loadingIcon;
    public ImageViewX previewImage;
    private ImageView downloadIcon;
    private TextView downloadText;
    private TextView debugText;
    private RelativeLayout contentLayout;
    private RelativeLayout textLayout;
    private TextView nameText;
    private ImageView checkIcon;
    private ImageView lineImage;
    private LinearLayout rowLayout;
    private FrameLayout rootLayout;
    /**
     * Either TYPE_NORMAL (0, preview row) or TYPE_TEXT (1, name row); it decides which children
     * exist.
     */
    private int viewType;
    private int TYPE_NORMAL = 0;
    private int TYPE_TEXT = 1;
    /**
     * Item currently bound; the download callbacks compare against it so that a row rebound to
     * another item does not show the old item's progress.
     */
    private ListItemInfo itemInfo;
    /**
     * Adds the red debug text even when Configure.isDebugMode() is false.
     */
    private boolean debugMode = false;
    private String className=getClass().getName();

    /**
     * Only this constructor builds the children; the attribute constructors leave every child
     * field null.
     */
    public IconItem(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
        initViews();
    }

    public IconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews() {
        // Height is 8.8 percent of the screen height, for example 1920 pixels gives a 168-pixel
        // row.
        LayoutParams mainlp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (ShareData.screenHeight * 0.088));
        rootLayout = new FrameLayout(getContext());
        addView(rootLayout,mainlp);
        if (viewType == TYPE_NORMAL) {
            // This params object was already passed to addView for rootLayout and is reused for
            // previewImage, so the gravity set here is stored on both.
            mainlp.gravity=Gravity.CENTER_VERTICAL;
            previewImage = new ImageViewX(getContext());
            rootLayout.addView(previewImage,mainlp);
            LayoutParams loadingParams=new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            loadingParams.gravity=Gravity.CENTER_VERTICAL;
            // A left margin of 15 percent of the screen width places the loading icon toward the
            // left of the preview.
            loadingParams.leftMargin=(int)(ShareData.screenWidth*0.15);
            loadingIcon=new ImageView(getContext());
            loadingIcon.setImageResource(R.drawable.typeface_loading);
            loadingIcon.setVisibility(GONE);
            rootLayout.addView(loadingIcon,loadingParams);
        }
        LayoutParams linearParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (ShareData.screenHeight * 0.088));
        rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(rowLayout, linearParams);
        //可选区域
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        headParams.leftMargin = (int) (ShareData.screenWidth * 0.026);
        headParams.rightMargin = (int) (ShareData.screenWidth * 0.026);
        headParams.gravity = Gravity.CENTER_VERTICAL;
        checkIcon = new ImageView(getContext());
        checkIcon.setVisibility(View.INVISIBLE);
        checkIcon.setId(1);
        checkIcon.setImageResource(R.drawable.text_yes);
        rowLayout.addView(checkIcon, headParams);
//      可变区域
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentLayout = new RelativeLayout(getContext());
        rowLayout.addView(contentLayout, contentParams);
        //设置线条
        RelativeLayout.LayoutParams lineParama=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lineParama.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineParama.leftMargin=(int) (ShareData.screenWidth * 0.02);
        lineImage = new ImageView(getContext());
        lineImage.setId(2);
        lineImage.setImageResource(R.drawable.write_line);
        lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
        lineImage.setAlpha(50);
        contentLayout.addView(lineImage, lineParama);
        //设置文字
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textLayout = new RelativeLayout(getContext());
        contentLayout.addView(textLayout, textParams);
        // nameText exists only in text rows, so setNameAndFont works only for TYPE_TEXT.
        if (viewType == TYPE_TEXT) {
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
            nameText = new TextView(getContext());
            nameText.setTextColor(Color.WHITE);
            textLayout.addView(nameText, nameParams);
        }
//        设置尾部
        FrameLayout.LayoutParams tailParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        tailParams.gravity = Gravity.RIGHT;
        tailLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams textlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textlp.rightMargin = (int) (ShareData.screenWidth * 0.043);
        textlp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // Text sits 4.3 percent of the screen width from the right edge, and the icon sits 15
        // percent from it, so the icon lands to the left of the text.
        downloadText = new TextView(getContext());
        downloadText.setId(3);
        downloadText.setTextColor(0xff61e0c1);
        downloadText.setVisibility(View.GONE);
        rootLayout.addView(downloadText, textlp);
        LayoutParams iconlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconlp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        iconlp.rightMargin = (int) (ShareData.screenWidth * 0.15);
        downloadIcon = new ImageView(getContext());
        downloadIcon.setVisibility(GONE);
        rootLayout.addView(downloadIcon, iconlp);
        FrameLayout.LayoutParams barlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, UtilsIni.getRealPixel(5));
        barlp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        barlp.rightMargin = (int) (ShareData.screenWidth * 0.043);
        // Maximum of 100, so onProgress values are treated as percentages.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progressbar));
        progressBar.setMax(100);
        progressBar.setVisibility(View.INVISIBLE);
        rootLayout.addView(progressBar, barlp);

        // The debug text exists only when one of these flags is set, which is why setItemInfo
        // checks it for null.
        if (Configure.isDebugMode() || debugMode) {
            FrameLayout.LayoutParams debugParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            debugParams.rightMargin = (int) (ShareData.screenWidth * 0.043);
            debugParams.gravity = Gravity.CENTER;
            debugText = new TextView(getContext());
            debugText.setTextColor(0xffff0000);
            rootLayout.addView(debugText, debugParams);
        }

    }

    public void setProgress(int curProgress) {
        progressBar.setProgress(curProgress);
    }

    public void setBarShow(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Valid only on a TYPE_TEXT row; on a preview row nameText is null.
     */
    public void setNameAndFont(String name, String font) {
        nameText.setText(name);
        nameText.setTypeface(createTypeface(font));
    }

    /**
     * Two font names map to the system default; any other name loads "Fonts/" plus the name from
     * assets. path must not be null.
     */
    public Typeface createTypeface(String path) {
        if (path.equals("LiHei Pro") || path.equals("Heiti SC")) {
            return Typeface.DEFAULT;
        } else {
            return Typeface.createFromAsset(getContext().getAssets(), "Fonts/" + path);
        }
    }

    public void setCheckVisibility(int visibility){
        checkIcon.setVisibility(visibility);
    }

    /**
     * Shows the prompt text and the icon together, or hides both.
     */
    public void setDownloadState(boolean isNeed,String text){
        if (isNeed){
            downloadText.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadText.setText(text);
            downloadIcon.setImageResource(R.drawable.downloaderfontyindao);
        }else{
            downloadText.setVisibility(GONE);
            downloadIcon.setVisibility(GONE);
        }
    }

    /**
     * 255 is fully opaque; setItemInfo uses 100 to dim fonts that still need downloading.
     */
    public void setFontTransparency(int alpha){
        previewImage.setAlpha(alpha);
    }

    Handler handler =new Handler(Looper.getMainLooper());
    /**
     * Order matters: the flags are adjusted first, then the check mark, then, for preview rows,
     * the dimming, the prompt and the bar, all read from the adjusted flags.
     */
    public void setItemInfo(final ListItemInfo info) {
        if ((Configure.isDebugMode() || debugMode) && debugText != null) {
            debugText.setText("");
        }
        itemInfo = info;
        if (info.getPreview() != null) {
            TemplatePreview pre = info.getPreview();
            if ((Configure.isDebugMode() || debugMode) && debugText != null) {
                debugText.setText(pre.getFile_tracking_id() + "  "+pre.getThumb_120());
            }
            // A font that needs downloading and already has a downloader is in progress: mark it
            // checked and highlighted, hide the prompt, and re-point the callback at this row.
            if (pre.getNeedDown()) {
                if (pre.mFontsResDonLoad != null) {
                    info.setChecked(true);
                    info.setHighlighted(true);
                    info.setVisible(false);
                    pre.mFontsResDonLoad.setCallback(new DownCallback() {
                        @Override
                        public void onSuccess() {
                            // Only the row still bound to this item changes its widgets, but the
                            // item's flags are updated either way.
                            if (itemInfo == info) {
                                downloadText.setVisibility(View.GONE);
                                downloadIcon.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                previewImage.setAlpha(255);
                            }
                            info.setChecked(false);info.setHighlighted(false);
                            info.setLocked(false);info.setModified(false);info.setVisible(false);

                        }

                        @Override
                        public void onStart() {
                            // A started download hides the prompt and shows the bar on the next
                            // bind, because checked drives the bar and visible drives the prompt.
                            info.setChecked(true);info.setHighlighted(true);
                            info.setLocked(false);info.setModified(true);info.setVisible(false);
                        }

                        @Override
                        public void onFailure() {
                            if (itemInfo == info) {
                                downloadText.setVisibility(View.VISIBLE);
                                downloadIcon.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                            // Failure unlocks nothing: locked is set and modified is cleared, so
                            // the creation check below does not start a new downloader on the next
                            // bind.
                            info.setLocked(true);info.setModified(false);info.setVisible(true);
                            info.setChecked(false);
                            invalidate();
                        }

                        @Override
                        public void onProgress(int progress) {
                            if (itemInfo == info) {
                                progressBar.setProgress(progress);
                            }
                        }
                    });
                } else {
                    info.setHighlighted(false);
                }
            } else {
                info.setHighlighted(false);
            }
        }
        // The check mark reflects selection only; the checked flag controls the progress bar
        // instead.
        if (info.isSelected()){
            setCheckVisibility(View.VISIBLE);
        }else {
            setCheckVisibility(View.INVISIBLE);
        }
        if (viewType==TYPE_NORMAL){
            // Creates a downloader only for an item that is both locked and modified and has none
            // yet; here getPreview() must be non-null.
            if (info.isLocked() && info.isModified() && info.getPreview().mFontsResDonLoad == null) {
                info.getPreview().mFontsResDonLoad = new FontsResDonLoad(info.getPreview(), new DownCallback() {
                    @Override
                    public void onSuccess() {
                        if (itemInfo == info) {
                            downloadText.setVisibility(View.GONE);
                            downloadIcon.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            previewImage.setAlpha(255);
                        }
                        info.setHighlighted(false);info.setLocked(false);
                        info.setModified(false);info.setVisible(false);
                        info.setChecked(false);
                        PLog.logVerbose("zero5", "下载成功1");

                    }

                    @Override
                    public void onStart() {
                        PLog.logVerbose("zero5", "回调start1");
                        info.setChecked(true);info.setHighlighted(true);
                        info.setLocked(false);info.setModified(true);info.setVisible(false);

                    }

                    @Override
                    public void onFailure() {
                        if (itemInfo == info) {
                            downloadText.setVisibility(View.VISIBLE);
                            downloadIcon.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                        info.setVisible(true);
                        info.setChecked(false);
                        info.setLocked(true);info.setModified(false);
                        PLog.logVerbose("zero5", "下载失败1");
                        invalidate();
                    }

                    @Override
                    public void onProgress(int progress) {
                        PLog.logVerbose("zero5", "下载中1");
                        // Unlike the reattached callback, each progress report here also sets
                        // checked, keeping the bar visible on rebind.
                        info.setChecked(true);
                        if (itemInfo == info) {
                            progressBar.setProgress(progress);
                        }
                    }
                });
            }
            // A font that no longer needs downloading never shows the download prompt.
            if (info.getPreview()!=null){
                if (!info.getPreview().getNeedDown()){
                    info.setVisible(false);
                }
            }
            if (info.getPreview()!=null) {
                // Dims the preview while a download is needed or highlighted; otherwise it shows
                // the preview at full opacity and hides the bar.
                if (info.getPreview().getNeedDown() || info.isHighlighted()) {
                    setFontTransparency(100);
                } else {
                    setFontTransparency(255);
                    progressBar.setVisibility(View.GONE);
                }
            }else{
                setFontTransparency(255);
                progressBar.setVisibility(View.GONE);
            }
            // The prompt text comes from the item's title.
            setDownloadState(info.isVisible(),info.getTitle());
            // This runs after the branch above, so the checked flag decides the bar's final
            // visibility.
            if(info.isChecked()){setBarShow(View.VISIBLE);}else{setBarShow(View.GONE);}
        }else if (viewType==TYPE_TEXT){
            // The displayed name comes from getImagePath and the font from getLabel.
            setNameAndFont(info.getImagePath(), info.getLabel());
            // A position of -1 means half the ratio is used as the text size, for example a ratio
            // of 30 gives 15; otherwise the position value itself is the size.
            if (info.getPosition() == -1) {
                nameText.setTextSize(info.getRatio() / 2.0F);
            } else {
                nameText.setTextSize(info.getPosition());
            }
        }
    }
}
