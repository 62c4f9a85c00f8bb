/*
 * Shows a finished H5 work full screen in a WebView as a preview, with its background music and an
 * overlay of controls for going back, saving and choosing music. The constructor builds every
 * view, then sets up the music state, then may reveal the music list tip; the music step animates
 * the spin icons, so it has to run after the views exist. The page talks to the app by navigating
 * to marker URLs: one restores the overlay through restoreControls, another hides the loading
 * layer. musicState is read by the click handler, restoreControls and onResume to pick which icon
 * rotates, while mediaPlayer is created lazily in playMusic and released in onBack and onDestroy.
 */
package cn.garmevio.h5WebView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.myShare.AbsOnLoginListener;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.LoginPage;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.pageH5.MusicSettingPage;
import cn.garmevio.savePage.SavePage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ImageViewX;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class H5PreviewPageAll extends RelativeLayout implements IPage
{
	/**
	 * Constructor context, used for the WebView and the statistics calls; the other views are
	 * built with getContext().
	 */
	private Context context;

	/**
	 * Back button placed directly on the page; it is shown only while the overlay is hidden, and
	 * the overlay bar has its own back button.
	 */
	ImageButton topBackButton;
	private RelativeLayout webContainer;
	private WebView webView;
	/**
	 * Full-screen layer holding the top bar and the bottom gradient; a tap on its empty area hides
	 * it, while taps on its child buttons are handled by those buttons.
	 */
	RelativeLayout overlayLayout;
	private ImageViewX saveButton;
	private ImageViewX musicSelectButton;
	private ImageViewX musicMoreButton;
	/**
	 * Music icons placed on the page root, outside the overlay, so they stay visible when the
	 * overlay is hidden; icon 2 rotates while playing and icon 1 is rotated back while paused.
	 */
	private ImageViewX musicToggleIcon1, musicToggleIcon2;
	/**
	 * The same pair of music icons inside the overlay bar, animated by the same rule from
	 * musicState.
	 */
	private ImageView musicSpinIcon1, musicSpinIcon2;
	/**
	 * Aligned to the top of the overlay with the upward gradient background; it holds the back,
	 * save and music buttons.
	 */
	private RelativeLayout bottomBar;
	private ImageView bottomGradient;
	private H5LoadingLayout loadingLayout;
	private int topBarHeight = Utils.getRealPixel(52 + 31);
	private int bottomBarHeight = Utils.getRealPixel(128 - 54);
	private ImageButton backButton;
	private MediaPlayer mediaPlayer;
	
	/**
	 * Starts at -1, which matches neither playingState nor pausedState, so every music branch is
	 * skipped until initMusicState assigns a real state in the constructor.
	 */
	private int musicState = -1;
	/**
	 * playingState and pausedState act as constants that musicState is compared against.
	 */
	private int playingState = 0;
	private int pausedState = 1;

	/**
	 * Tip image over the music list button; it starts GONE and is shown only while the Configure
	 * flag for it is set.
	 */
	private ImageButton musicListTip;

	private int previewHeight;
	private int previewWidth;

	/**
	 * Only ever makes the tip visible and never hides it, so the tip depends on initViews creating
	 * it GONE.
	 */
	private void updateMusicListTip()
	{
		if(Configure.isShowMusicListTip())
		{
			musicListTip.setVisibility(VISIBLE);
		}
	}

	public H5PreviewPageAll(Context context)
	{
		super(context);
		this.context = context;
		initViews();
		initMusicState();
		updateMusicListTip();
	}
	
	
	public void initViews()
	{
		// Starts the statistics page; onClose ends it with the same page name.
		ThirdStatistics.startPage(getContext(), "预览作品");
		
		//总体布局
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// White background filling the page; it is added first, so the loading layer, the
		// page-level icons and the overlay all draw above it.
		RelativeLayout allViewLayout = new RelativeLayout(getContext());
		allViewLayout.setBackgroundColor(Color.WHITE);
		addView(allViewLayout, layoutParams);
		
		//网页显示页
		previewHeight = ShareData.screenHeight;
		// Fits a 750:1334 box to the screen height, multiplying before dividing so integer math
		// keeps precision; on a 2400x1080 screen the width is 2400*750/1334 = 1349, which is over
		// 1080, so the width becomes 1080 and the height 1080*1334/750 = 1920.
		previewWidth = previewHeight*750/1334;
		if (previewWidth > ShareData.screenWidth)
		{
			previewWidth = ShareData.screenWidth;
			previewHeight = previewWidth*1334/750;
		}
		webContainer = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		allViewLayout.addView(webContainer, containerParams);
		
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		webView = new WebView(context);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setUseWideViewPort(true);
		setting.setBuiltInZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setSaveFormData(false);
		// Clears the cache and history when the view is created, so every preview fetches the page
		// again and back navigation starts empty.
		webView.clearCache(true);
		webView.clearHistory();
		webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading (WebView view, String url)
				{
					// These marker URLs are never loaded; any of the three hosts triggers the
					// action, and stopLoading abandons the navigation after the overlay is
					// restored.
					if(url.equals("http://www.maker-one.example/showshadow") || url.equals("http://www.maker-two.example/showshadow") || url.equals("http://app.callback.example/showshadow"))
					{
						//显示浮层
						restoreControls();
						webView.stopLoading();
					}
					else if(url.equals("http://www.maker-one.example/closeloading") || url.equals("http://www.maker-two.example/closeloading") || url.equals("http://app.callback.example/closeloading"))
					{
						//关闭加载层
						loadingLayout.clearContainer();
						loadingLayout.setVisibility(GONE);
					}
					else
					{
						// Only URLs containing "jump=0" are loaded in place, through an explicit
						// loadUrl; every other link goes to an external app.
						if(url.contains("jump=0")){
							webView.loadUrl(url);	
						}
						else{
							//打开外部浏览器加载网址
							openExternalUrl(url);
						}
					}
					
					// Returning true tells the WebView the app has handled the URL, so it never
					// loads a navigation itself.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
				}
				
			});
		webContainer.addView(webView, webParams);
		
		//加载层
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Covers the page until the closeloading marker arrives; a tap on it restores the controls
		// instead.
		loadingLayout = new H5LoadingLayout(getContext(), 0);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setOnCkickListener(new H5LoadingLayout.onClick() {
			
			@Override
			public void onTap()
			{
				restoreControls();
			}
		});
		addView(loadingLayout, loadingParams);
		
		//音乐间奏显标
		musicToggleIcon2 = new ImageViewX(getContext());
		musicToggleIcon2.setVisibility(View.GONE);
		musicToggleIcon2.setId(106);
		musicToggleIcon2.setImageResource(R.drawable.musicicon2);
		RelativeLayout.LayoutParams musicToggleParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		musicToggleParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		musicToggleParams2.rightMargin = (int)(ShareData.screenWidth*0.046f);
		musicToggleParams2.topMargin = (int)(ShareData.screenHeight*0.035f);
		musicToggleIcon2.setLayoutParams(musicToggleParams2);
		addView(musicToggleIcon2);
		// clickListener is a field initializer, so it is assigned before the constructor body
		// calls initViews and is already non-null here.
		musicToggleIcon2.setOnClickListener(clickListener);
		
		musicToggleIcon1 = new ImageViewX(getContext());
		musicToggleIcon1.setVisibility(View.GONE);
		musicToggleIcon1.setId(105);
		musicToggleIcon1.setImageResource(R.drawable.musicicon1);
		RelativeLayout.LayoutParams musicToggleParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		musicToggleParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		musicToggleParams1.rightMargin = (int)(ShareData.screenWidth*0.010f);
		musicToggleParams1.topMargin = (int)(ShareData.screenHeight*0.020f);
		musicToggleIcon1.setLayoutParams(musicToggleParams1);
		addView(musicToggleIcon1);
		musicToggleIcon1.setOnClickListener(clickListener);
		
		//活动浮层
		RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		overlayLayout = new RelativeLayout(getContext());
		// Its own click listener hides the overlay; see the overlayLayout branch of clickListener.
		overlayLayout.setOnClickListener(clickListener);
		addView(overlayLayout, overlayLayoutParams);
		
		//顶部容器
		RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bottomBar = new RelativeLayout(getContext());
		bottomBar.setBackgroundResource(R.drawable.jianbian_up);
		overlayLayout.addView(bottomBar, containerLayoutParams);
		
		RelativeLayout.LayoutParams bottomGradientParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomGradientParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomGradient = new ImageView(getContext());
		bottomGradient.setBackgroundResource(R.drawable.jianbian_down);
		overlayLayout.addView(bottomGradient, bottomGradientParams);
		
		//返回按钮
		backButton = new ImageButton(getContext());
		backButton.setImageResource(R.drawable.preview_back);
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.leftMargin = Utils.getRealPixel(25);
		backButtonParams.topMargin = Utils.getRealPixel(18);
		backButton.setLayoutParams(backButtonParams);
		bottomBar.addView(backButton);
		backButton.setOnClickListener(clickListener);
		
		//返回按钮2
		topBackButton = new ImageButton(getContext());
		// Uses separate normal and pressed images; it starts GONE because the overlay starts
		// visible.
		topBackButton.setImages(R.drawable.preview_back2, R.drawable.preview_back2hover);
		RelativeLayout.LayoutParams topBackButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		topBackButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		topBackButtonParams.leftMargin = Utils.getRealPixel(25);
		topBackButtonParams.topMargin = Utils.getRealPixel(18);
		topBackButton.setLayoutParams(topBackButtonParams);
		topBackButton.setVisibility(View.GONE);
		addView(topBackButton);
		topBackButton.setOnClickListener(clickListener);
		
		//保存作品按钮
		saveButton = new ImageViewX(getContext());
		saveButton.setId(101);
		saveButton.setImageResource(R.drawable.savepic);
		RelativeLayout.LayoutParams saveButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		saveButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		saveButtonParams.rightMargin = Utils.getRealPixel(10);
		saveButtonParams.topMargin = Utils.getRealPixel(20);
		saveButton.setLayoutParams(saveButtonParams);
		// Padding widens the view's bounds, so the touch area is larger than the drawn icon.
		saveButton.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(3), Utils.getRealPixel(15), Utils.getRealPixel(3));
		bottomBar.addView(saveButton);
		saveButton.setOnClickListener(clickListener);
		
		//音乐按钮
		musicSelectButton = new ImageViewX(getContext());
		musicSelectButton.setId(103);
		musicSelectButton.setImageResource(R.drawable.musicselect1);
		RelativeLayout.LayoutParams musicSelectButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		musicSelectButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		musicSelectButtonParams.rightMargin = (int)(ShareData.screenWidth*0.126f);
		musicSelectButtonParams.topMargin = (int)(ShareData.screenHeight*0.098f);
		musicSelectButton.setLayoutParams(musicSelectButtonParams);
		musicSelectButton.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(3), Utils.getRealPixel(15), Utils.getRealPixel(3));
		bottomBar.addView(musicSelectButton);
		musicSelectButton.setOnClickListener(clickListener);
		
		//音乐列表按钮
		musicMoreButton = new ImageViewX(getContext());
		musicMoreButton.setId(104);
		musicMoreButton.setImageResource(R.drawable.musicmore);
		RelativeLayout.LayoutParams musicMoreButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		musicMoreButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		musicMoreButtonParams.rightMargin = (int)(ShareData.screenWidth*0.17f);
		musicMoreButtonParams.topMargin = (int)(ShareData.screenHeight*0.095f);
		musicMoreButton.setLayoutParams(musicMoreButtonParams);
		musicMoreButton.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(3), Utils.getRealPixel(15), Utils.getRealPixel(3));
		musicMoreButton.setOnClickListener(clickListener);
		bottomBar.addView(musicMoreButton);
		
		// The "more" button shows only while the Configure music tip flag is set; the first click
		// on it clears and saves that flag, so it does not come back.
		if(Configure.isShowMusicTip())
		{
			musicMoreButton.setVisibility(VISIBLE);
		}
		else
		{
			musicMoreButton.setVisibility(GONE);
		}
		
		//音乐运动图标
		musicSpinIcon2 = new ImageView(getContext());
		musicSpinIcon2.setId(106);
		musicSpinIcon2.setImageResource(R.drawable.musicicon2);
		RelativeLayout.LayoutParams musicSpinParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		musicSpinParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		musicSpinParams2.rightMargin = (int)(ShareData.screenWidth*0.046f);
		musicSpinParams2.topMargin = (int)(ShareData.screenHeight*0.105f);
		musicSpinIcon2.setLayoutParams(musicSpinParams2);
		bottomBar.addView(musicSpinIcon2);
		musicSpinIcon2.setOnClickListener(clickListener);
		
		musicSpinIcon1 = new ImageView(getContext());
		musicSpinIcon1.setId(105);
		musicSpinIcon1.setImageResource(R.drawable.musicicon1);
		RelativeLayout.LayoutParams musicSpinParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		musicSpinParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		musicSpinParams1.rightMargin = (int)(ShareData.screenWidth*0.010f);
		musicSpinParams1.topMargin = (int)(ShareData.screenHeight*0.090f);
		musicSpinIcon1.setLayoutParams(musicSpinParams1);
		bottomBar.addView(musicSpinIcon1);
		musicSpinIcon1.setOnClickListener(clickListener);

		//添加音乐列表提示
		RelativeLayout.LayoutParams tipParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// On a 1080x1920 screen the tip sits at (int)(1080*0.5738) = 619 px from the left and
		// (int)(1920*0.14067) = 270 px from the top.
		tipParam.leftMargin = (int)(ShareData.screenWidth*0.5738);
		tipParam.topMargin = (int)(ShareData.screenHeight*0.14067);

		musicListTip = new ImageButton(getContext());
		musicListTip.setVisibility(View.GONE);
		musicListTip.setImages(R.drawable.tip_musiclist, R.drawable.tip_musiclist);
		musicListTip.setLayoutParams(tipParam);
		addView(musicListTip);
	}
	
	/**
	 * A single listener for every clickable view, dispatching on view identity; the order of the
	 * branches does not matter because each view matches only one.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			//返回按钮
			if(v == topBackButton || v == backButton)
			{
				// Both back buttons hand off to the activity's back handling rather than closing
				// the page directly.
				MainActivity.activity.onBackPressed();
			}
			//隐藏浮层
			else if(v == overlayLayout)
			{
				// Hiding the overlay stops the spin animations, shows the page-level back button
				// and toggle icons, hides the tip, and then restarts the toggle icon animation for
				// the current state.
				musicSpinIcon2.clearAnimation();
				musicSpinIcon1.clearAnimation();
				overlayLayout.setVisibility(View.GONE);
				
				topBackButton.setVisibility(View.VISIBLE);
				
				musicToggleIcon1.setVisibility(View.VISIBLE);
				musicToggleIcon2.setVisibility(View.VISIBLE);
				musicListTip.setVisibility(GONE);

				if(musicState == playingState)
				{
					SlibTransAnimation.rotateContinuously(musicToggleIcon2, 15000, new AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
							}
							
							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}
							
							@Override
							public void onAnimationEnd(Animation animation)
							{
							}
						});
				}
				else if(musicState == pausedState)
				{
					SlibTransAnimation.rotateBack(musicToggleIcon1, 1, new AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
							}
							
							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}
	
							@Override
							public void onAnimationEnd(Animation animation)
							{
							}
						});
				}
				
			}
			//音乐列表
			else if(v == musicMoreButton || v == musicSelectButton)
			{
				TongJi.trackEvent("首页/创建/预览/音乐列表");
                // Hides the "more" button whichever music button was tapped.
                musicMoreButton.setVisibility(GONE);

				//移除红点
				if(Configure.isShowMusicTip())
				{
					Configure.setShowMusicTip(false);
					cn.garmevio.config.Configure.saveConfig(getContext());
				}

				// Stops preview playback before the music page opens; the tip flag is cleared and
				// saved on every visit, not just the first.
				stopMusic();
				musicListTip.setVisibility(View.GONE);
				Configure.setShowMusicListTip(false);
				cn.garmevio.config.Configure.saveConfig(getContext());
				MusicSettingPage page = new MusicSettingPage(getContext());
				page.setCallback(new MusicSettingPage.callback() {
					@Override
					public void onMusicChanged() {
						// Only marks the state as playing; sound comes back when onResume sees
						// playingState and calls initMusicState, which replays bgName.
						musicState = playingState;
					}
				});
				MainActivity.activity.showPopPage(page);
				
			}
			//保存作品
			else if(v == saveButton)
			{
				TongJi.SensorsData.trackClick(R.string.编辑页_点击预览_点击预览_保存, context);
				TongJi.trackEvent("首页/创建/保存");
				stopMusic();
				// A work with no pages is not saved, and nothing is shown to the user.
				if(AllPageBeans.current.pages.size() > 0)
				{
					// When not logged in, ensureLoggedIn opens a login page and returns false;
					// after a successful login a dialog asks the user to save again, so saving
					// never resumes on its own.
					if(ensureLoggedIn())
					{
						// Passes the current player, which is null if no music was ever played.
						openSavePage(mediaPlayer);
					}
				}
				
			}
			//音乐播放/暂停切换
			else if(v == musicToggleIcon1 || v == musicToggleIcon2)
			{
				// Tapping does nothing when there is no background music (null or empty bgName);
				// otherwise playing switches to paused with a stopped player, and paused switches
				// to playing with a fresh playMusic.
				String musicUrlString = AllPageBeans.current.bgName;
				if(musicUrlString != null && !"".equals(musicUrlString))
				{
					if(musicState == playingState)
					{
						stopMusic();
						musicState = pausedState;
						musicToggleIcon2.clearAnimation();
						SlibTransAnimation.rotateBack(musicToggleIcon1, 1, new AnimationListener()
							{
								@Override
								public void onAnimationStart(Animation animation)
								{
								}
								
								@Override
								public void onAnimationRepeat(Animation animation)
								{
								}

								@Override
								public void onAnimationEnd(Animation animation)
								{
								}
							});
					}
					else if(musicState == pausedState)
					{
						playMusic();
						musicState = playingState;
						musicToggleIcon1.clearAnimation();
						SlibTransAnimation.rotateContinuously(musicToggleIcon2, 15000, new AnimationListener()
							{
								@Override
								public void onAnimationStart(Animation animation)
								{
								}
								
								@Override
								public void onAnimationRepeat(Animation animation)
								{
								}

								@Override
								public void onAnimationEnd(Animation animation)
								{
								}
							});
					}
				}
			}
			//音乐播放/暂停切换
			else if(v == musicSpinIcon2 || v == musicSpinIcon1)
			{
				// Same toggle as the branch above, applied to the overlay's spin icons, and this
				// one also records a statistics event.
				TongJi.trackEvent("首页/创建/预览/音乐开关");
				String musicUrlString = AllPageBeans.current.bgName;
				if(musicUrlString != null && !"".equals(musicUrlString))
				{
					if(musicState == playingState)
					{
						stopMusic();
						musicState = pausedState;
						musicSpinIcon2.clearAnimation();
						SlibTransAnimation.rotateBack(musicSpinIcon1, 1, new AnimationListener()
							{
								@Override
								public void onAnimationStart(Animation animation)
								{
								}
								
								@Override
								public void onAnimationRepeat(Animation animation)
								{
								}

								@Override
								public void onAnimationEnd(Animation animation)
								{
								}
							});
					}
					else if(musicState == pausedState)
					{
						playMusic();
						musicState = playingState;
						musicSpinIcon1.clearAnimation();
						SlibTransAnimation.rotateContinuously(musicSpinIcon2, 15000, new AnimationListener()
							{
								@Override
								public void onAnimationStart(Animation animation)
								{
								}
								
								@Override
								public void onAnimationRepeat(Animation animation)
								{
								}

								@Override
								public void onAnimationEnd(Animation animation)
								{
								}
							});
					}
				}
			}
		}
	};


	
	private void initMusicState()
	{
		// Decides the starting state from bgName. An empty or null URL starts paused with the
		// still icon. Otherwise playback starts and the playing icon rotates.
		if(AllPageBeans.current.bgName == null || AllPageBeans.current.bgName.equals(""))
		{
			musicState = pausedState;
			musicSpinIcon2.clearAnimation();
			SlibTransAnimation.rotateBack(musicSpinIcon1, 1, new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
					}
				});
		}
		else
		{
            // playMusic resets the player, so calling this again from onResume restarts the track
            // from the beginning.
            playMusic();
			musicState = playingState;
			musicSpinIcon1.clearAnimation();
			SlibTransAnimation.rotateContinuously(musicSpinIcon2, 15000, new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
					}
				});
		}
	}

	/**
	 * Returns true at once when ShareManager reports a login; otherwise it records an event, opens
	 * the phone-first login page or the regular one depending on Configure.isPhoneUiFirst, and
	 * returns false without waiting for the result.
	 */
	public boolean ensureLoggedIn()
	{
		if(ShareManager.ensureQqLogin() == false)
		{
			TongJi.trackEvent("简客/登录");
			if (Configure.isPhoneUiFirst())
			{
				HomeLoginPage loginPage = new HomeLoginPage(getContext());
				loginPage.setOnLoginListener(new AbsOnLoginListener(getContext()) {
					@Override
					public void onLoginSuccess() {
						super.onLoginSuccess();
						// Resumes the shared ImageLoader after login, guarded against a null
						// instance.
						if (ImageLoader.getInstance() != null)
						{
							ImageLoader.getInstance().resume();
						}
						
						new UIAlertViewDialog(H5PreviewPageAll.this.getContext()).setMessage("登录成功，请重新保存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								
							}
						}).create().show();
					}
				});
				// The pop page is tagged with the login class's simple name.
				MainActivity.activity.showTaggedPopPage(loginPage, HomeLoginPage.class.getSimpleName());
			}
			else
			{
				LoginPage loginPage = new LoginPage(getContext());
				loginPage.setOnLoginListener(new AbsOnLoginListener(getContext()) {
					@Override
					public void onLoginSuccess() {
						super.onLoginSuccess();
						if (ImageLoader.getInstance() != null)
						{
							ImageLoader.getInstance().resume();
						}
						new UIAlertViewDialog(H5PreviewPageAll.this.getContext()).setMessage("登录成功，请重新保存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								
							}
						}).create().show();
					}

					@Override
					public void onLoginFailed() {
					}
				});
				MainActivity.activity.showTaggedPopPage(loginPage, LoginPage.class.getSimpleName());
			}
			return false;
		}
		return true;
	}

	private void openSavePage(MediaPlayer player)
	{
		SavePage savePage = new SavePage(getContext());
		// Decodes the stored background image fitted to a quarter of the screen, which is 270x480
		// on a 1080x1920 screen, as the save page's preview.
		Bitmap previewImg = BitmapFactoryUtils.decodeFitBitmap(getContext(), Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img", ShareData.screenWidth/4, ShareData.screenHeight/4);
		savePage.bindData(UserInfoManager.getPublishCategories(),player,previewImg);
		MainActivity.activity.showTaggedPopPage(savePage, SavePage.class.getSimpleName());
	}

	
	/**
	 * Stops only a player that is currently playing and swallows any exception; a stopped player
	 * has to be reset and prepared again, which playMusic does.
	 */
	private void stopMusic()
	{
		try 
		{
			if(mediaPlayer != null && mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
		} catch (Exception e)
        {
        }
	}
	
	private void playMusic()
	{
		// A null bgName does nothing and leaves the player untouched.
		if(AllPageBeans.current.bgName != null)
        {
            String musicUrl = AllPageBeans.current.bgName;
            try
            {
                if(mediaPlayer == null)
                {
                    mediaPlayer = new MediaPlayer();
                }
                // reset returns a reused player to the idle state so that setDataSource is allowed
                // again.
                mediaPlayer.reset();

                // 设置准备监听
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {

                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        mp.start();
                    }
                });

                //assets 中的音乐
                String head = "file:///android_asset/";
                if(musicUrl.contains(head))
                {
                    String subPath = musicUrl.substring(head.length(), musicUrl.length());
                    AssetManager am = getContext().getAssets();
                    try
                    {
                        AssetFileDescriptor fd = am.openFd(subPath);
                        mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        // setDataSource has already taken the descriptor, so the asset descriptor
                        // is closed right after.
                        fd.close();

                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    String head2 = "file://";
                    String subPath = musicUrl;
                    //本地文件去掉 file:// 前缀
                    if (musicUrl.contains(head2))
                    {
                        subPath = musicUrl.substring(head2.length(), musicUrl.length());
                    }
                    mediaPlayer.setDataSource(subPath);
                }

                // prepare runs synchronously on the calling thread, so a network source blocks
                // here until it is buffered; each failure is only printed.
                mediaPlayer.prepare(); // 进行缓冲

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // On the first completion the track restarts and looping turns on, so later plays
            // repeat without another callback; the listener is set even when setup failed.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer mp)
                {
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);

				}
			});
		}
	}
	
	/**
	 * Acts only when the overlay is GONE; the start callback of each slide-in makes the overlay
	 * visible and hides the page-level back button.
	 */
	private void showOverlay()
	{
		if(overlayLayout.getVisibility() == View.GONE)
		{
			SlibTransAnimation.slideInFromTop(bottomBar, 5000, new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						overlayLayout.setVisibility(View.VISIBLE);
						topBackButton.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
					}
					
				});
			SlibTransAnimation.slideInFromBottom(bottomGradient, 5000, new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						overlayLayout.setVisibility(View.VISIBLE);
						topBackButton.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation animation)
					{
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						
					}
					
				});
		}
	}
	
	/**
	 * Appends a fixed pair of query parameters, using "&" when the URL already has a query, so
	 * "a.html?id=3" gets "&" and "a.html" gets "?"; curUrl must not be null.
	 */
	public void setUrl(String curUrl)
	{
		String url = "";
		if(curUrl.contains("?"))
		{
			url = curUrl+"&poco="+"janeplusclick&version="+"1.4";
		}
		else
		{
			url = curUrl+"?poco="+"janeplusclick&version="+"1.4";
		}
		// webView is built in the constructor, so it is only null if construction failed.
		if(webView != null)
		{
			webView.loadUrl(url);
		}
	}
	
	/**
	 * Ends the statistics page started in initViews.
	 */
	@Override
	public void onClose()
	{
		ThirdStatistics.endPage(getContext(), "预览作品");
		
	}
	
	
	/**
	 * Releases whatever player is passed in and asks for a garbage collection; the mediaPlayer
	 * field still refers to the released object afterwards.
	 */
	public void releasePlayer(MediaPlayer player){  
        if(player!=null){  
            try {  
            	player.release();
                System.gc();  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
    } 

	/**
	 * Tears down the WebView and the player when leaving, then returns false so the back event is
	 * not consumed here.
	 */
	@Override
	public boolean onBack()
	{
		TongJi.SensorsData.trackClick(R.string.编辑页_点击预览_返回, context);
		webView.clearHistory();
		webView.clearCache(true);
		webContainer.removeAllViews();
		webView.destroy();
		stopMusic();
		releasePlayer(mediaPlayer);
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	/**
	 * Stops the sound but leaves musicState as it is, so onResume can restart music that was
	 * playing.
	 */
	@Override
	public boolean onPause()
	{
		stopMusic();
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		webView.clearHistory();
		webView.clearCache(true);
		webView.destroy();
		webContainer.removeAllViews();
		stopMusic();
		releasePlayer(mediaPlayer);
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	/**
	 * Restarts music from the beginning only if it was playing; a paused preview stays silent.
	 */
	@Override
	public boolean onResume()
	{
		if(musicState == playingState)
		{
			initMusicState();
		}
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	// 还原所有的操作控件
	private void restoreControls() {
		overlayLayout.setVisibility(View.VISIBLE);
		topBackButton.setVisibility(View.GONE);
		showOverlay();

		if(Configure.isShowMusicListTip())
		{
			musicListTip.setVisibility(View.VISIBLE);
		}

		musicToggleIcon1.clearAnimation();
		musicToggleIcon2.clearAnimation();

		musicToggleIcon1.setVisibility(View.GONE);
		musicToggleIcon2.setVisibility(View.GONE);

		if(musicState == playingState)
		{
			SlibTransAnimation.rotateContinuously(musicSpinIcon2, 15000, new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
					}
				});
		}
		else if(musicState == pausedState)
		{
			SlibTransAnimation.rotateBack(musicSpinIcon1, 1, new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
					}
				});
		}
	}

	// 打开外部浏览器
	private void openExternalUrl(String url) {
		// Hands the URL to whichever app handles ACTION_VIEW; if none does, the error is only
		// printed.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRestore()
	{
	}
}
