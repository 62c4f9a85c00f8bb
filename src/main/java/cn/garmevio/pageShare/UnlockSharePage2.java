/*
 * Shows one template's preview card over a screenshot background and lets the user either download
 * the template's resources or, when the preview carries a lock string, unlock it first by sharing
 * to a platform or by spending credit. setTemplate reads the template, its first preview and any
 * needed font, then initViews builds the UI and picks NEED_UNLOCK or NEED_DOWNLOAD from the lock
 * string. In the share path, the card slides out, the unlock panels slide in, startShare hands off
 * to ShareManager, and the shareCallback or onActivityResult leads to onShareSuccess and then
 * downloadRes. In the credit path, CreditRequest is called and a success result goes straight to
 * downloadRes. The fields unlockState, exitOnBack and shareType are shared by the click handler,
 * the animations and the callbacks. The download task lives on template.mStyleResDownLoad, so it
 * can outlive this view, which only attaches or detaches its callback.
 */
package cn.garmevio.pageShare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.credit.CreditRequest;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.DblibUtils;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.DownCallback;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.myShare.AbsOnLoginListener;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.LoginPage;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.pageModelList.OpenCloseListener;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.ui.percent.PercentRelativeLayout;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import android.graphics.drawable.BitmapDrawable;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * ================================================
 * 页面说明：模板解锁界面2
 * ================================================
 */
public class UnlockSharePage2 extends RelativeLayout implements IPage {
    /**
     * Used for inflating the layout, building toasts and dialogs, checking the network and
     * creating the download task.
     */
    private Context context;
    /**
     * When non-null, isOpen is called at the end of the entry animation and isClosed is called
     * once from onBack, after which the reference is dropped.
     */
    private OpenCloseListener closeListener;

    /**
     * Outer listener; every event of the callback built in downloadRes is forwarded to it when it
     * is non-null.
     */
    private DownCallback downCallback;

    private PercentRelativeLayout infoLayout; // 模板信息布局
    private RelativeLayout downloadOrUnlockLayout; // 下载或解锁按钮布局
    private ImageButton backButton; // 退出页面按钮
    private RelativeLayout unlockShareLayout; // 分享解锁布局
    private RelativeLayout unlockIntegralLayout; // 积分解锁布局
    private ShareManager shareManager;

    private ImageView templateImage; // 模板图片
    private TextView templateTitle;//模板标题
    private TextView templateDesc;//模板描述
    private TextView fontTips; //字体提示信息

    private ImageButton downloadOrUnlockButton; // 下载或解锁图标
    private ImageView loadingImage; //下载或解锁时的状态图标

    private PercentRelativeLayout unlockLayout; // 解锁主体
    private LinearLayout shareRootLayout; // 分享布局的根布局
    private TextView shareTipsText; // 分享提示信息
    private LinearLayout integralRootLayout; // 积分布局的根布局
    private TextView integralText;// 积分余额信息

    private LinearLayout stateLayout; // 状态布局
    private ImageView stateImage; //状态图标
    private TextView stateText; //状态文本信息


    /**
     * Dereferenced without a null check in setTemplate, startShare and the download callbacks, so
     * the page expects a template.
     */
    private TemplatePreview template; //模板
    /**
     * Taken from the first res_arr entry; it stays null when that list is null or empty, and most
     * UI steps guard against that.
     */
    private previewDic preview; //模板首图预览
    /**
     * Drawn as the page background; it is recycled in recycleResources when the page closes.
     */
    private Bitmap screenBitmap; //截屏图片

    /**
     * Text shown in the font tip; it keeps this default unless setTemplate finds a font preview
     * and recomputes it from the byte size.
     */
    private String fontSize = "3.2M"; // 字体大小
    private boolean fontNeedDown; // 字体是否需要下载

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that builds the
     * view; the preview loader thread and the credit request deliver UI work through it.
     */
    private Handler handler = new Handler();

    /**
     * Stays -1 when the lock string maps to no platform, and a share tap is then ignored.
     * getShareTips assigns 65552 for "appComment"; that type is completed through onActivityResult
     * rather than through the ShareManager callback.
     */
    private int shareType = -1; // 分享类型

    private final int NEED_UNLOCK = 1; // 需要解锁
    private final int NEED_DOWNLOAD = 2; // 需要下载
    /**
     * Chooses what a tap on the download-or-unlock area does. It switches to NEED_DOWNLOAD after a
     * credit unlock or after the delayed step in onShareSuccess.
     */
    private int unlockState = NEED_UNLOCK; // 模板解锁状态：默认是未解锁

    /**
     * True while the info card is the front layer. It is false while the unlock panels are shown,
     * so that back slides the panels away and brings the card back instead of closing the page.
     */
    private boolean exitOnBack = true; // 点击返回键是否退出页面

    /**
     * All setup happens in setTemplate, so downCallback must be stored before that call for the
     * initial downloadRes reattach to forward to it.
     */
    public UnlockSharePage2(Context context, TemplatePreview template, Bitmap screenBmp, DownCallback downCallback) {
        super(context);
        this.context = context;
        this.downCallback = downCallback;
        setTemplate(template, screenBmp);
    }

    public void setTemplate(TemplatePreview template, Bitmap screenBmp) {
        this.template = template;
        // Reset before the font lookup so a template without a font id never shows the tip.
        fontNeedDown = false;
        // A blank or whitespace-only needFontId means no font dependency, so the lookup is
        // skipped.
        if (this.template != null && this.template.getNeedFontId() != null && !this.template.getNeedFontId().trim().isEmpty()) {
            TemplatePreview fontPreview = TemplatePreviewUtils.findFontPreviewByTrackingId(this.template
                    .getNeedFontId());
            if (fontPreview != null) {
                fontNeedDown = fontPreview.getNeedDown();
                // Converts bytes to megabytes with one decimal. For example, 3355443 bytes / 1024
                // gives 3276 by integer division; 3276 / 102.4 is about 31.99, which rounds to 32,
                // and 32 / 10.0 gives "3.2M".
                fontSize = Math.round(fontPreview.getSize().intValue() / 1024 / 102.4F) / 10.0F + "M";
            }
        }

        this.screenBitmap = screenBmp;
        List<res_arr> resArr = this.template.getRes_arr();
        // Only the first resource entry's preview is used; all title, description, lock and image
        // data come from it.
        if (resArr != null && !resArr.isEmpty() && resArr.get(0).getPreviewDic() != null) {
            preview = resArr.get(0).getPreviewDic();
        }

        // Builds the UI from the fields set above, so the template, preview and font state must be
        // assigned first.
        initViews();
    }

    /**
     * Inflates the layout, wires the click targets, fills in the text, chooses the initial unlock
     * state, then schedules the entry animation and starts loading the preview image.
     */
    private void initViews() {
        // 设置UnlockSharePage2的背景
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            Drawable drawable = new BitmapDrawable(getResources(), screenBitmap);
            if (drawable != null) {
                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setBackground(drawable);
                } else {
                    setBackgroundDrawable(drawable);
                }
            } else {
                setBackgroundColor(0xFF727A74);
            }
        } else {
            setBackgroundColor(0xFF727A74);
        }

        // Adds the inflated layout as a child, and every findViewById below searches inside it;
        // these lookups must follow this line.
        addView(View.inflate(context, R.layout.unlock_share_page_2, null));

        // 退出页面按钮
        backButton = (ImageButton) findViewById(R.id.unlock_share_page_2_ib_back);
        backButton.setOnClickListener(clickListener);
        // Kept unclickable until animateInfoIn finishes, so back cannot start the exit animation
        // while the card is still sliding in.
        backButton.setClickable(false); // First: don't click back button

        // 模板信息布局
        infoLayout = (PercentRelativeLayout) findViewById(R.id.unlock_share_page_2_percent_rl_info);
        templateImage = (ImageView) findViewById(R.id.unlock_share_page_2_iv_template); //模板图片
        templateTitle = (TextView) findViewById(R.id.unlock_share_page_2_tv_template_title); //模板标题
        if (preview != null) {
            templateTitle.setText(preview.getPreviewTitle());
        }

        templateDesc = (TextView) findViewById(R.id.unlock_share_page_2_tv_template_desc); //模板描述
        if (preview != null) {
            templateDesc.setText(preview.getPreviewDescriptions());
        }

        fontTips = (TextView) findViewById(R.id.unlock_share_page_2_tv_font_tips);
        // 如果字体需要下载
        if (fontNeedDown) {
            fontTips.setVisibility(VISIBLE);
            fontTips.setText(context.getString(R.string.unlock_share_page_font_tips, fontSize));
        }

        // 下载或解锁按钮
        downloadOrUnlockLayout = (RelativeLayout) findViewById(R.id.unlock_share_page_2_rl_download_or_unlock);
        downloadOrUnlockLayout.setOnClickListener(clickListener);
        downloadOrUnlockButton = (ImageButton) findViewById(R.id.unlock_share_page_2_ib_download_or_unlock);
        // A non-clickable child does not consume the touch, so taps on the icon fall through to
        // downloadOrUnlockLayout, which owns the listener.
        downloadOrUnlockButton.setClickable(false); // First: don't click download or unlock button
        // Any non-empty lock string other than "none" counts as locked. Otherwise downloadRes is
        // called with isNeedDown false, which only reattaches to a task already queued on the
        // template and starts no new download.
        if (preview != null && preview.getPreviewLock() != null && !preview.getPreviewLock().isEmpty() &&!preview.getPreviewLock().equals("none")) {
            downloadOrUnlockButton.setImageResource(R.drawable.choosepreviewlockbutton);
            unlockState = NEED_UNLOCK;
        } else {
            downloadOrUnlockButton.setImageResource(R.drawable.choosepreviewdownbutton_2);
            downloadRes(template, downloadOrUnlockButton, false);
            // This is set after downloadRes, so a reattach fires onStart while unlockState may
            // still hold its previous value; only onSuccess, which arrives later, reads it.
            unlockState = NEED_DOWNLOAD;
        }
        loadingImage = (ImageView) findViewById(R.id.unlock_share_page_2_iv_loading);

        // 解锁布局
        unlockLayout = (PercentRelativeLayout) findViewById(R.id.unlock_share_page_2_percent_rl_unlock);

        // 分享布局
        shareRootLayout = (LinearLayout) findViewById(R.id.unlock_share_page_2_ll_share_root);

        // 分享解锁布局
        unlockShareLayout = (RelativeLayout) findViewById(R.id.unlock_share_page_2_rl_unlock_share);
        unlockShareLayout.setOnClickListener(clickListener);

        // 分享提示信息
        shareTipsText = (TextView) findViewById(R.id.unlock_share_page_2_tv_share_tips);
        // getShareTips also sets shareType as a side effect, and the share click handler depends
        // on that value.
        shareTipsText.setText(getShareTips());

        // 积分布局
        integralRootLayout = (LinearLayout) findViewById(R.id.unlock_share_page_2_ll_integral_root);

        // 积分解锁布局
        unlockIntegralLayout = (RelativeLayout) findViewById(R.id.unlock_share_page_2_rl_unlock_integral);
        unlockIntegralLayout.setOnClickListener(clickListener);

        // 积分余额信息
        integralText = (TextView) findViewById(R.id.unlock_share_page_2_tv_integral);
        // The 60-credit threshold matches the balance check in the credit-unlock click branch. An
        // empty or null credit string counts as 0.
        if (ShareManager.ensureQqLogin()) { //判断是否登录
            String integralString = UserInfoManager.buildUserInfo().credit;
            int integralInt = 0;
            if (integralString != null && !integralString.isEmpty()) {
                integralInt = Integer.parseInt(integralString);
            }

            if (integralInt < 60) { //判断积分余额是否够解锁模板
                integralText.setText("你目前的积分余额不足60！");
            } else {
                integralText.setText("你目前的积分余额为：" + integralInt);
            }
        } else {
            integralText.setText("您还未登录哦！");
        }

        // 状态布局，包括：分享状态(默认隐藏)及解锁完成状态(默认显示)
        stateLayout = (LinearLayout) findViewById(R.id.unlock_share_page_2_ll_state);
        // 状态图标
        stateImage = (ImageView) findViewById(R.id.unlock_share_page_2_iv_state);
        //状态文本信息
        stateText = (TextView) findViewById(R.id.unlock_share_page_2_tv_state);

        // 页面首屏进入动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateInfoIn();
            }
        }, 4);

        // 加载模板预览首图
        loadPreviewImage();
    }

    /**
     * Shows a spinner, then on a worker thread fetches a remote preview if needed and decodes it,
     * and finally posts the bitmap back to the UI thread. Nothing happens when the preview or its
     * image path is null.
     */
    private void loadPreviewImage(){
        if (preview != null && preview.getPreviewImage() != null) {
            loadingImage.setVisibility(VISIBLE);
            // 图标旋转动画
            RotateAnimation loadingImageAnim = new RotateAnimation(0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            loadingImageAnim.setDuration(800);
            // Spins until the posted runnable clears it after decoding, whether or not the decode
            // produced a bitmap.
            loadingImageAnim.setRepeatCount(Animation.INFINITE);
            loadingImage.startAnimation(loadingImageAnim);

            // 加载模板预览首图
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only paths starting with "http" are downloaded; any other value is treated
                    // as a local path and decoded directly.
                    if (preview.getPreviewImage().startsWith("http")) { // 网络地址
                        String url = preview.getPreviewImage();
                        // Keeps the file name between the last separator and the last dot of that
                        // segment, or the whole segment when it has no dot. Example:
                        // ".../a/cover.png" is saved as "cover.img" under the style json path.
                        String imageName = url.substring(url.lastIndexOf(File.separator) + 1);
                        // Keeps the name between the last separator and its last dot, then appends
                        // ".img". For example, ".../a/cover.png" becomes "cover.img", stored under
                        // the template's style json path.
                        imageName = (imageName.lastIndexOf(".") >= 0 ? imageName.substring(0, imageName.lastIndexOf(".")) : imageName) + ".img";
                        Log.d("UnlockSharePage2", "run: the template image url -> " + template.getStyleJsonPath() + imageName);
                        // On success, the preview is rewritten to the local file and the template
                        // is saved, so later opens skip the download. On failure, the URL stays
                        // and is passed to the decoder as is.
                        if (DownloadUtils.downloadFileToDir(url, template.getStyleJsonPath() + imageName)) { // 下载模板预览图
                            preview.setPreviewImage(template.getStyleJsonPath() + imageName);
                            TemplatePreviewUtils.updatePreview(template);
                        }
                    }

                    // 解码模板首图
                    final Bitmap templateBmp = BitmapFactoryUtils.decodeBitmap(context, preview.getPreviewImage(), 1, Bitmap.Config.ARGB_8888, true);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏loading及停止动画
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(GONE);
                            // Guards against the view field being null when the posted runnable
                            // runs.
                            if (templateImage != null) {
                                templateImage.setImageBitmap(templateBmp);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Dispatches by view id for the four click targets. It is also invoked directly with
     * backButton from the download onSuccess callback, and onBack sets it to null.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.unlock_share_page_2_ib_back: // 点击返回按钮

                    // Here the exit animation runs and onBack is called in the same step. With
                    // exitOnBack true, onBack returns false and releases listeners, and the
                    // animation end later calls the activity's back handling.
                    if (exitOnBack) {
                        animateTemplateExit(); // 执行模板退场动画
                        onBack();
                    } else {
                        // Set before the animation so the next back after the card returns will
                        // close the page.
                        exitOnBack = true;
                        animateUnlockExit(true);
                    }

                    break;

                case R.id.unlock_share_page_2_rl_download_or_unlock: // 点击下载或解锁按钮

                    // Set for both states. In NEED_DOWNLOAD it stays false until the download
                    // onSuccess sets it back to true.
                    exitOnBack = false; // Don`t exit the template view on back pressed

                    if (unlockState == NEED_UNLOCK) {
                        // The card slides out to reveal the unlock panels only when the preview
                        // image is already a file on the SD card, or when the lock is the
                        // app-comment type. Otherwise the tap has no visible effect.
                        if ((preview != null && FileUtils.existsOnSdCard(preview.getPreviewImage()))
                                || shareType == 65552) {
                            animateTemplateExit();
                        }
                    } else if (unlockState == NEED_DOWNLOAD) {
                        Log.d("UnlockSharePage2", "onClick: mUnlockState == NEED_DOWNLOAD");
                        // isNeedDown true creates a new task when none is attached and the network
                        // is up; when a task already exists, this call does nothing.
                        downloadRes(template, downloadOrUnlockButton, true);
                    }
                    break;

                case R.id.unlock_share_page_2_rl_unlock_share: // 点击分享解锁按钮

                    // Share taps are ignored while the preview spinner is showing.
                    if (loadingImage.getVisibility() == View.GONE) {
                        if (NetWorkUtils.isNetworkAvailable(context)) {
                            // A lock string that getShareTips could not map leaves shareType at
                            // -1, so the tap is silently ignored.
                            if (shareType != -1) {
                                // false means that, after the panels slide away, startShare runs
                                // instead of the card returning.
                                animateUnlockExit(false); // 分享
                            }
                        } else {
                            Toast.makeText(context, "无网络连接！", Toast.LENGTH_LONG).show();
                        }
                    }

                    break;

                case R.id.unlock_share_page_2_rl_unlock_integral: // 点击积分解锁按钮
                    //判断是否已登录
                    if (!ShareManager.ensureQqLogin()) {
                        Toast.makeText(context, "请先登录!", Toast.LENGTH_SHORT).show();
                        // 跳转至登录页
                        ensureLogin();
                    } else {
                        // A null credit does nothing. An empty credit skips the balance check and
                        // goes straight to the consume request.
                        if (UserInfoManager.buildUserInfo().credit != null) { // 如果登录，判断用户余额是否大于60
                            if (!"".equals(UserInfoManager.buildUserInfo().credit)) {
                                int balance = Integer.parseInt(UserInfoManager.buildUserInfo().credit);
                                if (balance < 60) {
                                    // Below 60 the balance text shakes and no request is made.
                                    SlibTransAnimation.shake(integralText, 1000, null);
                                    return;
                                }
                            }

                            // Request the credit consume api
                            CreditRequest.requestCreditConsumeAsync(handler,
                                    new RequestCallback<CreditConsumerInfo>() {
                                        @Override
                                        public void onResult(CreditConsumerInfo creditConsumerInfo) {
                                            // Only a non-null result with code 0 counts as
                                            // success; anything else shows a failure toast and
                                            // leaves the page unchanged.
                                            if (creditConsumerInfo != null && creditConsumerInfo.mCode == 0) { // 执行请求解锁成功
                                                Log.d("UnlockSharePage2", "callback: the credit consumer info -> " + creditConsumerInfo.toString());
                                                String i = creditConsumerInfo.creditTotal;
                                                // Stores the new credit total returned by the server
                                                // in Configure and persists it.
                                                if (!i.isEmpty()) { // 存储余额
                                                    Configure.setPocoIntegral(String.valueOf(i));
                                                    Configure.saveConfig(context);
                                                }

                                                // 埋点统计
                                                TongJi.trackEvent("模板解锁/积分免解锁");

                                                // 开始下载或解锁
                                                downloadOrUnlockButton.setImageResource(R.drawable.choosepreviewloadinganimation);
                                                // Switches state before the download so that the
                                                // later onSuccess takes its NEED_DOWNLOAD branch and
                                                // sets exitOnBack.
                                                unlockState = NEED_DOWNLOAD;

                                                // 解锁成功时，更新数据库
                                                preview.setPreviewLock("none");
                                                DblibUtils.getDaoSession().getPreviewDicDao().update(preview);

                                                // 隐藏解锁布局
                                                unlockLayout.setVisibility(INVISIBLE);

                                                // 显示模板信息布局
                                                infoLayout.setVisibility(VISIBLE);

                                                exitOnBack = true;

                                                // 下载或解锁
                                                downloadRes(template, downloadOrUnlockButton, true);
                                            } else { //提示“解锁失败”
                                                Toast.makeText(context, "积分解锁失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, UserInfoManager.buildUserInfo().userId, UserInfoManager.buildUserInfo().accessToken,
                                    1050,
                                    new String[]{"janeplus", "JPSTemplate", template.getFile_tracking_id()});
                        }
                    }

                    break;

            }
        }
    };

    /**
     * Maps the preview's lock string to a tip text and a share type code, and stores the code in
     * the field. With no preview, the default "WeiChatFriends" gives 65538. For example, "Sina"
     * gives 65543, while an unmapped string such as "none" gives -1 with a generic tip.
     */
    private String getShareTips() {
        String tips = "";
        String shareType = "WeiChatFriends";
        // Cleared first so a stale value from an earlier template never survives.
        this.shareType = -1;

        if (preview != null) {
            shareType = preview.getPreviewLock();
        }

        if ("WeiChat".equals(shareType)) { // 微信好友
            tips = "分享到" + "微信好友" + "就能激活这个模板哦";
            this.shareType = 65537;
        } else if ("WeiChatFriends".equals(shareType)) { // 微信朋友圈
            tips = "分享到" + "微信朋友圈" + "就能激活这个模板哦";
            this.shareType = 65538;
        } else if ("Sina".equals(shareType)) { // 新浪微博
            tips = "分享到" + "新浪微博" + "就能激活这个模板哦";
            this.shareType = 65543;
        } else if ("QQSpace".equals(shareType)) { // QQ空间
            tips = "分享到" + "QQ空间" + "就能激活这个模板哦";
            this.shareType = 65542;
        } else if ("Poco".equals(shareType)) { // POCO
            tips = "分享到" + "POCO" + "就能激活这个模板哦";
            this.shareType = 65545;
        } else if ("Instagram".equals(shareType)) { // Instagram
            tips = "分享到" + "Instagram" + "就能激活这个模板哦";
            this.shareType = 65553;
        } else if ("appComment".equals(shareType)) { // 应用评分
            tips = "到应用市场给个五星评价" + "就能激活这个模板哦";
            this.shareType = 65552;
        } else { // 其他分享类型
            this.shareType = -1;
            tips = "分享到" + "微博" + "就能激活这个模板哦";
        }

        return tips;
    }

    /**
     * 确保登录，未登录时跳转至登录页
     *
     * @return 已登录返回true，否则返回false
     */
    public boolean ensureLogin() {
        boolean isLogin = true;

        if (!ShareManager.ensureQqLogin()) {
            TongJi.trackEvent("简客/登录");
            if (Configure.isPhoneUiFirst()) {
                HomeLoginPage snsHome = new HomeLoginPage(getContext());
                snsHome.setOnLoginListener(new AbsOnLoginListener(getContext()) {
                    @Override
                    public void onLoginSuccess() {
                        super.onLoginSuccess();
                        // Reads the uid and token saved by the login flow to refresh the cached
                        // user info.
                        String authCode = Configure.getPocoUid();
                        String accessToken = Configure.getPocoAccessToken();

                        //登录成功，更新用户信息
                        UserInfoLoader.getInstance().updateUserInfo(authCode, accessToken);
                        ImageLoader loader = ImageLoader.getInstance();
                        if (loader != null) {
                            // Resumes ImageLoader work so that image loading continues after
                            // login.
                            loader.resume();//继续加载网络图片
                        }

                        new UIAlertViewDialog(UnlockSharePage2.this.getContext())
                                .setTitle("登录成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //登录成功后，显示积分余额
                                        unlockIntegralLayout.callOnClick();
                                        String integralString = UserInfoManager.buildUserInfo().credit;
                                        int integralInt = 0;
                                        if (integralString != null && !integralString.isEmpty()) {
                                            integralInt = Integer.parseInt(integralString);
                                        }

                                        if (integralInt < 60) {
                                            integralText.setText("你目前的积分余额不足60！");
                                        } else {
                                            //积分解锁
                                            TongJi.SensorsData.trackClick(R.string.解锁弹框页_主页面_积分解锁, UnlockSharePage2.this.getContext());

                                            integralText.setText("你目前的积分余额为：" + integralInt);
                                        }
                                    }
                                })
                                .create().show();
                    }
                });
                // Shown as a tagged pop page over this one; the listener above runs when login
                // succeeds.
                MainActivity.activity.showTaggedPopPage(snsHome, HomeLoginPage.class.getSimpleName());
            } else {
                LoginPage snsHome = new LoginPage(getContext());
                snsHome.setOnLoginListener(new AbsOnLoginListener(getContext()) {
                    @Override
                    public void onLoginSuccess() {
                        super.onLoginSuccess();
                        String authCode = Configure.getPocoUid();
                        String accessToken = Configure.getPocoAccessToken();
                        //登录成功，更新用户信息
                        UserInfoLoader.getInstance().updateUserInfo(authCode, accessToken);
                        ImageLoader loader = ImageLoader.getInstance();
                        if (loader != null) {
                            loader.resume();//继续加载网络图片
                        }

                        new UIAlertViewDialog(UnlockSharePage2.this.getContext())
                                .setTitle("登录成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //登录成功后，执行积分解锁
                                        unlockIntegralLayout.callOnClick();
                                        integralText.setVisibility(GONE);
                                    }
                                })
                                .create().show();
                    }

                    @Override
                    public void onLoginFailed() {
                    }
                });
                MainActivity.activity.showTaggedPopPage(snsHome, LoginPage.class.getSimpleName());
            }

            // Reached whenever a login page was opened, so callers learn only that the user was
            // not logged in at call time.
            isLogin = false;
        }

        return isLogin;
    }

    /**
     * 下载模板资源
     *
     * @param template    要下载的模板
     * @param loadingView 显示下载状态的图标
     * @param isNeedDown  true表示新建下载任务，false表示只更新已有任务的回调
     */
    private void downloadRes(TemplatePreview template, final ImageView loadingView, boolean isNeedDown) {
        DownCallback callback = new DownCallback() {

            @Override
            public void onProgress(int progress) {
                if (downCallback != null) {
                    downCallback.onProgress(progress);
                }
            }


            @Override
            public void onSuccess() {
                Log.d("UnlockSharePage2", "success: download res success and the template info -> " + UnlockSharePage2.this.template.toString());
                loadingView.clearAnimation();
                // When the page is not in NEED_DOWNLOAD, the icon is hidden. In NEED_DOWNLOAD,
                // exitOnBack is set so that the simulated back tap below closes the page.
                if (unlockState != NEED_DOWNLOAD) {
                    loadingView.setVisibility(INVISIBLE);
                } else {
                    exitOnBack = true;
                }
                // Marks the template as downloaded on the shared object, so other holders of it
                // see the new state.
                UnlockSharePage2.this.template.setNeedDown(false);
                UnlockSharePage2.this.template.setDownedSuccess(true);
                if (clickListener != null) {
                    // Simulates a back tap. With exitOnBack true, the card slides out and the page
                    // closes; with it false, the unlock panels are dismissed instead.
                    clickListener.onClick(backButton);
                }

                if (downCallback != null) {
                    downCallback.onSuccess();
                }

                // The finished task is detached and removed from the template, so a later
                // downloadRes with isNeedDown true can create a fresh one.
                if (UnlockSharePage2.this.template.mStyleResDownLoad != null) {
                    UnlockSharePage2.this.template.mStyleResDownLoad.setCallback(null);
                    UnlockSharePage2.this.template.mStyleResDownLoad = null;
                }
            }

            @Override
            public void onStart() {
                Log.d("UnlockSharePage2", "start: download res");
                loadingView.setImageResource(R.drawable.choosepreviewloadinganimation);
                RotateAnimation animLoading = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animLoading.setDuration(800);

                // The spinner stops on its own after 1000 repeats of 800 ms, that is about 800
                // seconds, if no success or failure arrives.
                animLoading.setRepeatCount(1000);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(animLoading);
                loadingView.startAnimation(set);
                if (downCallback != null) {
                    downCallback.onStart();
                }
            }

            @Override
            public void onFailure() {
                Log.d("UnlockSharePage2", "fail: dowanload res fail");
                loadingView.clearAnimation();
                // Restores the download icon so the user can tap again; the task is also cleared,
                // so that tap creates a new one.
                loadingView.setImageResource(R.drawable.choosepreviewdownbutton_2);
                if (downCallback != null) {
                    downCallback.onFailure();
                }

                if (UnlockSharePage2.this.template.mStyleResDownLoad != null) {
                    UnlockSharePage2.this.template.mStyleResDownLoad.setCallback(null);
                    UnlockSharePage2.this.template.mStyleResDownLoad = null;
                }
            }
        };

        // Only one task per template is kept in mStyleResDownLoad; it is created here and cleared
        // by onSuccess or onFailure.
        if (isNeedDown && UnlockSharePage2.this.template.mStyleResDownLoad == null) {
            if (NetWorkUtils.isNetworkAvailable(context)) {
                Log.d("UnlockSharePage2", "download: res download task -> 创建新的下载任务并添加到队列");
                UnlockSharePage2.this.template.mStyleResDownLoad = new StyleResDownLoad(context, template, callback);
            } else { // 无网络连接
                Toast.makeText(context, "无网络连接,无法下载！", Toast.LENGTH_LONG).show();
            }
        } else if (!isNeedDown && UnlockSharePage2.this.template.mStyleResDownLoad != null) {
            Log.d("UnlockSharePage2", "download: res download task -> 该下载任务在下载队列中,更新回调监听即可");
            UnlockSharePage2.this.template.mStyleResDownLoad.setCallback(callback);
            // Called by hand because the attached task may already be running, so the spinner is
            // shown at once.
            callback.onStart();
        }
    }

    /**
     * Description:更新分享状态
     *
     * @param isSharing 是否分享中
     * @param isShow    是否显示状态布局
     */
    private void updateShareState(boolean isSharing, boolean isShow) {
        if (isSharing) { // 分享中
            stateImage.setImageResource(R.drawable.share_state_uploading);
            stateText.setText("分享中...");
        } else { // 完成解锁
            stateImage.setImageResource(R.drawable.choosepreviewunlockersuccessed);
            stateText.setText("你已经成功解锁当前模板！");
        }

        if (isShow) { // 显示分享状态布局
            stateLayout.setVisibility(VISIBLE);
        } else {
            stateLayout.setVisibility(GONE);
        }

        backButton.setVisibility(INVISIBLE);
    }

    /**
     * Ignores the app-comment type, which is completed through onActivityResult instead. Clearing
     * the static ShareManager.shareCallback marks the share as answered; onResume treats a
     * still-set value as a share that never reported back.
     */
    private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
        @Override
        public void onShareSuccess() {
            if (shareType != 65552) {
                UnlockSharePage2.this.onShareSuccess();
                ShareManager.shareCallback = null;
            }
        }

        @Override
        public void onShareFailed() {
            if (shareType != 65552) {
                UnlockSharePage2.this.onShareFail();
                ShareManager.shareCallback = null;
            }
        }
    };
    /**
     * Holds the return value of the last share call and defaults to true; the delayed runnable in
     * onShareSuccess reads it to choose between downloading and showing the unlock panels again.
     */
    private boolean shareSuccess = true;

    /**
     * 开始分享
     */
    private void startShare() {
        String title = "";

        if (shareType != -1) {
            String sharecontent = "";
            String sharelink = "";
            String picPath = "";
            if (preview != null) {
                sharecontent = preview.getShareText();
                sharelink = preview.getSharelink();
                picPath = preview.getPreviewImage();
            }

            // 没有可用的预览图时，使用默认分享图
            if (picPath == null || !new File(picPath).exists() || new File(picPath).length() <= 0) {
                AssertManagerUtils.copyAssetToSdCard(context,
                        "PocoJanePlus/appdata/Resource/NewStyle/preview_default.img",
                        "Resource/ShareIcon/preview_default.img");
                picPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/Resource/NewStyle/preview_default.img";
            }

            // The ShareManager is created lazily and reused for later shares from this page.
            if (shareManager == null) {
                shareManager = new ShareManager(context);
            }

            // For 65543 the title is fixed. For 65537 and 65538 the share text becomes the title
            // and the body is emptied; other types keep the text as the body with an empty title.
            if (shareType == 65543) {
                title = "#简拼#";
            } else if (shareType == 65538 || shareType == 65537) {
                title = sharecontent;
                sharecontent = "";
            }

            // When the platform is not installed, the unlock panels are shown again so the user
            // can pick another option.
            if (!shareManager.checkPlatformInstalled(shareType)) {
                stateLayout.setVisibility(INVISIBLE);
                unlockLayout.setVisibility(VISIBLE);
            } else {
                // 更新分享状态
                updateShareState(true, true);

                shareManager.setShareCallback(shareCallback);

                shareSuccess = shareManager.share(shareType, title, sharecontent, sharelink, picPath);

                // A false return from share is reported through the same callback as an
                // asynchronous failure, so the UI resets the same way.
                if (!shareSuccess) {
                    shareCallback.onShareFailed();
                }
            }
        }
    }

    /**
     * Reached from the share callback, or from onActivityResult for the app-comment type. It
     * persists the unlock, shows the success state and, after a delay, switches the page to
     * download.
     */
    public void onShareSuccess() {
        Log.d("UnlockSharePage2", "shareSuccess: unlock success");

        // 埋点统计
        TongJi.trackEvent("模板解锁/朋友圈和好评解锁");

        // 解锁成功时，更新数据库
        preview.setPreviewLock("none");
        DblibUtils.getDaoSession().getPreviewDicDao().update(preview);

        updateShareState(false, true);

        // 下载解锁
        downloadOrUnlockButton.setImageResource(R.drawable.choosepreviewloadinganimation);

        // 65553 or 65552 wait 100 ms; every other type waits 2000 ms, keeping the success message
        // visible longer.
        int delayMillis = 65553 == shareType || 65552 == shareType ? 100 : 2000;

        // 延迟之后切换为下载状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("UnlockSharePage2", "run: 2000ms后切换为下载旋转状态");
                stateLayout.setVisibility(INVISIBLE);
                unlockState = NEED_DOWNLOAD;
                infoLayout.setVisibility(VISIBLE);
                exitOnBack = true;
                backButton.setVisibility(VISIBLE);

                //回到模板界面时，执行下载
                if (shareSuccess) {
                    downloadRes(template, downloadOrUnlockButton, true);
                } else {
                    stateLayout.setVisibility(INVISIBLE);
                    unlockLayout.setVisibility(VISIBLE);
                }
            }
        }, delayMillis);
    }

    /**
     * Restores the unlock panels and the back button and hides the sharing state, so the user can
     * try again.
     */
    public void onShareFail() {
        PLog.logVerbose("shareFail: share fail");
        stateLayout.setVisibility(INVISIBLE);
        backButton.setVisibility(VISIBLE);
        unlockLayout.setVisibility(VISIBLE);
    }

    /**
     * Description:执行进入模板模块
     */
    private void animateInfoIn() {
        infoLayout.setVisibility(View.VISIBLE);

        Animation animation;

        // 设置动画集合
        AnimationSet animationSet = new AnimationSet(true);

        // 设置矩阵变换
        animation = new TranslateAnimation(0, 0, -infoLayout.getHeight() - infoLayout.getTop(), 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(animation);

        //设置动画监听
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeListener != null) {
                    closeListener.isOpen();
                }
                backButton.setClickable(true); // 动画结束,可点击backButton
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        infoLayout.startAnimation(animationSet);
    }

    /**
     * Description:执行退出模板预览界面
     * templateViewExitAnim
     */
    public void animateTemplateExit() {
        Log.d("UnlockSharePage2", "templateViewExitAnim: called");
        // 设置动画集合
        Animation animation;
        AnimationSet animationSet = new AnimationSet(true);

        // 设置矩阵变换
        animation = new TranslateAnimation(0, 0, 0, ShareData.screenHeight - infoLayout.getTop());
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(300);
        animationSet.addAnimation(animation);

        // 执行退出动画
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("UnlockSharePage2", "onAnimationEnd: the Template View Exit Anim end...");

                // 隐藏模板信息布局
                infoLayout.setVisibility(INVISIBLE);

                // 稍作延迟
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // exitOnBack is read after the delay, not at animation start, so a change
                        // during the animation decides the outcome.
                        if (exitOnBack) {
                            Log.d("UnlockSharePage2", "run: templateViewExitAnim() -> 调用onBackPressed()");
                            MainActivity.activity.onBackPressed();
                        } else {
                            // 执行解锁界面入场动画
                            showUnlockPanels();
                        }
                    }
                }, 40);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        infoLayout.startAnimation(animationSet);
    }

    /**
     * Description:执行模板入场动画
     */
    public void animateTemplateEnter() {
        // 设置动画集合
        Animation animation;
        AnimationSet animationSet = new AnimationSet(true);

        // 设置矩阵变换
        animation = new TranslateAnimation(0, 0, ShareData.screenHeight - infoLayout.getTop(), 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(300);
        animationSet.addAnimation(animation);

        infoLayout.setVisibility(View.VISIBLE);
        // Hidden during the slide and shown again in onAnimationEnd, so back cannot be pressed
        // mid-animation.
        backButton.setVisibility(INVISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backButton.setVisibility(VISIBLE);
            }
        });

        infoLayout.startAnimation(animationSet);
    }

    /**
     * Shows the unlock container and starts both panel animations together.
     */
    private void showUnlockPanels() {
        unlockLayout.setVisibility(VISIBLE);
        animateShareRootIn();
        animateIntegralIn();
    }

    /**
     * Description:分享布局从顶部下落进入页面
     */
    private void animateShareRootIn() {
        unlockLayout.setVisibility(View.VISIBLE);
        Animation animation;

        // 设置动画集合
        AnimationSet animationSet = new AnimationSet(true);

        // 设置矩阵变换
        animation = new TranslateAnimation(0, 0, -ShareData.screenHeight, 0);
        animation.setDuration(400);
        animation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(animation);

        //设置动画监听
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        shareRootLayout.startAnimation(animationSet);
    }

    /**
     * Description:积分布局从底部上升进入页面
     */
    private void animateIntegralIn() {
        unlockLayout.setVisibility(View.VISIBLE);
        Animation animation;

        // 设置动画集合
        AnimationSet animationSet = new AnimationSet(true);

        // 设置矩阵变换
        animation = new TranslateAnimation(0, 0, ShareData.screenHeight, 0);
        animation.setDuration(400);
        animation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(animation);

        //设置动画监听
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        integralRootLayout.startAnimation(animationSet);
    }

    /**
     * Description:退出解锁布局
     *
     * @param enterTemplate true表示退出后进入到模板预览界面，否则退出解锁界面后执行分享
     */
    public void animateUnlockExit(final boolean enterTemplate) {
        // 设置动画集合
        Animation animation;
        AnimationSet animationSet = new AnimationSet(true);

        // 设置矩阵变换
        animation = new TranslateAnimation(0, 0, 0, unlockLayout.getHeight());
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(300);
        animationSet.addAnimation(animation);

        // 执行退出动画
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 隐藏解锁布局
                unlockLayout.setVisibility(INVISIBLE);

                // 稍作延迟
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Restores exitOnBack so that the back after the card returns closes the
                        // page.
                        if (enterTemplate) {
                            // 执行模板入场动画
                            exitOnBack = true;
                            animateTemplateEnter();
                        } else {
                            // Both layers are hidden so only the sharing state from startShare is
                            // visible.
                            infoLayout.setVisibility(INVISIBLE);
                            unlockLayout.setVisibility(INVISIBLE);

                            // 开始分享
                            startShare();
                        }
                    }
                }, 20);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        unlockLayout.startAnimation(animationSet);
    }

    @Override
    public boolean onBack() {
        boolean isIntercepted = true;

        // 监听返回键
        if (!exitOnBack) {
            exitOnBack = true;
            animateUnlockExit(true);
        } else {
            if (closeListener != null) {
                closeListener.isClosed();
                closeListener = null;
            }

            if (template.mStyleResDownLoad != null) {
                // Only the callback is removed; the task stays on the template and can be
                // reattached by a later page through downloadRes with isNeedDown false.
                template.mStyleResDownLoad.setCallback(null);
            }
            clickListener = null;
            isIntercepted = false;
        }

        return isIntercepted;
    }

    /**
     * Clears the background before recycling so the view never draws the recycled screenshot; the
     * field is nulled so a second call skips it.
     */
    private void recycleResources() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            setBackgroundDrawable(null);
        }

        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
        Log.d("UnlockSharePage2", "recycledScreenBmp: screen bitmap are recycled");
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onClose() {
        // Closing the page is the point where the screenshot is released.
        recycleResources();
    }

    @Override
    public boolean onStart() {
        return false;
    }

    /**
     * Hides the keyboard after a 50 ms delay. It also treats a share callback that is still
     * pending on return as a failure, except for the app-comment type.
     */
    @Override
    public boolean onResume() {
        // 隐藏软键盘
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideKeyboard(UnlockSharePage2.this.context, UnlockSharePage2.this.getApplicationWindowToken());
            }
        }, 50);

        // 分享回调未返回时视为分享失败
        if (shareType != 65552 && ShareManager.shareCallback != null) {
            onShareFail();
            ShareManager.shareCallback = null;
        }

        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        PLog.logVerbose("onActivityResult: requestCode=%s, resultCode=%s", requestCode, resultCode);

        if (65552 == shareType) {
            if (requestCode == 10) {
                onShareSuccess();
            }
        }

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

}
