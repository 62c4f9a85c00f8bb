/*
 * Builds a centered share card over a dimmed backdrop and sends each button press to ShareManager
 * or to the clipboard. The card holds a title image, a back button, a tip line and two rows of
 * three buttons. Callers supply a cropped background through setBg and the content through
 * setShareData or setCatId before the user taps. Each tap stores a share code and the fromQzone
 * flag, then hands shareCallback to ShareManager. That callback shows a toast, awards points,
 * tracks the share by code and category name, and detaches itself. onClose deletes a temporary
 * image and recycles the background, and onActivityResult forwards results to the Qzone helper.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.ClipBoardUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.util.HashMap;

public class CenterSharePage extends FrameLayout implements IPage {

    /**
     * Card size and spacing in pixels; setBg crops the background with these same values, so
     * changing them also moves the crop window.
     */
    private int pageWidth = Utils.getRealPixel(608);
    private int pageHeight = Utils.getRealPixel(594);
    private int headerHeight = Utils.dpToPx(35.0f);

    private int itemGap = Utils.getRealPixel(54);
    private int edgeMargin = Utils.dpToPx(25.0f);
    /**
     * The size is the width left after three gaps and two edge margins, divided by four. If the
     * conversions gave 608, 54 and 70, the result is (608 - 162 - 140) / 4 = 76 pixels per button.
     */
    private int buttonSize = (pageWidth - itemGap * 3 - edgeMargin * 2) / 4;


    /**
     * Tinted crop made by setBg; this page owns it, and releaseBg recycles it.
     */
    private Bitmap bgBitmap;
    /**
     * These strings start empty, and setShareData only overwrites them with non-null values, so
     * the click handlers never read null from them.
     */
    private String shareTitle = "";
    private String subTitle = "";
    private String imagePath = "";
    private String linkUrl = "";
    private String altUrl = "";
    private boolean locked = false;
    /**
     * Stays null until setCatId or setShareData gets a non-null id; getCategoryName turns a null
     * id into an empty name.
     */
    private String catId;
    /**
     * Code of the last share button pressed. The value -1 matches no case in the success switch,
     * so a success with no prior button press tracks nothing.
     */
    private int shareType = -1;

    private Context context;
    private FrameLayout container;
    private RelativeLayout cardLayout;
    private ImageView successImage;
    private ImageView backImage;
    private TextView titleText;
    private RelativeLayout lineLayout;
    private ImageView leftLine;
    private ImageView rightLine;
    private TextView tipText;
    private LinearLayout firstRow;
    private ImageButton momentsButton;
    private ImageButton wechatButton;
    private ImageButton weiboButton;
    private LinearLayout secondRow;
    private ImageButton qzoneButton;
    private ImageButton facebookButton;
    private ImageButton copyButton;

    /**
     * Category id to display name, filled by initCategoryNames and used only for share tracking.
     */
    private HashMap<String, String> categoryNames = new HashMap<String, String>();

    private ShareManager shareManager;

    /**
     * The ShareManager is created before initViews. The field initializers for the touch and click
     * listeners run before this body, so initViews attaches non-null listeners.
     */
    public CenterSharePage(Context context) {
        super(context);
        this.context = context;
        shareManager = new ShareManager(context);
        initViews();
    }

    public CenterSharePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        shareManager = new ShareManager(context);
        initViews();
    }

    public CenterSharePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        shareManager = new ShareManager(context);
        initViews();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // The category map is filled first because nothing else in the constructor depends on it.
        initCategoryNames();
        // 0x4D is an alpha of 77/255, about 30%, so the area around the card is dimmed with
        // translucent black.
        setBackgroundColor(0x4D000000);

        //容器布局
        LayoutParams rootParams = new LayoutParams(pageWidth + Utils.dpToPx(10.0f) * 2, pageHeight + headerHeight + Utils.dpToPx(10.0f));
        rootParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The container top sits at 29.58% of screen height, and setBg starts its crop at this
        // offset plus headerHeight. The two must stay in step or the background will not line up
        // with the card.
        rootParams.topMargin = (int) (ShareData.screenHeight * 0.2958);
        container = new FrameLayout(getContext());
        addView(container, rootParams);

        //阴影及主布局
        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, pageHeight + Utils.dpToPx(10.0f));
        // main is pageHeight + 10dp tall inside a container that is headerHeight taller, so bottom
        // alignment leaves a headerHeight strip at the top for successImage.
        mainParams.gravity = Gravity.BOTTOM;
        RelativeLayout main = new RelativeLayout(getContext());
        container.addView(main, mainParams);

        RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shadowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView shadow = new ImageView(getContext());
        shadow.setScaleType(ImageView.ScaleType.FIT_XY);
        // The shadow fills main behind the card, so the extra 10dp on each side and below shows as
        // shadow.
        shadow.setImageResource(R.drawable.shareshadow);
        main.addView(shadow, shadowParams);

        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(pageWidth, pageHeight);
        cardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cardLayout = new RelativeLayout(getContext());
        // Solid card color shown until setBg replaces it with the tinted bitmap.
        cardLayout.setBackgroundColor(0xff9dc1a7);
        main.addView(cardLayout, cardParams);

        //分享成功标题
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        successImage = new ImageView(getContext());
        successImage.setImageResource(R.drawable.user_homepage_share_succes);
        // successImage is outside cardLayout and overlaps the header strip. Tapping it closes the
        // page just like backImage.
        successImage.setOnTouchListener(touchListener);
        successImage.setOnClickListener(clickListener);
        container.addView(successImage, titleParams);

        //返回提示
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backImage = new ImageView(getContext());
        backImage.setImageResource(R.drawable.user_homepage_share_back);
        backImage.setOnTouchListener(touchListener);
        backImage.setOnClickListener(clickListener);
        cardLayout.addView(backImage, backParams);

        //顶部提示
        RelativeLayout.LayoutParams upParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        upParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        upParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        upParams.topMargin = Utils.getRealPixel(145);
        titleText = new TextView(getContext());
        titleText.setTextColor(0xffffffff);
        titleText.setText("已上传到作品集");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        cardLayout.addView(titleText, upParams);

        //title
        titleText.setId(10);

        // Ids 10, 11, 12 and 110 are set by hand so the RelativeLayout rules can point at
        // siblings. The line row goes below title 10, firstRow below row 11, secondRow below row
        // 12, and the two lines sit on either side of tip 110.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lineParams.addRule(RelativeLayout.BELOW, 10);
        lineParams.topMargin = Utils.getRealPixel(54);
        lineLayout = new RelativeLayout(getContext());
        lineLayout.setId(11);
        cardLayout.addView(lineLayout, lineParams);

        RelativeLayout.LayoutParams linesParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(2));
        // The left line ends at the tip's left edge and the right line starts at its right edge,
        // forming a divider with the tip text centered between them.
        linesParams.addRule(RelativeLayout.LEFT_OF, 110);
        linesParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLine = new ImageView(getContext());
        leftLine.setImageResource(R.drawable.user_homepage_share_line);
        leftLine.setScaleType(ImageView.ScaleType.FIT_XY);
        lineLayout.addView(leftLine, linesParams);

        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // These margins keep a gap between the tip text and the two lines.
        tipParams.leftMargin = Utils.getRealPixel(25);
        tipParams.rightMargin = Utils.getRealPixel(25);
        tipText = new TextView(getContext());
        tipText.setId(110);
        tipText.setGravity(Gravity.CENTER);
        tipText.setText("分享给其它平台好友");
        tipText.setTextColor(0xffffffff);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        lineLayout.addView(tipText, tipParams);

        RelativeLayout.LayoutParams linesParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(2));
        linesParams2.addRule(RelativeLayout.RIGHT_OF, 110);
        linesParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLine = new ImageView(getContext());
        rightLine.setImageResource(R.drawable.user_homepage_share_line);
        rightLine.setScaleType(ImageView.ScaleType.FIT_XY);
        lineLayout.addView(rightLine, linesParams2);

        //第一排
        RelativeLayout.LayoutParams firstParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        firstParams.addRule(RelativeLayout.BELOW, 11);
        firstParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        firstParams.topMargin = Utils.getRealPixel(40);
        firstRow = new LinearLayout(getContext());
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        cardLayout.addView(firstRow, firstParams);

        firstRow.setId(12);

        // First row order is moments, wechat, weibo. Every button after the first gets an itemGap
        // left margin, so the row's width is 3 * buttonSize + 2 * itemGap.
        LinearLayout.LayoutParams momentsParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        momentsButton = new ImageButton(getContext());
        momentsButton.setImages(R.drawable.user_homepage_share_pengyouquan, R.drawable.user_homepage_share_pengyouquan_hover);
        momentsButton.setOnClickListener(clickListener);
        firstRow.addView(momentsButton, momentsParams);

        LinearLayout.LayoutParams wechatParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        wechatParams.leftMargin = itemGap;
        wechatButton = new ImageButton(getContext());
        wechatButton.setImages(R.drawable.user_homepage_share_weixin, R.drawable.user_homepage_share_weixin_hover);
        wechatButton.setOnClickListener(clickListener);
        firstRow.addView(wechatButton, wechatParams);

        LinearLayout.LayoutParams weiboParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        weiboParams.leftMargin = itemGap;
        weiboButton = new ImageButton(getContext());
        weiboButton.setImages(R.drawable.user_homepage_share_sina, R.drawable.user_homepage_share_sina_hover);
        weiboButton.setOnClickListener(clickListener);
        firstRow.addView(weiboButton, weiboParams);

        //第二排
        RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondParams.addRule(RelativeLayout.BELOW, 12);
        secondParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        secondParams.topMargin = Utils.getRealPixel(40);
        secondRow = new LinearLayout(getContext());
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        cardLayout.addView(secondRow, secondParams);

        // Second row order is qzone, facebook, copy, with the same sizes and gaps as the first
        // row.
        LinearLayout.LayoutParams qzoneParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        qzoneButton = new ImageButton(getContext());
        qzoneButton.setImages(R.drawable.user_homepage_share_qzone, R.drawable.user_homepage_share_qzone_hover);
        qzoneButton.setOnClickListener(clickListener);
        secondRow.addView(qzoneButton, qzoneParams);

        LinearLayout.LayoutParams facebookParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        facebookParams.leftMargin = itemGap;
        facebookButton = new ImageButton(getContext());
        facebookButton.setImages(R.drawable.center_share_facebook, R.drawable.center_share_facebook_hover);
        facebookButton.setOnClickListener(clickListener);
        secondRow.addView(facebookButton, facebookParams);

        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        copyParams.leftMargin = itemGap;
        copyButton = new ImageButton(getContext());
        copyButton.setImages(R.drawable.center_share_copy, R.drawable.center_share_copy_hover);
        copyButton.setOnClickListener(clickListener);
        secondRow.addView(copyButton, copyParams);
    }

    /**
     * 初始化分类名称
     */
    private void initCategoryNames() {
        // The keys are category ids as strings. Any other id, including null, maps to an empty
        // name in getCategoryName.
        categoryNames.put("3", "婚礼");
        categoryNames.put("4", "情感");
        categoryNames.put("5", "旅行");
        categoryNames.put("6", "聚会");
        categoryNames.put("7", "个人");
        categoryNames.put("8", "亲子");
        categoryNames.put("9", "其他");
    }

    /**
     * 设置背景
     */
    public void setBg(Bitmap bitmap) {
        // A null or already recycled bitmap is ignored, and the current background stays in place.
        if (bitmap != null && !bitmap.isRecycled()) {
            //裁切
            int sx = (bitmap.getWidth() - pageWidth) / 2;
            sx = sx > 0 ? sx : 0;
            // The vertical start matches where the card begins on screen: the container top margin
            // plus the header strip.
            int sy = (int) (ShareData.screenHeight * 0.2958) + headerHeight;
            sy = sy > 0 ? sy : 0;
            // The width and height are clamped so the crop stays inside the bitmap. The bitmap
            // must be taller than sy, otherwise sh is zero or negative, which createBitmap
            // rejects.
            int sw = sx + pageWidth > bitmap.getWidth() ? bitmap.getWidth() - sx : pageWidth;
            int sh = sy + pageHeight > bitmap.getHeight() ? bitmap.getHeight() - sy : pageHeight;
            Bitmap newBmp = Bitmap.createBitmap(bitmap, sx, sy, sw, sh);

            // The caller's bitmap is recycled here, so callers must not use it after this call.
            // The identity check skips recycling when createBitmap hands back the source itself.
            if (bitmap != null && !(bitmap.isRecycled()) && newBmp != bitmap) {
                bitmap.recycle();
            }

            if (newBmp != null) {
                // Both tint colors share the card's RGB 9DC1A7, with alphas 0x80 and 0xCC, so the
                // photo takes on the card's default color.
                bgBitmap = Utils.tintBitmap(newBmp, 0x809DC1A7, 0xCC9DC1A7);
            }

            if (bgBitmap != null && !(bgBitmap.isRecycled())) {
                cardLayout.setBackgroundColor(0x00000000);
                cardLayout.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
            }
        }
    }

    /**
     * 释放背景
     */
    private void releaseBg() {
        // The drawable is detached before the bitmap is recycled, so the view never draws a
        // recycled bitmap.
        cardLayout.setBackgroundDrawable(null);

        if (bgBitmap != null && !(bgBitmap.isRecycled())) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * 设置分类id
     */
    public void setCatId(String catId) {
        // A null id is ignored, keeping any id set earlier.
        if (catId != null) {
            this.catId = catId;
        }
    }

    /**
     * 根据分类id，获取分类名称
     */
    private String getCategoryName(String id) {
        // HashMap.get returns null for unknown ids and for a null key, and both become an empty
        // string so tracking never gets null.
        String name = categoryNames.get(id);
        if (name == null) {
            name = "";
        }
        return name;
    }

    /**
     * 设置分享数据
     */
    public void setShareData(String shareTitle, String subTitle, String linkUrl, String altUrl, boolean locked, String imagePath, String catId) {
        // Each text field changes only when its argument is non-null, so callers can pass null to
        // keep the current value.
        if (shareTitle != null) {
            this.shareTitle = shareTitle;
        }

        if (subTitle != null) {
            this.subTitle = subTitle;
        }

        if (imagePath != null) {
            this.imagePath = imagePath;
        }

        if (linkUrl != null) {
            this.linkUrl = linkUrl;
        }

        // locked is always overwritten. Only true changes the tip text; false leaves whatever text
        // the tip already shows.
        this.locked = locked;
        if (locked) {
            tipText.setText(getContext().getResources().getString(R.string.portfolio_lock_tip));
        }

        if (altUrl != null) {
            this.altUrl = altUrl;
        }

        if (catId != null) {
            this.catId = catId;
        }
    }

    /**
     * Dims successImage or backImage to half opacity on press and restores it on release.
     * Returning false lets the click listener still receive the events.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (view == successImage) {
                    successImage.setAlpha(0.5f);
                } else if (view == backImage) {
                    backImage.setAlpha(0.5f);
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (view == successImage) {
                    successImage.setAlpha(1.0f);
                } else if (view == backImage) {
                    backImage.setAlpha(1.0f);
                }
            }
            return false;
        }
    };

    /**
     * Set by every share button before calling share, and read in onShareSuccess to choose between
     * scheduled and immediate point credit.
     */
    private boolean fromQzone = false;

    /**
     * Shared by all share buttons. Which platform is tracked depends on the shareType stored by
     * the last press, not on the callback itself.
     */
    private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
        @Override
        public void onShareSuccess() {
            PLog.logVerbose("CenterSharePage");
            Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();

            //分享至第三方平台获得积分
            if (fromQzone){ //通过qzone分享
                UserIntegralManager.getInstance(getContext())
                        .scheduleSharePhotoIntegral();
            }else{
                UserIntegralManager.getInstance(getContext())
                    .incomeIntegral(UserIntegralManager.ActionId.SharePhotoToThirdPart);
            }

            // Maps the stored share code to the platform label sent to tracking, along with the
            // category name and the fixed source label. Codes not listed here, including -1, track
            // nothing.
            switch (shareType) {
                case 65537:
                    TongJi.SensorsData.trackShare(getCategoryName(catId), "微信好友", "上传作品集弹框分享", context);
                    break;
                case 65538:
                    TongJi.SensorsData.trackShare(getCategoryName(catId), "朋友圈", "上传作品集弹框分享", context);
                    break;
                case 65543:
                    TongJi.SensorsData.trackShare(getCategoryName(catId), "微博", "上传作品集弹框分享", context);
                    break;
                case 65542:
                    TongJi.SensorsData.trackShare(getCategoryName(catId), "QQ空间", "上传作品集弹框分享", context);
                    break;
                case 65544:
                    TongJi.SensorsData.trackShare(getCategoryName(catId), "facebook", "上传作品集弹框分享", context);
                    break;
            }
            // Detaches the callback after one result; each button press sets it again through
            // setShareCallback.
            shareManager.shareCallback = null;
        }

        @Override
        public void onShareFailed() {
            PLog.logVerbose("CenterSharePage");
            Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
            shareManager.shareCallback = null;
        }
    };

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View view) {
            // Both the back image and the success title track the close and then go through the
            // activity's back handling.
            if (view == backImage || view == successImage) {
                //统计：保存页关闭提示
                TongJi.SensorsData.trackClick(R.string.保存页_选择保存作品集_关闭提示, context);

                MainActivity.activity.onBackPressed();
            } else if (view == momentsButton) {
                //统计：保存页分享至微信朋友圈
                TongJi.SensorsData.trackClick(R.string.分享_分享方式_分享朋友圈_分享成功, context);

                TongJi.trackEvent("首页/创建/保存/标题/类型/保存至/作品集/分享微信朋友圈");
                shareType = 65538;
                // Moments, WeChat, Facebook and copy prefer linkUrl and fall back to altUrl when
                // it is null or empty. Weibo and Qzone check altUrl first.
                String tempUrl = linkUrl;
                if (TextUtils.isEmpty(tempUrl)) {
                    tempUrl = altUrl;
                }

                fromQzone = false;
                // The moments share passes null as the second argument, while the other platforms
                // pass an empty string.
                shareManager.setShareCallback(shareCallback).share(65538, shareTitle, null, tempUrl, imagePath);
            } else if (view == wechatButton) {
                //统计：保存页分享至微信好友
                TongJi.SensorsData.trackClick(R.string.分享_分享方式_分享微信好友_分享成功, context);

                TongJi.trackEvent("首页/创建/保存/标题/类型/保存至/作品集/分享微信好友");
                shareType = 65537;
                String tempUrl = linkUrl;
                if (TextUtils.isEmpty(tempUrl)) {
                    tempUrl = altUrl;
                }

                fromQzone = false;

                shareManager.setShareCallback(shareCallback).share(65537, shareTitle, "", tempUrl, imagePath);
            } else if (view == weiboButton) {
                TongJi.trackEvent("首页/创建/保存/标题/类型/保存至/作品集/分享微博");
                shareType = 65543;
                String tempUrl = altUrl;
                if (TextUtils.isEmpty(tempUrl)) {
                    tempUrl = linkUrl;
                }

                fromQzone = false;

                // Weibo places the URL inside the text and passes an empty URL argument. A title
                // "Trip" and URL "u" give "Trip-点击播放我的动感大片>u #简客# ".
                shareManager.setShareCallback(shareCallback).share(65543, shareTitle + "-点击播放我的动感大片>" + tempUrl + " #简客# ", "", "", imagePath);
            } else if (view == qzoneButton) {
                TongJi.trackEvent("首页/创建/保存/标题/类型/保存至/作品集/分享QQ空间");
                shareType = 65542;
                String tempUrl = altUrl;
                if (TextUtils.isEmpty(tempUrl)) {
                    tempUrl = linkUrl;
                }

                // Only Qzone sets the flag, so its success takes the scheduled-points branch.
                fromQzone = true;

                // Qzone uses the same composed text as Weibo but also passes the URL separately.
                shareManager.setShareCallback(shareCallback).share(65542, shareTitle + "-点击播放我的动感大片>" + tempUrl + " #简客# ", "", tempUrl, imagePath);
            } else if (view == facebookButton) {
                TongJi.trackEvent("首页/创建/保存/标题/类型/保存至/作品集/分享Facebook");
                shareType = 65544;
                String tempUrl = linkUrl;
                if (TextUtils.isEmpty(tempUrl)) {
                    tempUrl = altUrl;
                }

                fromQzone = false;
                shareManager.setShareCallback(shareCallback).share(65544, shareTitle, "", tempUrl, imagePath);
            } else if (view == copyButton) {
                //统计：保存页选择保存作品集后复制链接
                TongJi.SensorsData.trackClick(R.string.保存页_选择保存作品集_复制链接, context);

                TongJi.trackEvent("首页/创建/保存/标题/类型/保存至/作品集/复制链接");
                //复制链接进行分享
                String tempUrl = linkUrl;
                if (TextUtils.isEmpty(tempUrl)) {
                    tempUrl = altUrl;
                }
                ClipBoardUtils.copyText(getContext(), tempUrl);
                ToastUtils.showToast(getContext(), "复制分享链接地址成功");
            }
        }
    };

    /**
     * The lifecycle hooks in this class other than onClose and onActivityResult do nothing and
     * return false.
     */
    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    /**
     * Deletes the share image only when its path contains the app's temp folder under the SD card,
     * so images elsewhere are kept. It then clears and recycles the background, so it must run
     * only once the card is no longer shown.
     */
    @Override
    public void onClose() {
        //删除临时图片
        if (imagePath != null && imagePath.contains(FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/temp")) {
            FileUtils.deleteByPath(imagePath);
        }

        releaseBg();
    }

    public void onRefresh() {

    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to the Qzone helper when one exists, so a Qzone share can
        // report its outcome. The method returns false either way.
        if (shareManager!=null && shareManager.getQzoneBlog()!=null){
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }
}
