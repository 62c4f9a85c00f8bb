/*
 * Renders one tappable cell of a picker list: a circular icon with a title, a ring that marks
 * selection, a corner image called the pole, and an overlay that shows a loading, download or
 * unlock icon. The owner calls bindPosition to attach the shared AddPageSuitItemInfo and index,
 * then bindItem to redraw the cell from that object's status and flags. showLoading, showUnlock
 * and showIdle redraw the cell and also write a new status back into the same object, and the tap
 * handler reads that status to choose between ignoring the tap, toggling selection or running an
 * unlock popup. showPlaceholder and showBottomState swap the content for blank areas of fixed
 * size. The static AllSuits.specialPoleShown flag is set whenever a tap toggles the pole.
 */
package cn.garmevio.pageH5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.credit.CreditRequest;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.janeplus.wxapi.SendWXAPI;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.Utils;

import cn.garmevio.widget.ImageViewX;

/**
 * The root holds three children with no placement rules, so they overlap at the top-left corner;
 * visibility decides which of placeholder, content or bottom area is seen.
 */
public class AddPageSuitIconItem extends RelativeLayout
{
	/**
	 * Set only by bindPosition. The tap handler, showLoading, showUnlock, showIdle and the flag
	 * checks in bindItem all read or write it, so bindPosition has to run before any of them.
	 */
	private AddPageSuitItemInfo itemInfo;
	/**
	 * Index handed back in every listener callback; it stays -1 until bindPosition runs.
	 */
	private int position = -1;
	/**
	 * While this is null, taps on the content area do nothing at all, not even the analytics
	 * report.
	 */
	private OnImgClickListerer2 clickListener;

	//占位布局，固定大小
	public RelativeLayout placeholderLayout;

	//非占位布局上区域，可能有空白
	public RelativeLayout contentLayout;
	//用于呈现选中框
	public ImageView selectedRing;
	/**
	 * Sits partly outside the top-right corner of the content area; it is made visible only for a
	 * selected item in STATUS_DOWNLOADING, and every other redraw hides it.
	 */
	public ImageView specialPole;
	/**
	 * Paints its bitmap clipped to a circle, and spins slowly while its item is selected and the
	 * item's visible flag is false.
	 */
	public MyCustomImageView circleIcon;
	/**
	 * Overlay holding the loading, download and unlock icons; each method that shows one of them
	 * hides the other two.
	 */
	public FrameLayout stateLayout;
	public ImageView loadingIcon;
	public ImageView downloadIcon;
	public ImageView unlockIcon;
	public TextView titleText;

	//非占位布局下区域
	public RelativeLayout bottomLayout;

	/**
	 * Icon side as a share of screen width; on a 1080 px wide screen, 1080 * 0.1884 = 203.47,
	 * truncated to 203 px.
	 */
	public int iconSize = (int)(ShareData.screenWidth * 0.1884);

	/**
	 * Bound to the main looper and passed to the credit request, so the request gets a handler for
	 * the UI thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Builds the whole view tree right away; nothing from the data is shown until bindPosition and
	 * bindItem are called.
	 */
	public AddPageSuitIconItem(Context context) {
		super(context);

		initViews();


	}

	/**
	 * All sizes come from ShareData's screen size, so that data must be filled in before the first
	 * item is built. On a 1080 px wide screen the content area is 308 x 294 px.
	 */
	private void initViews() {
		//占位的
		RelativeLayout.LayoutParams page_params = new LayoutParams((int)(ShareData.screenWidth * 0.286), (int)(ShareData.screenHeight * 0.5f));
		// Blank block, 0.286 of screen width by half the screen height, that showPlaceholder uses
		// to reserve room without drawing content.
		placeholderLayout = new RelativeLayout(getContext());
		this.addView(placeholderLayout, page_params);

		//内容布局
		RelativeLayout.LayoutParams common_params = new LayoutParams((int)(ShareData.screenWidth * 0.286), (int)(ShareData.screenWidth * 0.27303));
		contentLayout = new RelativeLayout(getContext());
		// Only the content area gets the tap listener, so taps on the placeholder and bottom areas
		// are never handled.
		contentLayout.setOnClickListener(itemClickListener);
		this.addView(contentLayout, common_params);

		//选中框
		RelativeLayout.LayoutParams selectedRing_params = new LayoutParams((int)(ShareData.screenWidth * 0.2), (int)(ShareData.screenWidth * 0.2));
		selectedRing_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		selectedRing_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// On a 1080 px screen this is 1080 * 0.07403 / 4 = 19.99, truncated to 19 px; the 216 px
		// ring then spans 19 to 235, around the icon below.
		selectedRing_params.topMargin = (int)(ShareData.screenWidth * 0.07402999999999998 / 2.0 / 2.0);
		selectedRing = new ImageView(getContext());
		contentLayout.addView(selectedRing, selectedRing_params);

		//圆形图片
		RelativeLayout.LayoutParams circleIcon_params = new LayoutParams(iconSize, iconSize);
		circleIcon_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		circleIcon_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// On a 1080 px screen, 1080 * 0.10303 / 4 = 27.8, truncated to 27 px; the 203 px icon
		// spans 27 to 230, so its centre (128.5) nearly matches the ring's (127).
		circleIcon_params.topMargin = (int)(ShareData.screenWidth * 0.10302999999999998 / 2.0 / 2.0);
		circleIcon = new MyCustomImageView(getContext());
		// A fixed id is needed because the title's BELOW rule refers to the icon by id.
		circleIcon.setId(1);
		contentLayout.addView(circleIcon, circleIcon_params);

		//状态操作画面
		RelativeLayout.LayoutParams stateLayout_params = new LayoutParams(iconSize+ Utils.dpToPx(2f), iconSize+Utils.dpToPx(2f));
		stateLayout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		stateLayout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The overlay is 2 dp wider and taller than the icon and lifted by half of that, so it
		// overhangs evenly; if dpToPx(2) gives 6, it is 209 px and starts at 27 - 3 = 24.
		stateLayout_params.topMargin = (int)(ShareData.screenWidth * 0.10302999999999998 / 2.0 / 2.0) - Utils.dpToPx(2f)/2;
		stateLayout = new FrameLayout(getContext());
		stateLayout.setBackgroundResource(R.drawable.theme_down_bg);
		contentLayout.addView(stateLayout, stateLayout_params);
		{
			// The loading icon starts visible while the other two start GONE, so a fresh overlay
			// shows only the spinner.
			FrameLayout.LayoutParams loadingIcon_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			loadingIcon_params.gravity = Gravity.CENTER;
			loadingIcon = new ImageView(getContext());
			loadingIcon.setImageResource(R.drawable.theme_loading);
			stateLayout.addView(loadingIcon, loadingIcon_params);

			FrameLayout.LayoutParams downloadIcon_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			downloadIcon_params.gravity = Gravity.CENTER;
			downloadIcon = new ImageView(getContext());
				downloadIcon.setVisibility(View.GONE);
				downloadIcon.setImageResource(R.drawable.theme_download);
				stateLayout.addView(downloadIcon, downloadIcon_params);

			FrameLayout.LayoutParams unlockIcon_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			unlockIcon_params.gravity = Gravity.CENTER;
			unlockIcon = new ImageView(getContext());
				unlockIcon.setVisibility(View.GONE);
				unlockIcon.setImageResource(R.drawable.theme_unlock);
				stateLayout.addView(unlockIcon, unlockIcon_params);
		}

		//标题
		RelativeLayout.LayoutParams titleText_params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(ShareData.screenWidth * 0.08462999999999998));
		titleText_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleText_params.addRule(RelativeLayout.BELOW, circleIcon.getId());
		titleText = new TextView(getContext());
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
		titleText.setTextColor(0xffffffff);
		contentLayout.addView(titleText, titleText_params);

		//极品柱
		RelativeLayout.LayoutParams specialPole_params = new LayoutParams((int)(ShareData.screenWidth * 0.1884), (int)(ShareData.screenWidth * 0.1884));
		specialPole_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		specialPole_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Negative margins push the pole out of the top-right corner. On a 1080 px screen, top is
		// -(50 + 22) = -72 px and right is -50 px, a quarter of its 203 px side.
		specialPole_params.topMargin = -(int)(ShareData.screenWidth * 0.1884 / 4.0) - (int)(ShareData.screenWidth * 0.08462999999999998 / 2.0 / 2.0);
		specialPole_params.rightMargin = -(int)(ShareData.screenWidth * 0.1884 / 4.0);
		specialPole = new ImageView(getContext());
		specialPole.setImageResource(R.drawable.specialpole);
		contentLayout.addView(specialPole, specialPole_params);

		//底部空间
		RelativeLayout.LayoutParams bottomLayout_params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(ShareData.screenHeight * 0.25f));
		bottomLayout = new RelativeLayout(getContext());
		this.addView(bottomLayout, bottomLayout_params);

	}


    /**
     * The handler reads this field on every tap, so swapping the listener takes effect on the next
     * tap.
     */
    public void setImgClickListener(OnImgClickListerer2 listener) {
        clickListener = listener;
    }

    /**
     * Handles taps on the content area. It reports the tap for analytics, then branches on the
     * item's status. STATUS_DOWNLOADING toggles selection, and STATUS_DOWNLOADED starts the unlock
     * flow or passes the tap on.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v == contentLayout) {
                if(clickListener != null && itemInfo != null) {
                    // Runs before the status checks, so taps in the ignored statuses are still
                    // reported.
                    reportSuitSelection(itemInfo);

                    // getPosition() is compared with the STATUS_ constants. Placeholder, bottom and
                    // loading items deliberately do nothing on click.
                    if (itemInfo.getPosition() == AddPageSuitItemInfo.STATUS_NORMAL
                            || itemInfo.getPosition() == AddPageSuitItemInfo.STATUS_PAUSED
                            || itemInfo.getPosition() == AddPageSuitItemInfo.STATUS_UPDATE)
                    {

                    } else if(itemInfo.getPosition() == AddPageSuitItemInfo.STATUS_DOWNLOADING)
                    {
                        // On an unselected item the tap selects it. The selected flag is never
                        // cleared in this handler, so later taps switch between deselect and
                        // reselect through the visible flag instead.
                        if(!itemInfo.getSelected())
                        {
                            //正常状态、未被选中，则被选中
                            itemInfo.setSelected(true);

                            selectedRing.setVisibility(VISIBLE);
                            selectedRing.setBackgroundResource(R.drawable.musiclist_circle_bg);

                            specialPole.setVisibility(VISIBLE);
                            // Clears any spinner that showLoading or bindItem attached before the
                            // overlay is hidden.
                            if(loadingIcon.getAnimation() != null) {
                                loadingIcon.clearAnimation();
                            }
                            loadingIcon.setVisibility(GONE);
                            downloadIcon.setVisibility(GONE);
                            unlockIcon.setVisibility(GONE);
                            stateLayout.setVisibility(GONE);

                            //极品柱动画效果
                            if(itemInfo.getVisible()) {
                                itemInfo.setVisible(false);
                                // The icon spin is chained to the end of the 1000 ms pole
                                // animation, so it starts only after the pole has finished moving.
                                SlibTransAnimation.rotateBack(specialPole, 1000, new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //旋转动画
                                        SlibTransAnimation.rotateContinuously(circleIcon, 30000, new Animation.AnimationListener() {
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
                                });
                                // Static flag shared across items and set as soon as the animation
                                // starts, not when it ends.
                                AllSuits.specialPoleShown = true;
                            }

                            if(clickListener != null) {
                                // Fires once per selecting tap, after the item's flags and visuals
                                // have been updated.
                                clickListener.onSuitSelect(position, itemInfo);
                            }
                        } else
                        {
                            //已经被选中了
                            if(!itemInfo.getVisible())
                            {
                                // Second tap on a selected item whose visible flag is false: set
                                // the flag, stop the icon spin, animate the pole out over 500 ms
                                // and report a deselect. The selected flag stays true.
                                itemInfo.setVisible(true);
                                AllSuits.specialPoleShown = false;
                                circleIcon.clearAnimation();

                                SlibTransAnimation.rotateOut(specialPole, 500, new Animation.AnimationListener() {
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

                                // No null check is needed here because the outer condition already
                                // required a listener.
                                clickListener.onSuitDeselect(position, itemInfo);

                            } else{
                                // Tap on a selected item whose visible flag is true, for example
                                // after a deselect: this repeats the selecting animation chain and
                                // reports onSuitSelect again.
                                itemInfo.setVisible(false);
                                SlibTransAnimation.rotateBack(specialPole, 1000, new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //旋转动画
                                        SlibTransAnimation.rotateContinuously(circleIcon, 30000, new Animation.AnimationListener() {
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
                                });
                                AllSuits.specialPoleShown = true;
                                if(clickListener != null)
                                {
                                    clickListener.onSuitSelect(position, itemInfo);
                                }
                            }


                        }

                    } else if(itemInfo.getPosition() == AddPageSuitItemInfo.STATUS_DOWNLOADED)
                    {
                        // The screen view is logged on every tap in this status, including when
                        // there is no lock object.
                        TongJi.SensorsData.trackScreenView(R.string.模板解锁_解锁弹框页_主页面, getContext());
                        // lockState 1 opens the share popup and 2 the rating popup. Any other
                        // lockState does nothing beyond the page event. A null lockObject skips the
                        // popup and goes straight to onSuitClick.
                        if (itemInfo.lockObject != null) {
                            // Share-to-unlock popup; the item is passed to onSuitClick only after
                            // a share that succeeds or a credit charge that succeeds.
                            if (itemInfo.lockObject.lockState == 1) {
                                //分享解锁
                                UnlockSharePage3 page = new UnlockSharePage3(getContext());
                                page.setMode(page.MODE_SHARE);
                                page.setOpenShareListener(new UnlockSharePage3.OpenShareInterface() {
                                    @Override
                                    public void onRatingReturned() {

                                    }

                                    @Override
                                    public void onShareRequested() {
                                        // The result listener is registered before the share call
                                        // so it is in place when the result comes back.
                                        SendWXAPI.addListener(new SendWXAPI.WXCallListener() {
                                            @Override
                                            public void onCallFinish(int errCode) {
                                                // An errCode of 0 counts as success, and any other
                                                // code shows the failure toast without calling the
                                                // listener.
                                                switch (errCode) {
                                                    case 0:
                                                        //微信分享成功回调分享解锁素材
                                                        TongJi.SensorsData.trackClick(R.string.解锁弹框页_主页面_朋友圈解锁, getContext());
                                                        TongJi.trackEvent("模板解锁/朋友圈和好评解锁");
                                                        Toast.makeText(getContext(), "解锁成功!", Toast.LENGTH_SHORT).show();
                                                        clickListener.onSuitClick(position, AddPageSuitIconItem.this, itemInfo);
                                                        break;
                                                    default:
                                                        Toast.makeText(getContext(), "解锁失败!", Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                                // Runs after either outcome, so this listener is
                                                // dropped after its first result.
                                                SendWXAPI.removeAllListener();
                                            }
                                        });
                                        ShareManager manager1 = new ShareManager(getContext());
                                        // Debug mode, read from Configure, picks the test share
                                        // address instead of the live one; the other arguments are
                                        // fixed.
                                        manager1.share(65538, "来吧！用简客让更多人遇见你的时光，你的故事，你的美好。",
                                                "", Configure.isDebugMode() ? "http://test.share.example/beauty/app/wap/janeplus/share/share.php"
                                                        : "http://share.example/janeplus/share/share.php", "shareIcon/icon.png");
                                    }

                                    @Override
                                    public void onIntegralEnough() {
                                        //使用积分解锁
                                        CreditRequest.requestCreditConsumeAsync(mainHandler, new RequestCallback<CreditConsumerInfo>() {
                                            @Override
                                            public void onResult(CreditConsumerInfo baseResultInfo) {
                                                // Success needs a non-null result with mCode 0; a
                                                // null result or any other code shows the failure
                                                // toast.
                                                if (baseResultInfo != null && baseResultInfo.mCode == 0) {
                                                    // The returned credit total is stored in Configure
                                                    // and saved to disk only when it is non-empty, so an
                                                    // empty total keeps the old value.
                                                    if (!baseResultInfo.creditTotal.isEmpty()) {
                                                        Configure.setPocoIntegral(String.valueOf(baseResultInfo.creditTotal));
                                                        Configure.saveConfig(getContext());
                                                    }
                                                    TongJi.SensorsData.trackClick(R.string.解锁弹框页_主页面_积分解锁, getContext());
                                                    TongJi.trackEvent("模板解锁/积分免解锁");
                                                    Toast.makeText(getContext(), "积分解锁成功", Toast.LENGTH_SHORT).show();
                                                    clickListener.onSuitClick(position, AddPageSuitIconItem.this, itemInfo);
                                                } else {
                                                    Toast.makeText(getContext(), "积分解锁失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, UserInfoManager.buildUserInfo().userId, UserInfoManager.buildUserInfo().accessToken, 1050, new String[]{"janeplus", "JPSTheme", itemInfo.getResPath()});
                                    }
                                });
                                // The cast to IPage requires UnlockSharePage3 to implement that
                                // interface for showPopPage to accept it.
                                MainActivity.activity.showPopPage((IPage) page);
                            } else if (itemInfo.lockObject.lockState == 2) {
                                //好评解锁
                                UnlockSharePage3 page = new UnlockSharePage3(getContext());
                                // Rating popup: a returned rating unlocks right away with no
                                // toast, and onShareRequested does nothing in this mode.
                                page.setMode(page.MODE_RATE);
                                page.setOpenShareListener(new UnlockSharePage3.OpenShareInterface() {
                                    @Override
                                    public void onRatingReturned() {
                                        //好评解锁成功
                                        TongJi.trackEvent("模板解锁/朋友圈和好评解锁");
                                        clickListener.onSuitClick(position, AddPageSuitIconItem.this, itemInfo);
                                    }

                                    @Override
                                    public void onShareRequested() {

                                    }

                                    @Override
                                    public void onIntegralEnough() {
                                        //使用积分解锁
                                        CreditRequest.requestCreditConsumeAsync(mainHandler, new RequestCallback<CreditConsumerInfo>() {
                                            @Override
                                            public void onResult(CreditConsumerInfo baseResultInfo) {
                                                if (baseResultInfo != null && baseResultInfo.mCode == 0) {
                                                    if (!baseResultInfo.creditTotal.isEmpty()) {
                                                        Configure.setPocoIntegral(String.valueOf(baseResultInfo.creditTotal));
                                                        Configure.saveConfig(getContext());
                                                    }
                                                    TongJi.trackEvent("模板解锁/积分免解锁");
                                                    // Same credit flow as in the share popup, except the
                                                    // listener is called before the tracking and toast.
                                                    clickListener.onSuitClick(position, AddPageSuitIconItem.this, itemInfo);
                                                    TongJi.SensorsData.trackClick(R.string.解锁弹框页_主页面_积分解锁, getContext());
                                                    Toast.makeText(getContext(), "积分解锁成功", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getContext(), "积分解锁失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, UserInfoManager.buildUserInfo().userId, UserInfoManager.buildUserInfo().accessToken, 1050, new String[]{"janeplus", "JPSTheme", itemInfo.getResPath()});
                                    }
                                });
                                MainActivity.activity.showPopPage((IPage) page);
                            }
                        } else {
                            // An item with no lock object skips the popup and goes straight to the
                            // listener.
                            clickListener.onSuitClick(position, AddPageSuitIconItem.this, itemInfo);
                        }
                    }


                }
            }

        }
    };

    /**
     * Matches the item's title text, which bindItem also shows, against a fixed list of names and
     * logs a click for the first match. A null title or a name not in the list logs nothing.
     */
    private void reportSuitSelection(AddPageSuitItemInfo itemInfo) {
        String name = itemInfo.getIconUrl();
        if (name == null) {
            return;
        }

        if (name.equals("神秘"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_神秘, getContext());
        } else if (name.equals("新诗篇"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_新诗篇, getContext());
        } else if (name.equals("On my way"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_Oh_my_way, getContext());
        } else if (name.equals("漫步"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_漫步, getContext());
        } else if (name.equals("欢愉游踪"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_欢愉游踪, getContext());
        } else if (name.equals("味觉畅聚"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_味觉畅聚, getContext());
        } else if (name.equals("致-怀念"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_致_怀念, getContext());
        } else if (name.equals("新生代"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_新生代, getContext());
        } else if (name.equals("I hope"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_I_hope, getContext());
        } else if (name.equals("回忆"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_回忆, getContext());
        } else if (name.equals("聆听"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_聆听, getContext());
        } else if (name.equals("趣味"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_趣味, getContext());
        } else if (name.equals("绵绵细雨"))
        {
            TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_选中动画_绵绵细雨, getContext());
        }
    }

    /**
     * Shows only the spinner on the overlay and sets STATUS_UPDATE, which makes the tap handler
     * ignore the item until its status changes again.
     */
    public void showLoading(){

		loadingIcon.setVisibility(VISIBLE);
		downloadIcon.setVisibility(GONE);
		unlockIcon.setVisibility(GONE);
		stateLayout.setVisibility(VISIBLE);

		// Starts the spin only when no animation is attached, so calling this again does not
		// restart it.
		if(loadingIcon.getAnimation() == null) {
			SlibTransAnimation.rotateFast(loadingIcon, 1000, new Animation.AnimationListener() {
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
		itemInfo.setPosition(AddPageSuitItemInfo.STATUS_UPDATE);

    }

    /**
     * The lock icon is used when a lock object exists; otherwise the download icon is shown.
     * Either way the item becomes STATUS_DOWNLOADED, and clicks go to the unlock branch.
     */
    public void showUnlock(){

		// Clears the spin, the pole and the ring first, so a selected item loses its selected
		// look. Its selected and visible flags are left unchanged.
		circleIcon.clearAnimation();
		specialPole.clearAnimation();
		specialPole.setVisibility(GONE);

		selectedRing.setVisibility(INVISIBLE);
		if(loadingIcon.getAnimation() != null) {
			loadingIcon.clearAnimation();
		}
		loadingIcon.setVisibility(GONE);

        //有锁定对象则使用锁定图标
        if (itemInfo.lockObject != null){
            downloadIcon.setVisibility(GONE);
            unlockIcon.setVisibility(VISIBLE);
        } else {
            downloadIcon.setVisibility(VISIBLE);
            unlockIcon.setVisibility(GONE);
        }
		stateLayout.setVisibility(VISIBLE);

		itemInfo.setPosition(AddPageSuitItemInfo.STATUS_DOWNLOADED);
    }

    /**
     * This resets the visuals to unselected but leaves itemInfo's selected and pole flags
     * unchanged. Only the state becomes STATUS_DOWNLOADING.
     */
    public void showIdle()
    {

		// Hides the whole overlay and every selection visual; after the status below is set, taps
		// toggle selection again.
		if(loadingIcon.getAnimation() != null) {
			loadingIcon.clearAnimation();
		}
		loadingIcon.setVisibility(GONE);
		downloadIcon.setVisibility(GONE);
		unlockIcon.setVisibility(GONE);
		stateLayout.setVisibility(GONE);
		specialPole.setVisibility(GONE);

		circleIcon.clearAnimation();
		specialPole.clearAnimation();
		selectedRing.setVisibility(INVISIBLE);
		itemInfo.setPosition(AddPageSuitItemInfo.STATUS_DOWNLOADING);

    }

    /**
     * Shows the fixed-size blank block instead of content. It does not touch itemInfo or its
     * status, so it can be called before bindPosition.
     */
    public void showPlaceholder()
    {

		circleIcon.clearAnimation();
		specialPole.clearAnimation();
		specialPole.setVisibility(GONE);

		selectedRing.setVisibility(INVISIBLE);

		// The pending animation is cancelled before it is detached.
		if(downloadIcon.getAnimation() != null) {
			downloadIcon.getAnimation().cancel();
			downloadIcon.clearAnimation();
		}
		downloadIcon.setVisibility(GONE);
		unlockIcon.setVisibility(GONE);

		placeholderLayout.setVisibility(VISIBLE);
		contentLayout.setVisibility(GONE);
		bottomLayout.setVisibility(GONE);
    }

    /**
     * Shows only the bottom strip. Like showPlaceholder it leaves itemInfo alone and needs no
     * bound data.
     */
    public void showBottomState()
    {

		circleIcon.clearAnimation();
		specialPole.clearAnimation();
		specialPole.setVisibility(GONE);

		selectedRing.setVisibility(INVISIBLE);

		if(downloadIcon.getAnimation() != null) {
			downloadIcon.getAnimation().cancel();
			downloadIcon.clearAnimation();
		}
		downloadIcon.setVisibility(GONE);
		unlockIcon.setVisibility(GONE);

		placeholderLayout.setVisibility(GONE);
		contentLayout.setVisibility(GONE);
		bottomLayout.setVisibility(VISIBLE);
    }

    /**
     * Redraws the cell from info's status without writing any status back. The selected, visible
     * and lockObject checks read the field set by bindPosition, so info should be the same object
     * passed there.
     */
    public void bindItem(AddPageSuitItemInfo info) {

		placeholderLayout.setVisibility(GONE);
		contentLayout.setVisibility(VISIBLE);
		bottomLayout.setVisibility(GONE);
		// A null title becomes an empty string, so any text left from an earlier binding is
		// cleared.
		titleText.setText(info.getIconUrl() == null ? "" : info.getIconUrl());

		//根据状态切换图标和动画
		//判断下载图标和锁图标分支逻辑
		if(info.getPosition() == AddPageSuitItemInfo.STATUS_DOWNLOADING) {
			// STATUS_DOWNLOADING is the selectable state: no overlay, and the selection visuals
			// follow the selected flag.
			if(loadingIcon.getAnimation() != null)
			{
				loadingIcon.clearAnimation();
			}
			loadingIcon.setVisibility(GONE);
			downloadIcon.setVisibility(GONE);
			unlockIcon.setVisibility(GONE);
			stateLayout.setVisibility(GONE);

			if (itemInfo.getSelected()) {
				selectedRing.setVisibility(VISIBLE);
				selectedRing.setBackgroundResource(R.drawable.musiclist_circle_bg);

				// Any pole animation left from an earlier binding is cancelled before the pole is
				// shown again.
				if (specialPole.getAnimation() != null) {
					specialPole.getAnimation().cancel();
					specialPole.clearAnimation();
				}
				specialPole.setVisibility(VISIBLE);


				//极品柱动画效果
				if(itemInfo.getVisible()) {
					// A true visible flag means a deselected look: the icon stops spinning and the
					// pole animates out over 500 ms.
					circleIcon.clearAnimation();
					SlibTransAnimation.rotateOut(specialPole, 500, new Animation.AnimationListener() {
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
				} else {
					// Starts the icon spin only when none is attached or the attached one has not
					// started, so rebinding does not jump a running spin back to the start.
					if(circleIcon.getAnimation() == null || !circleIcon.getAnimation().hasStarted()) {
						SlibTransAnimation.rotateContinuously(circleIcon, 30000, new Animation.AnimationListener() {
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


			} else {
				// Unselected: pole hidden, spin and pole animation cleared, and the ring made
				// invisible while still taking up its space.
				specialPole.setVisibility(GONE);
				circleIcon.clearAnimation();
				specialPole.clearAnimation();
				selectedRing.setVisibility(INVISIBLE);
			}
		} else if(info.getPosition() == AddPageSuitItemInfo.STATUS_DOWNLOADED) {
			// Same visuals as showUnlock, but the status is left as it is.
			circleIcon.clearAnimation();
			specialPole.clearAnimation();
			specialPole.setVisibility(GONE);

			selectedRing.setVisibility(INVISIBLE);
			if(loadingIcon.getAnimation() != null) {
				loadingIcon.clearAnimation();
			}
			loadingIcon.setVisibility(GONE);

			//有锁定对象则使用锁定图标
			if (itemInfo.lockObject != null){
				downloadIcon.setVisibility(GONE);
				unlockIcon.setVisibility(VISIBLE);
			} else {
				downloadIcon.setVisibility(VISIBLE);
				unlockIcon.setVisibility(GONE);
			}
			stateLayout.setVisibility(VISIBLE);
		} else {
			// Every other status, including STATUS_NORMAL, STATUS_PAUSED and STATUS_UPDATE, gets
			// the loading look of showLoading without changing the status.
			circleIcon.clearAnimation();
			specialPole.clearAnimation();
			specialPole.setVisibility(GONE);

			selectedRing.setVisibility(INVISIBLE);

			loadingIcon.setVisibility(VISIBLE);
			downloadIcon.setVisibility(GONE);
			unlockIcon.setVisibility(GONE);
			stateLayout.setVisibility(VISIBLE);

			if(loadingIcon.getAnimation() == null) {
				SlibTransAnimation.rotateFast(loadingIcon, 1000, new Animation.AnimationListener() {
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
    }

    /**
     * Stores the data object and index that later callbacks and state methods use; it does not
     * redraw, so bindItem has to follow.
     */
    public void bindPosition(int pos, AddPageSuitItemInfo info) {
        itemInfo = info;
        position = pos;
    }

    /**
     * Sets the icon bitmap, which MyCustomImageView then paints as a circle.
     */
    public void setImgResource(Bitmap res)
    {
		circleIcon.setImageBitmap(res);
    }



	/**
	 * ImageViewX subclass that paints its drawable as a filled circle, reusing one shader until
	 * the bitmap changes.
	 */
	class MyCustomImageView extends ImageViewX {

		/**
		 * Cached with the shader below, so redrawing the same bitmap does not create a new shader.
		 */
		private Bitmap lastBitmap;
		private BitmapShader shader;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Matrix shaderMatrix = new Matrix();

		private String iconKey;

		public MyCustomImageView(Context context) {
			super(context);
		}

		public String getIconKey() {
			return iconKey;
		}

		public void setIconKey(String iconKey) {
			this.iconKey = iconKey;
		}

		/**
		 * 把图片绘制成圆形
		 * @param canvas
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			// Only a BitmapDrawable or a ColorDrawable gives a bitmap here; anything else, or no
			// drawable, falls back to the parent's normal drawing.
			Bitmap bitmap = toBitmap(getDrawable());

			if (bitmap != null) {
				// The smaller view side sets the circle, so a non-square view still gets a round
				// image.
				int size = Math.min(getWidth(), getHeight());

				float scaleX = (float) size;
				float scaleY = (float) size;

				// The shader is rebuilt only when none exists yet or the bitmap does not equal the
				// last one drawn.
				if (shader == null || !bitmap.equals(lastBitmap)) {
					lastBitmap = bitmap;
					shader = new BitmapShader(lastBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				}

				if (shader != null) {
					// Each axis is scaled on its own to fill size x size, so a non-square bitmap
					// is stretched, not cropped. A 400x200 bitmap in a 203 px view gets scales of
					// 0.5075 and 1.015.
					shaderMatrix.setScale(scaleX/bitmap.getWidth(), scaleY/bitmap.getHeight());
					shader.setLocalMatrix(shaderMatrix);
				}
				paint.setShader(shader);

				// The circle is centred at (radius, radius) from the top-left, so it ignores
				// padding and sits at the top or left edge of a non-square view.
				float radius = size  / 2.0f;
				canvas.drawCircle(radius, radius, radius, paint);

			} else {
				super.onDraw(canvas);
			}
		}

		/**
		 * Turns the drawable into a bitmap for the shader; it returns null for any other drawable
		 * type or null.
		 */
		private Bitmap toBitmap(Drawable d) {
			Bitmap bitmap = null;
			if (d instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) d).getBitmap();
			} else if (d instanceof ColorDrawable) {
				Rect rect = d.getBounds();
				int width = rect.right - rect.left;
				int height = rect.bottom - rect.top;
				int color = ((ColorDrawable) d).getColor();
				// A ColorDrawable becomes a new bitmap the size of its bounds, filled with its
				// colour including alpha.
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
			}

			return bitmap;
		}

	}

	/**
	 * Callbacks from the tap handler. onSuitSelect and onSuitDeselect come from the selection
	 * toggle in STATUS_DOWNLOADING. onSuitClick comes from STATUS_DOWNLOADED, either right away or
	 * after an unlock succeeds.
	 */
	public interface OnImgClickListerer2 {
		//点击事件
        public void onSuitClick(int index, View clickedViw, AddPageSuitItemInfo itemInfo);
        //单选(选择)回调
        public void onSuitSelect(int index, AddPageSuitItemInfo itemInfo);
        //单选(取消选择)回调
        public void onSuitDeselect(int index, AddPageSuitItemInfo itemInfo);
    }
}
