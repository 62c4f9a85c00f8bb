/*
 * A full-screen page for unlocking a suit. The top panel offers either sharing or rating,
 * depending on the mode. The bottom panel offers spending 60 integral points. The constructor
 * prepares a tinted, downscaled background. setMode builds the view tree, fills in the hint texts
 * and slides the two panels in. Taps are routed through one click listener to the host's
 * OpenShareInterface. onResume closes the page once the user comes back from an action taken
 * outside it. The listener must be set before the page takes taps, because the click paths call it
 * directly.
 */
package cn.garmevio.pageH5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

public class UnlockSharePage3 extends RelativeLayout implements IPage {
	/**
	 * Callbacks to the host. onShareRequested fires on a share tap in share mode. onIntegralEnough
	 * fires when a logged-in user with at least 60 points taps the bottom panel. onRatingReturned
	 * fires on resume after the market page was opened.
	 */
	public interface OpenShareInterface {
		public void onRatingReturned();

		public void onShareRequested();

		public void onIntegralEnough();
	}

	/**
	 * These are instance fields compared against mode. mode stays -1 until setMode, and with -1
	 * the share hint stays empty and a tap on the share button does nothing.
	 */
	public int MODE_SHARE = 1;
	public int MODE_RATE = 2;
	public int mode = -1;

	OpenShareInterface shareListener;
	private RelativeLayout contentLayout;
	private RelativeLayout shareButtonLayout;
	private RelativeLayout integralButtonLayout;
	private RelativeLayout topPanel;
	private RelativeLayout bottomPanel;
	private RelativeLayout orIconLayout;
	private Bitmap backgroundBitmap;
	private TextView shareHintText;
	private RelativeLayout integralHintLayout;
	private TextView orText;
	private RelativeLayout panelContainer;
	private ImageView integralWarningIcon;
	private ImageButton backButton;
	private TextView integralHintText;

	public UnlockSharePage3(Context context) {
		super(context);
		// Decodes the saved screen image at a quarter of the screen size (for example 270x480 on a
		// 1080x1920 screen) and tints it with the two ARGB colors.
		Bitmap temp = BitmapFactoryUtils
				.decodeFitBitmap(
						getContext(),
						Utils.getStoragePath()
								+ "/PocoJanePlus/appdata/screenBg.img",
						ShareData.screenWidth / 4, ShareData.screenHeight / 4);
		if (null != temp && !temp.isRecycled()) {
			backgroundBitmap = Utils.tintBitmap(temp, 0xFF7F9382, 0x807F9382);
		}
	}

	/**
	 * Only the Context constructor loads the background, so pages built this way fall back to the
	 * flat color in initViews.
	 */
	public UnlockSharePage3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnlockSharePage3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOpenShareListener(OpenShareInterface listener) {
		this.shareListener = listener;
	}

	/**
	 * The order matters: updateHints and the animations use the views that initViews creates.
	 * Every call adds a fresh content layout, so the mode is meant to be set once.
	 */
	public void setMode(int mode) {
		this.mode = mode;

		initViews();
		updateHints();
		startEntryAnimations();
	}

	private void initViews() {
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout = new RelativeLayout(getContext());
		addView(contentLayout, contentLayoutParams);
		if (null != backgroundBitmap && !backgroundBitmap.isRecycled()) {
			contentLayout.setBackgroundDrawable(new BitmapDrawable(getContext()
					.getResources(), backgroundBitmap));
		} else {
			contentLayout.setBackgroundColor(0xFFC7D9C9);
		}

		RelativeLayout.LayoutParams panelContainerLayoutParams = new RelativeLayout.LayoutParams(
				(int) (ShareData.screenWidth * 0.7893), LayoutParams.MATCH_PARENT);
		panelContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		panelContainer = new RelativeLayout(getContext());
		contentLayout.addView(panelContainer, panelContainerLayoutParams);

		RelativeLayout.LayoutParams topPanelLayoutParams = new RelativeLayout.LayoutParams(
				(int) (ShareData.screenWidth * 0.7893), (int) ((ShareData.screenHeight / 2) - (ShareData.screenHeight * 0.02509) / 2));
		topPanelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		topPanel = new RelativeLayout(getContext());
		panelContainer.addView(topPanel, topPanelLayoutParams);

		RelativeLayout.LayoutParams shareButtonLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.1525));
		// The share button sits at the bottom of the top panel, and the integral button keeps the
		// default top position in the bottom panel, so the two buttons meet across the central
		// gap.
		shareButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		shareButtonLayout = new RelativeLayout(getContext());
		shareButtonLayout
				.setBackgroundResource(R.drawable.unlock_share_page_bg_top);
		shareButtonLayout.setOnClickListener(clickListener);
		topPanel.addView(shareButtonLayout, shareButtonLayoutParams);

		RelativeLayout.LayoutParams shareIcLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareIcLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		shareIcLayoutParams.leftMargin = (int) (ShareData.screenWidth * 0.047);
		ImageButton shareIc = new ImageButton(getContext());
		shareIc.setBackgroundResource(R.drawable.unlock_share_page_ic_share);
		shareButtonLayout.addView(shareIc, shareIcLayoutParams);

		RelativeLayout.LayoutParams shareHintTextLayoutParams = new RelativeLayout.LayoutParams(
				(int) (ShareData.screenWidth * 0.4545), LayoutParams.WRAP_CONTENT);
		shareHintTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		shareHintTextLayoutParams.leftMargin = (int) (ShareData.screenWidth * 0.1911);
		shareHintText = new TextView(getContext());
		shareHintText.setTextColor(0xFFFFFFFF);
		shareHintText.setTextSize(15);
		shareButtonLayout.addView(shareHintText, shareHintTextLayoutParams);

		RelativeLayout.LayoutParams chooseIcLayoutParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		chooseIcLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		chooseIcLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		chooseIcLayoutParams1.rightMargin = (int) (ShareData.screenWidth * 0.04545);
		ImageButton chooseIc1 = new ImageButton(getContext());
		chooseIc1.setBackgroundResource(R.drawable.unlock_share_page_ic_choose);
		shareButtonLayout.addView(chooseIc1, chooseIcLayoutParams1);

		RelativeLayout.LayoutParams bottomPanelLayoutParams = new RelativeLayout.LayoutParams(
				(int) (ShareData.screenWidth * 0.7893), (int) ((ShareData.screenHeight / 2) - (ShareData.screenHeight * 0.02509) / 2));
		bottomPanelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomPanelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomPanel = new RelativeLayout(getContext());
		panelContainer.addView(bottomPanel, bottomPanelLayoutParams);

		RelativeLayout.LayoutParams integralButtonLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.1525));
		integralButtonLayout = new RelativeLayout(getContext());
		integralButtonLayout
				.setBackgroundResource(R.drawable.unlock_share_page_bg_bottom);
		integralButtonLayout.setOnClickListener(clickListener);
		bottomPanel.addView(integralButtonLayout, integralButtonLayoutParams);

		RelativeLayout.LayoutParams integralIcLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		integralIcLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		integralIcLayoutParams.leftMargin = (int) (ShareData.screenWidth * 0.047);
		ImageButton integralIc = new ImageButton(getContext());
		integralIc
				.setBackgroundResource(R.drawable.unlock_share_page_ic_integral);
		integralButtonLayout.addView(integralIc, integralIcLayoutParams);

		RelativeLayout.LayoutParams integralHintTextLayoutParams = new RelativeLayout.LayoutParams(
				(int) (ShareData.screenWidth * 0.4545), LayoutParams.WRAP_CONTENT);
		integralHintTextLayoutParams.leftMargin = (int) (ShareData.screenWidth * 0.1911);
		integralHintTextLayoutParams.topMargin = (int) (ShareData.screenHeight * 0.03785);
		TextView integralHintText1 = new TextView(getContext());
		// This id lets the balance row below be placed with the BELOW rule against this text line.
		integralHintText1.setId(0x00000003);
		integralHintText1.setText("使用60积分，就能激活这个套装哦！");
		integralHintText1.setTextColor(0xFFFFFFFF);
		integralHintText1.setTextSize(15);
		integralButtonLayout.addView(integralHintText1,
				integralHintTextLayoutParams);

		RelativeLayout.LayoutParams integralHintTextLayoutParams2 = new RelativeLayout.LayoutParams(
				(int) (ShareData.screenWidth * 0.4545), LayoutParams.WRAP_CONTENT);
		integralHintTextLayoutParams2.leftMargin = (int) (ShareData.screenWidth * 0.1911);
		integralHintTextLayoutParams2.addRule(RelativeLayout.BELOW, 0x00000003);
		integralHintLayout = new RelativeLayout(getContext());
		integralButtonLayout.addView(integralHintLayout,
				integralHintTextLayoutParams2);

		RelativeLayout.LayoutParams integralWarningIconLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		integralWarningIconLayoutParams
				.addRule(RelativeLayout.CENTER_VERTICAL);
		integralWarningIcon = new ImageView(getContext());
		// The id is the anchor for the RIGHT_OF rule of the balance text. The icon starts GONE and
		// is shown only when the balance is under 60.
		integralWarningIcon.setId(0x00000009);
		integralWarningIcon.setVisibility(GONE);
		integralWarningIcon
				.setImageResource(R.drawable.exclamatory_mark_icon);
		integralHintLayout.addView(integralWarningIcon,
				integralWarningIconLayoutParams);

		RelativeLayout.LayoutParams integralHintTextLayoutParams3 = new RelativeLayout.LayoutParams(
				(int) (ShareData.screenWidth * 0.4545), LayoutParams.WRAP_CONTENT);
		integralHintTextLayoutParams3.addRule(RelativeLayout.RIGHT_OF,
				0x00000009);
		integralHintText = new TextView(getContext());
		integralHintText.setTextColor(0xB3FFFFFF);
		integralHintText.setTextSize(11);
		integralHintLayout.addView(integralHintText,
				integralHintTextLayoutParams3);

		RelativeLayout.LayoutParams chooseIcLayoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		chooseIcLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		chooseIcLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		chooseIcLayoutParams2.rightMargin = (int) (ShareData.screenWidth * 0.04545);
		ImageButton chooseIc2 = new ImageButton(getContext());
		chooseIc2.setBackgroundResource(R.drawable.unlock_share_page_ic_choose);
		integralButtonLayout.addView(chooseIc2, chooseIcLayoutParams2);

		RelativeLayout.LayoutParams orIconLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		orIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		orIconLayout = new RelativeLayout(getContext());
		// The OR badge, the OR text and the back button stay hidden until a panel's slide-in
		// animation ends.
		orIconLayout.setVisibility(GONE);
		orIconLayout.setBackgroundResource(R.drawable.unlock_share_page_ic_or);
		panelContainer.addView(orIconLayout, orIconLayoutParams);

		RelativeLayout.LayoutParams orTextLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		orTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		orText = new TextView(getContext());
		orText.setVisibility(GONE);
		orText.setText("OR");
		orText.setTextSize(11);
		orText.setTextColor(0xB3FFFFFF);
		panelContainer.addView(orText, orTextLayoutParams);

		RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		backButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		backButtonLayoutParams.bottomMargin = (int) (ShareData.screenHeight * 0.09798);
		backButton = new ImageButton(getContext());
		backButton.setVisibility(GONE);
		backButton.setOnClickListener(clickListener);
		backButton.setBackgroundResource(R.drawable.choosepreviewbackbuttonimage);
		contentLayout.addView(backButton, backButtonLayoutParams);
	}

	private void updateHints() {
		if (mode == MODE_SHARE) {
			shareHintText.setText("分享到微信朋友圈，就能激活这个模板哦！");
		} else if (mode == MODE_RATE) {
			shareHintText.setText("到应用市场给个五星评价就能激活这个模版哦！");
		}

		// A logged-in user sees their balance. The credit string is parsed to an int; a null or
		// empty string counts as 0, and a non-numeric string makes parseInt throw
		// NumberFormatException.
		if (ShareManager.ensureQqLogin()) {
			int userIntegral = 0;
			if(UserInfoManager.buildUserInfo().credit != null && !UserInfoManager.buildUserInfo().credit.equals("")){
				userIntegral = Integer.parseInt(UserInfoManager.buildUserInfo().credit);
			}
			integralWarningIcon.setVisibility(GONE);
			integralHintText.setText("你目前的积分余额为：" + userIntegral);

			// The 60-point threshold matches the price in the integral hint. For example, a credit
			// of "45" shows the warning icon and the dimmed "under 60" text.
			if (userIntegral < 60) {
				integralWarningIcon.setVisibility(VISIBLE);
				integralHintText.setText("你目前的积分余额不足60！");
				integralHintText.setAlpha(0.6f);
			}
		} else {
			integralHintText.setText("您还未登录哦！");
			integralWarningIcon.setVisibility(GONE);
		}
	}

	private void startEntryAnimations() {
		SlibTransAnimation.slideInFromTop(topPanel, 400,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Both slide-in listeners reveal the same three views, so whichever
						// animation ends first shows them, and the second call changes nothing.
						orIconLayout.setVisibility(VISIBLE);
						orText.setVisibility(VISIBLE);
						backButton.setVisibility(VISIBLE);
					}
				});
		SlibTransAnimation.slideInFromBottom(bottomPanel, 400,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						orIconLayout.setVisibility(VISIBLE);
						orText.setVisibility(VISIBLE);
						backButton.setVisibility(VISIBLE);
					}
				});
	}

	/**
	 * hasClickedAction marks that the user chose an action that moves away from the page, which
	 * makes the next onResume close it. hasOpenedMarket is set only when startActivity returns
	 * without throwing.
	 */
	private boolean hasClickedAction = false;
	private boolean hasOpenedMarket = false;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == shareButtonLayout) {
				if (mode == MODE_SHARE) {
					// In share mode, the host is told first and the page is then closed at once
					// through the activity's back handling.
					shareListener.onShareRequested();
					MainActivity.activity.onBackPressed();
				} else if (mode == MODE_RATE) {
					// This is set before the network check, so even when the market is not opened,
					// a later resume still closes the page.
					hasClickedAction = true;
					if (NetWorkUtils.isNetworkAvailable(getContext())) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("market://details?id=cn.garmevio.janeplus"));
						try {
							getContext().startActivity(intent);
							hasOpenedMarket = true;
						} catch (Exception e) {
							Toast.makeText(getContext(), "未安装浏览器,打开错误!", 200)
									.show();
							MainActivity.activity.onBackPressed();
						}
					} else {
						Toast.makeText(getContext(), "无网络连接！",
								Toast.LENGTH_LONG).show();
						MainActivity.activity.onBackPressed();
					}
					// The panels and the back button are hidden in every rate branch, so nothing
					// can be tapped while the market opens or the page closes.
					panelContainer.setVisibility(GONE);
					backButton.setVisibility(GONE);
				}
			} else if (view == integralButtonLayout) {
				// The balance is read again on each tap, not reused from updateHints, so a change
				// since the page opened is taken into account.
				if (ShareManager.ensureQqLogin()) {
					int userIntegral = 0;
					if(UserInfoManager.buildUserInfo().credit != null && !UserInfoManager.buildUserInfo().credit.equals("")){
						userIntegral = Integer.parseInt(UserInfoManager.buildUserInfo().credit);
					}
					integralWarningIcon.setVisibility(GONE);
					if (userIntegral < 60) {
						integralWarningIcon.setVisibility(VISIBLE);
						integralHintText.setText("你目前的积分余额不足60！");
						integralHintText.setAlpha(0.6f);
						// The shake draws attention to the balance row for 1000 ms instead of
						// unlocking.
						SlibTransAnimation.shake(integralHintLayout, 1000, null);
					} else {
						// Setting the flag before the callback means that if the host leaves and
						// returns, onResume closes this page.
						hasClickedAction = true;
						shareListener.onIntegralEnough();
					}
				} else {
					integralWarningIcon.setVisibility(GONE);
					// A user who is not logged in only gets a shake. The hint already says they
					// are not logged in.
					SlibTransAnimation.shake(integralHintLayout, 1000, null);

				}
			} else if (view == backButton){
				// isExiting becomes true when the slide-out starts, so later taps on the back
				// button are ignored. The page closes through onBackPressed when the slide-out
				// ends.
				if(!isExiting){
					SlibTransAnimation.slideOutToBottom(panelContainer, 400,
							new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {
									isExiting=true;
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									MainActivity.activity.onBackPressed();
								}
							});
				}
			}
		}
	};
	private boolean isExiting=false;
	@Override
	public boolean onBack() {
		return false;
	}

	// 从应用市场等外部页面返回时，关闭本页并回调评价结果
	@Override
	public boolean onResume() {
		// The page closes only after an action was taken. The rating callback needs both rate mode
		// and a market activity that actually launched.
		if (hasClickedAction) {
			if (mode == MODE_RATE && hasOpenedMarket) {
				shareListener.onRatingReturned();
			}
			MainActivity.activity.onBackPressed();
		}
		return false;
	}

	@Override
	public void onClose() {

	}

	@Override
	public boolean onStop() {
		return false;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onStart() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
