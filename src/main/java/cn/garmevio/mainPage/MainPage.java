/*
 * Builds the home screen entirely in code as a RelativeLayout: a title bar with avatar, title and
 * plaza link, a banner area with an auto-scrolling pager and indicator row, and a vertical stack
 * of buttons. Every clickable child shares one listener that tells them apart by reference and
 * routes each action either to MainActivity's static activity or to a ShareManager. Actions that
 * need an account go through ensureLoggedIn, which either reports an existing login or pops up a
 * login page and returns false. The IPage hooks return false; onClose releases the banner pager
 * and must be the last call on the page.
 */
package cn.garmevio.mainPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.myShare.AbsOnLoginListener;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.myShare.WelcomeLoginPage;
import cn.garmevio.ui.autoScrollView.AutoScrollViewPager;
import cn.garmevio.userCenterPage.PortfolioAndPlazaParse;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.RoundedImageView;

import java.util.List;

public class MainPage extends RelativeLayout implements IPage {

    private RelativeLayout titleBar;
    private TextView centerTitle;
    private TextView plazaText;
    private RoundedImageView userAvatar;
    private AutoScrollViewPager bannerPager;
    private LinearLayout bannerIndicator;
    private List<Object> bannerItems;
    private ImageView[] indicatorDots;

    private Button createButton;
    private Button worksButton;
    private Button draftButton;
    private Button shareLinkButton;
    private Button momentsShareButton;
    private Button qqShareButton;
    private Button openHomeButton;
    private Button openShareButton;
    private Button extraButton;
    /**
     * Pixel sizes come from Utils.getRealPixel and are computed once per instance as field
     * initializers, which run before the constructor body calls initViews.
     */
    private int titleBarHeight = Utils.getRealPixel(74);
    private int avatarSize = Utils.getRealPixel(60);

    private ShareManager shareManager;

    public MainPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // The ShareManager is created after the views; this works because it is only read inside
        // click handlers, which cannot fire during construction.
        shareManager = new ShareManager(context);
    }

    public MainPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        shareManager = new ShareManager(context);
    }

    /**
     * Children are placed by chaining BELOW rules on fixed ids: the title bar is 0x01, the banner
     * container 0x02 sits below it, and buttons 0x03 to 0x0a each sit below the previous id. A new
     * view needs an unused id, and the next view's BELOW rule must point at it, or the stack
     * overlaps.
     */
    public void initViews() {
        setBackgroundResource(R.drawable.app_bg);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
        params.addRule(ALIGN_PARENT_TOP);
        titleBar = new RelativeLayout(getContext());
        titleBar.setId(0x01);
        addView(titleBar, params);

        params = new LayoutParams(avatarSize, avatarSize);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = Utils.getRealPixel(20);
        userAvatar = new RoundedImageView(getContext());
        userAvatar.setBorderColor(Color.argb(0x99, 0xff, 0xff, 0xff));
        userAvatar.setImageResource(R.drawable.login_user_default_pic);
        userAvatar.setOval(true);
        userAvatar.setOnClickListener(clickListener);
        titleBar.addView(userAvatar, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        centerTitle = new TextView(getContext());
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        centerTitle.setTextColor(Color.WHITE);
        centerTitle.setText("简页");
        centerTitle.setLayoutParams(params);
        titleBar.addView(centerTitle, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.rightMargin = Utils.getRealPixel(20);
        params.addRule(CENTER_VERTICAL);
        plazaText = new TextView(getContext());
        plazaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        plazaText.setTextColor(Color.WHITE);
        plazaText.setText("广场");
        plazaText.setGravity(Gravity.CENTER_VERTICAL);
        // The view is right-aligned and WRAP_CONTENT, so the left padding widens the tappable area
        // toward the centre without moving the text.
        plazaText.setPadding(Utils.getRealPixel(50), 0, 0, 0);
        plazaText.setOnClickListener(clickListener);
        titleBar.addView(plazaText, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(150));
        params.addRule(BELOW, 0x01);
        RelativeLayout bannerContainer = new RelativeLayout(getContext());
        bannerContainer.setId(0x02);
        addView(bannerContainer, params);

        // Pager and indicator share the fixed-height banner container; the indicator is added
        // second, so it draws over the pager's bottom edge.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bannerPager = new AutoScrollViewPager(getContext());
        bannerPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bannerPager.setVerticalScrollBarEnabled(false);
        bannerPager.setVerticalFadingEdgeEnabled(false);
        bannerContainer.addView(bannerPager, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        bannerIndicator = new LinearLayout(getContext());
        bannerIndicator.setOrientation(LinearLayout.HORIZONTAL);
        bannerContainer.addView(bannerIndicator, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, 0x02);
        createButton = new Button(getContext());
        createButton.setId(0x03);
        createButton.setText("创建一个作品");
        createButton.setOnClickListener(clickListener);
        addView(createButton, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, 0x03);
        worksButton = new Button(getContext());
        worksButton.setId(0x04);
        worksButton.setText("作品集");
        worksButton.setOnClickListener(clickListener);
        addView(worksButton, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, 0x04);
        draftButton = new Button(getContext());
        draftButton.setId(0x05);
        draftButton.setText("草稿箱");
        draftButton.setOnClickListener(clickListener);
        addView(draftButton, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, 0x05);
        shareLinkButton = new Button(getContext());
        shareLinkButton.setId(0x06);
        shareLinkButton.setText("微信分享图片链接");
        shareLinkButton.setOnClickListener(clickListener);
        addView(shareLinkButton, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, 0x06);
        momentsShareButton = new Button(getContext());
        momentsShareButton.setId(0x07);
        momentsShareButton.setText("微信朋友圈分享图片链接");
        momentsShareButton.setOnClickListener(clickListener);
        addView(momentsShareButton, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, 0x07);
        qqShareButton = new Button(getContext());
        qqShareButton.setId(0x08);
        qqShareButton.setText("QQ空间分享图片链接");
        qqShareButton.setOnClickListener(clickListener);
        addView(qqShareButton, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, 0x08);
        openHomeButton = new Button(getContext());
        openHomeButton.setId(0x09);
        openHomeButton.setText("打开新首页");
        openHomeButton.setOnClickListener(clickListener);
        addView(openHomeButton, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, 0x09);
        openShareButton = new Button(getContext());
        openShareButton.setId(0x0a);
        openShareButton.setText("打开分享界面");
        openShareButton.setOnClickListener(clickListener);
        addView(openShareButton, params);

    }

    /**
     * Assigned as a field, so it already exists when initViews, called from the constructor body,
     * attaches it to each view. Views are matched by reference, so a new button must be stored in
     * a field and given its own branch here.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == userAvatar) {
                // When already logged in, the avatar offers a logout dialog: confirming clears the
                // stored login info through ShareManager, and the negative button only closes the
                // dialog. When not logged in, ensureLoggedIn has already opened the login page.
                if (ensureLoggedIn()) {
                    Toast.makeText(getContext(), "用户已经登录", Toast.LENGTH_SHORT).show();
                    new AlertDialog.Builder(getContext())
                            .setTitle("提示")
                            .setMessage("是否注销登录")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ShareManager.clearLoginInfo(getContext());
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            } else if (view == plazaText) {
                // The cast requires the page's context to be an Activity, or a ClassCastException
                // is thrown; the captured screen bitmap is passed to the plaza page together with
                // 0.
                Bitmap bm = Utils.captureActivityBitmap((Activity) getContext());
                MainActivity.activity.showPlazaPage(0, bm);

            } else if (view == createButton) {
                // The shared static index is set to -1 before the add page opens, so that page
                // reads this value and not one left behind by an earlier action.
                AllPageBeans.currentIndex = -1;
                MainActivity.activity.showH5AddPage(false);
            } else if (view == worksButton) {
                // Opens the portfolio only when logged in; otherwise the login page is shown, and
                // this tap is not replayed after a successful login.
                if (ensureLoggedIn()) {
                    MainActivity.activity.showPortfolioPage();
                }
            } else if (view == draftButton) {
                MainActivity.activity.openDraftList();
            } else if (view == shareLinkButton) {
                // Each of the three share branches checks the network first and returns after a
                // toast if there is none. Otherwise each calls share with the same title, link and
                // local image path under the storage directory, differing only in the numeric code
                // and the text argument.
                boolean netConnected = NetWorkUtils.isNetworkAvailable(getContext());
                if (!netConnected) {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                    return;
                }
                shareManager.share(65537, "简客", "微信分享",
                        "http://www.share-host.example/upload/plus_article/20151017100050251769/page.html",
                        Utils.getStoragePath() + "/PocoJanePlus/appdata/fenxiang.jpg");

            } else if (view == momentsShareButton) {
                boolean netConnected = NetWorkUtils.isNetworkAvailable(getContext());
                if (!netConnected) {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                    return;
                }
                shareManager.share(65538, "简客", "我的分享",
                        "http://www.share-host.example/upload/plus_article/20151017100050251769/page.html",
                        Utils.getStoragePath() + "/PocoJanePlus/appdata/fenxiang.jpg");
            } else if (view == qqShareButton) {
                boolean netConnected = NetWorkUtils.isNetworkAvailable(getContext());
                if (!netConnected) {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                    return;
                }
                shareManager.share(65542, "简客", "我的分享",
                        "http://www.share-host.example/upload/plus_article/20151017100050251769/page.html",
                        Utils.getStoragePath() + "/PocoJanePlus/appdata/fenxiang.jpg");

            } else if (view == openHomeButton) {
            } else if (view == openShareButton) {
            } else if (view == extraButton) {
            }
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns true at once if ShareManager.ensureQqLogin reports a login. Otherwise it builds a
     * login page, shows it as a tagged pop page and returns false, so callers must stop on false
     * rather than carry on. The login callback runs later: after the base handling, it loads user
     * info and replaces the static portfolio list for the current uid.
     */
    public boolean ensureLoggedIn() {
        boolean alreadyLogin = ShareManager.ensureQqLogin();
        if (!alreadyLogin) {
            WelcomeLoginPage loginPage = new WelcomeLoginPage(getContext());
            loginPage.setOnLoginListener(new AbsOnLoginListener(getContext()) {
                @Override
                public void onLoginSuccess() {
                    super.onLoginSuccess();
                    String uid = Configure.getPocoUid();
                    loadUserInfo(uid);
                    UserInfoManager.portfolios = PortfolioAndPlazaParse.loadPortfolios(MainPage.this.getContext(), Configure.getPocoUid());
                }
            });
            MainActivity.activity.showTaggedPopPage(loginPage, WelcomeLoginPage.class.getSimpleName());
            return false;
        }
        return true;
    }

    private void loadUserInfo(String pocoId) {
        if (UserInfoLoader.getInstance() != null) {
        }
    }

    /**
     * Returns false; this page adds no back handling of its own, and the hooks below likewise
     * return false or do nothing.
     */
    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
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
    public void onClose() {
        // The pager field is nulled after release, so any later code that touches bannerPager
        // would throw; onClose therefore has to follow every other lifecycle call.
        bannerPager.release();
        bannerPager = null;
        if (UserInfoLoader.getInstance() != null) {
        }
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    public void onRefresh() {

    }

    /**
     * Maps pager positions onto banner dots. mainPage must be assigned before the pager first
     * calls back, because bannerItems and indicatorDots are reached only through it.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        MainPage mainPage;

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The modulo folds a pager position into the banner range: position 7 with 3 items
            // gives dot 1. bannerItems must be non-empty, since modulo by zero throws, and
            // indicatorDots needs an entry for every banner item.
            int i = position % mainPage.bannerItems.size();
            for (int j = 0; j < mainPage.indicatorDots.length; j++) {
                // The selected dot is set white on each pass and every other dot black, so after
                // the loop exactly one dot is white.
                mainPage.indicatorDots[i].setBackgroundResource(R.drawable.white);
                if (i != j) {
                    mainPage.indicatorDots[j].setBackgroundResource(R.drawable.black);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
