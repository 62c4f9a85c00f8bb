/*
 * Implements a page that unlocks a template once the user shares it to the channel named by the
 * preview's lock value. A first panel carries the unlock button, a second panel is shown when that
 * panel exits or a share fails, and a share-state panel shows progress and the result. share()
 * starts the chosen channel, and results come back through channel listeners, onActivityResult or
 * onResume, each ending in onShareSuccess or onShareFail. The page signals outcomes to its owner
 * by passing its own buttons to clickListener, and it runs delayed view changes through handler.
 * The isAnimating flag makes onBack swallow presses while a transition or success delay is
 * pending.
 */
package cn.garmevio.pageShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.download.DownCallback;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.janeplus.wxapi.SendWXAPI;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.myShare.SinaRequestActivity;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.DownloadUtils;

public class UnlockSharePage extends RelativeLayout implements IPage
{	
	Context context;
	TemplatePreview templatePreview;
	previewDic lastPreviewDic;
	private Bitmap screenBmp;
	String tag;
	
	
	private ShareManager shareManager;//share manages
	
	private SinaBlog sinaBlog;
	/**
	 * Set to false when share() starts and to true by onShareSuccess or onShareFail, so
	 * onActivityResult counts a return as success only once per share.
	 */
	private boolean shareFinished;
	/**
	 * Outer listener; the callback built in downloadPreview forwards every download event to it
	 * when it is non-null.
	 */
	private DownCallback downCallback;
	protected UnlockSharePage()
	{
		super(null);
	}
	private ImageLoader imageLoader;
	int pageIndex;
	Handler handler;
	private RelativeLayout firstView;
	private RelativeLayout firstViewPanel;
	
	ImageView loadingView;
	ImageView thumbnailView;
	
	ImageButton useButton;
	ImageView progressView;
	ImageView unlockButton;
	private RelativeLayout secondView;
	ImageButton continueButton;
	ImageButton exitButton;
	
	private RelativeLayout shareStateView;
	int unlockState; //第一界面解锁按钮的状态  2：分享成功后切换到下载状态
	RelativeLayout shareStateBar;
	private ImageView shareStateIcon;
	private TextView shareStateText;
	
	/**
	 * Read when the first panel finishes sliding out: true sends a back press to the activity,
	 * false opens the second panel.
	 */
	boolean exitOnBack;
	boolean isInitialized;
	
	/**
	 * While true, onBack consumes the press without acting. Cleared at the end of the exit
	 * transitions and of the success delay.
	 */
	private boolean isAnimating;
	/**
	 * Receives the page's own buttons as action signals, such as unlockButton after a download and
	 * useButton after an unlock. onBack sets it to null on final exit, so later callbacks no
	 * longer reach the owner.
	 */
	private View.OnClickListener clickListener;
	
	/**
	 * Builds the two-line prompt for the lock value, defaulting to "WeiChatFriends" when there is
	 * no preview. Any unmatched value, including a null lock, falls to the generic last branch.
	 */
	private String getTip(){
		String lastShareType = "WeiChatFriends";		
		String tip="";
		if(lastPreviewDic != null){
			lastShareType = lastPreviewDic.getPreviewLock();
		}
		
		if("WeiChat".equals(lastShareType)){//微信
			tip+="分享到"+"微信好友";
			tip+="\n就能激活这个模板哦";
		}else if("WeiChatFriends".equals(lastShareType)){//微信朋友圈
			tip+="分享到"+"微信朋友圈";
			tip+="\n就能激活这个模板哦";
		}else if("Sina".equals(lastShareType)){//新浪微博
			tip+="分享到"+"新浪微博";
			tip+="\n就能激活这个模板哦";
		}else if("QQSpace".equals(lastShareType)){//QQ空间
			tip+="分享到"+"QQ空间";
			tip+="\n就能激活这个模板哦";
		}else if("Poco".equals(lastShareType)){//POCO摄影
			tip+="分享到"+"POCO";
			tip+="\n就能激活这个模板哦";
		}else if("Instagram".equals(lastShareType)){//Instagram
			tip+="分享到"+"Instagram";
			tip+="\n就能激活这个模板哦";
		}else if("appComment".equals(lastShareType)){//应用评价
			tip+="到应用市场给个五星评价";
			tip+="\n就能激活这个模板哦";
		}else{
			tip+="分享到"+"微博";
			tip+="\n就能激活这个模板哦";
		}
		
		return tip;
	}
	
	/**
	 * Builds a callback tied to the given view and then chooses one of two cases. With isShare and
	 * no running task it starts a new download, but only when the network is up. Without isShare
	 * and with a running task it re-attaches to that task. All other combinations do nothing. The
	 * callback reads the templatePreview field, not the preview argument.
	 */
	private void downloadPreview(TemplatePreview preview, final ImageView view, boolean isShare) {
		DownCallback callback = new DownCallback() {
			@Override
			public void onSuccess(){
				// Stops the spinner, reports completion as an unlockButton click, forwards, and
				// then detaches the finished task so the next share-triggered call can create a
				// new one.
				PLog.logVerbose("StyleResDownLoad111", "success()");
				PLog.logVerbose("StyleResDownLoad111", " " + templatePreview.toString());
				view.clearAnimation();
				view.setVisibility(View.INVISIBLE);
				
				if (clickListener != null)
				{
					clickListener.onClick(unlockButton);//执行分享
				}
				if (downCallback != null)
				{
					downCallback.onSuccess();
				}
				
				// 下载成功后将回调置空
				if(templatePreview.mStyleResDownLoad!=null){
					templatePreview.mStyleResDownLoad.setCallback(null);
					templatePreview.mStyleResDownLoad=null;
				}
			}
			
			@Override
			public void onStart(){
				PLog.logVerbose("StyleResDownLoad111", "start()");
				view.setImageResource(R.drawable.choosepreviewloadinganimation);
				AnimationSet down1 = new AnimationSet(true);
				RotateAnimation downrote1;

				// Spins around the view's centre, 800 ms per turn, repeated 1000 times, which is
				// about 800 × 1001 ms, roughly 13 minutes, unless onSuccess or onFailure clears it
				// first.
				downrote1 = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				downrote1.setDuration(800);
				downrote1.setRepeatCount(1000);
				down1.addAnimation(downrote1);
				view.startAnimation(down1);
				if (downCallback != null)
				{
					downCallback.onStart();
				}
			}
			
			@Override
			public void onFailure(){
				PLog.logVerbose("StyleResDownLoad111", "fail()");
				view.clearAnimation();
				// Puts the download button image back so the user can retry.
				view.setImageResource(R.drawable.choosepreviewdownbutton);
				
				if (downCallback != null)
				{
					downCallback.onFailure();
				}
			}
			
			@Override
			public void onProgress(int progress){
				if (downCallback != null)
				{
					downCallback.onProgress(progress);
				}
			}
		};
		
		// A task stored on templatePreview outlives this page, so a reopened page finds it still
		// downloading.
		if (isShare && templatePreview.mStyleResDownLoad==null){
			if(!NetWorkUtils.isNetworkAvailable(context)){
				Toast.makeText(context, "无网络连接,无法下载！", Toast.LENGTH_LONG).show();
			}else{
				PLog.logVerbose(tag, "创建新的下载任务并添加到队列");
				// 下载任务列表中不存在此模板 则新创建下载任务
				templatePreview.mStyleResDownLoad = new StyleResDownLoad(context,preview,callback);
			}
		}else if(!isShare && templatePreview.mStyleResDownLoad!=null){
			PLog.logVerbose(tag, "该下载任务在下载队列中  更新回调监听即可");
			templatePreview.mStyleResDownLoad.setCallback(callback);
			// The running task has already fired its own onStart to the old callback, so it is
			// called here to show the spinner on this page's view.
			callback.onStart();
		}
	}
	
	/**
	 * Shows the "sharing" state and maps the lock value to a channel code. It then starts that
	 * channel's share with the preview's text, link and image. Only codes 65537, 65538, 65543,
	 * 65542 and 1 start anything in this method; for other values only the state panel is shown.
	 */
	private void share()
	{
		shareStateView.setVisibility(View.VISIBLE);//显示分享状态界面
		shareStateIcon.setImageResource(R.drawable.share_state_uploading);
		shareStateText.setText("分享中...");
		
		shareFinished=false;
		String lastShareType = "WeiChatFriends";
		if (lastPreviewDic != null)
		{
			lastShareType = lastPreviewDic.getPreviewLock();
		}
		// Reset so a value left by an earlier share cannot pick a branch below.
		shareType=-1;
		if ("WeiChat".equals(lastShareType))//微信
		{
			shareType =65537;
			
		}else if ("WeiChatFriends".equals(lastShareType))//微信朋友圈
		{
			shareType=65538;
			
		}else if ("Sina".equals(lastShareType))//新浪微博
		{
			shareType =65543;
			
		}else if ("QQSpace".equals(lastShareType))//QQ空间
		{
			shareType =65542;
			
		}else if ("Poco".equals(lastShareType))//POCO摄影
		{
			shareType =2;
			
		}else if ("Instagram".equals(lastShareType))//Instagram
		{
			shareType =3;
			
		}else if ("appComment".equals(lastShareType))//应用评价
		{
			// This channel has no callback. onActivityResult treats the return from the market
			// screen as success. The catch reports a failed launch as a failed share, for example
			// when no app handles the market link.
			shareType =1;
			shareStateView.setVisibility(View.INVISIBLE);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=cn.garmevio.janeplus"));
			try{
				MainActivity.activity.startActivityForResult(intent, 10);
			}catch (Exception e) {
				onShareFail();
			}
			
		}
		
		// Empty text and link are used when there is no preview.
		String sharecontent = "";
		String sharelink = "";
		String shareurl = "";
		if(lastPreviewDic != null){
			sharecontent=lastPreviewDic.getShareText();
			sharelink = lastPreviewDic.getSharelink();
			shareurl=lastPreviewDic.getPreviewImage();
		}
		
		File shareFile = null;
		// Uses the bundled default preview when the path is null, the file is missing, or the file
		// is empty.
		if(shareurl==null || !(shareFile = new File(shareurl)).exists() || shareFile.length()<=0){
			AssertManagerUtils.copyAssetToSdCard(context, "PocoJanePlus/appdata/Resource/NewStyle/preview_default.img", "Resource/ShareIcon/preview_default.img");
			shareurl = Utils.getStoragePath() + "/PocoJanePlus/appdata/Resource/NewStyle/preview_default.img";
		}
		if (shareType == 65537 || shareType == 65538)
		{
			// The listener removes itself before reporting, so a late duplicate result is not
			// handled again. Result 0 is success; any other code is failure. onResume treats a
			// listener that is still registered as a share that returned no result.
			wxCallListener = new SendWXAPI.WXCallListener()
			{
				@Override
				public void onCallFinish(int resultCode)
				{
					SendWXAPI.removeListener(wxCallListener);
					switch (resultCode)
					{
					case 0://分享成功
						onShareSuccess();
						break;
					default://分享失败
						onShareFail();
						break;
					}
					SendWXAPI.removeAllListener();
				}
			};
			SendWXAPI.addListener(wxCallListener);
			shareManager.share(shareType, sharecontent, "", sharelink,shareurl);
			
		}else if(shareType == 65543){
			// The request activity's result comes back through onActivityResult, which hands it to
			// sinaBlog, and that fires the listener set below. Success needs both send_success and
			// response code 0.
			sinaBlog = new SinaBlog(context);
			
			Intent intent = new Intent(context, SinaRequestActivity.class);
			intent.putExtra("pic", shareurl);
			intent.putExtra("title", sharecontent);
			intent.putExtra("content", sharelink);
			((Activity)context).startActivityForResult(intent,2016);
				
			sinaBlog.setResponseListener(new SinaBlog.SendSinaResponse()
			{
				@Override
				public void onSendResult(boolean send_success,int response_code)
				{
					PLog.logVerbose("sina_11", "send_success = " + send_success);
					PLog.logVerbose("sina_11", "response_code = " + response_code);
					if (send_success)
					{
						switch (response_code)
						{
						case 0:
							onShareSuccess();
							break;
						default:
							onShareFail();
							break;
						}
					}
					else
					{
						onShareFail();
					}
				}
			});
		}else if(shareType == 65542){
			// A new QzoneBlog2 is attached for each share, so the listener is set on a fresh
			// instance. Result 1001 counts as success; anything else counts as failure.
			shareManager.setQzoneBlog(new QzoneBlog2(context));
			QzoneBlog2.SendQQorQzoneCompletelistener qqlistener = new QzoneBlog2.SendQQorQzoneCompletelistener() {
				@Override
				public void onResult(int onResult) {
					if (1001 == onResult) {
						onShareSuccess();
					} else {
						onShareFail();
					}
				}
			};
			if (shareManager.getQzoneBlog() != null) {
				
				shareManager.getQzoneBlog().setSendListener(qqlistener);
			}
			
			boolean needDialog =  shareManager.share(shareType, sharecontent, "", sharelink,shareurl);
			// A false return from share means nothing was launched, so failure is reported at once
			// instead of waiting for a callback.
			if (!needDialog) {
				onShareFail();
			}
			
		}
	}
	/**
	 * Shows the success state, then after a delay hides it, sets unlockState to 2, reshows the
	 * first panel and signals useButton. The delay is 2000 ms, or 100 ms for codes 1 and 3, which
	 * get their result only on return to the app. isAnimating stays true until the delayed step
	 * runs, so back presses are ignored meanwhile.
	 */
	public void onShareSuccess()
	{
		isAnimating = true;
		shareFinished=true;
		
		PLog.logVerbose(tag, "ShareSuccess");
		if(shareStateView!=null){
			
			shareStateView.setVisibility(View.VISIBLE);
			shareStateIcon.setImageResource(R.drawable.choosepreviewunlockersuccessed);
			shareStateText.setText("你已经成功解锁此模板！");
			
			progressView.setImageResource(R.drawable.choosepreviewloadinganimation);
			
			int time=2000;//控制分享成功隐藏页面的时间
			if(shareType == 1 || shareType==3){
				time=100;
			}
			handler.postDelayed(new Runnable(){
				public void run()
				{
					PLog.logVerbose(tag, "10000ms后切换话下载旋转状态");
					shareStateView.setVisibility(View.INVISIBLE);//存放分享解锁动画的界面
					unlockState=2;
					
					
					firstView.setVisibility(View.VISIBLE);//重置第一界面 使解锁按钮处于下载状态
					if (clickListener != null)
					{
						clickListener.onClick(useButton);
					}
					
					isAnimating = false;
				}
			}, time);
		}
	}
	/**
	 * Shows the second panel at once, without its slide-in, and makes its buttons clickable so the
	 * user can retry or leave.
	 */
	public void onShareFail()
	{
		shareFinished=true;
		PLog.logVerbose(tag, "ShareFail()");
		shareStateView.setVisibility(View.INVISIBLE);
		
		//分享失败 进入第二界面
		secondView.setVisibility(View.VISIBLE);
		continueButton.setClickable(true);
		exitButton.setClickable(true);
	}
	
	private SendWXAPI.WXCallListener wxCallListener;
	
	//第一页面滑入
	final void enterFirstView()
	{
		// Starts the panel at -(height + top) and moves it to its laid-out place. For example,
		// height 400 and top 300 start at -700, fully above the screen. The unlock button becomes
		// clickable only when the slide ends. getHeight and getTop are zero before layout.
		AnimationSet as2 = new AnimationSet(true);
		firstViewPanel.setVisibility(View.VISIBLE);
		

		TranslateAnimation ta3 = new TranslateAnimation(
														Animation.ABSOLUTE, 0,
														Animation.ABSOLUTE, 0,
														Animation.ABSOLUTE,
														-firstViewPanel.getHeight() - firstViewPanel.getTop(),
														Animation.ABSOLUTE, 0);
		ta3.setDuration(500);
		ta3.setInterpolator(new LinearInterpolator());
		as2.addAnimation(ta3);
		
		ta3.setAnimationListener(new AnimationListener()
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
				unlockButton.setClickable(true);
			}
		});
		firstViewPanel.startAnimation(as2);
	}
	/**
	 * Moves the panel down by screenHeight - top, so its top edge ends at the screen bottom. For
	 * example, 1920 - 300 = 1620. When the slide ends it hides firstView, and 50 ms later it
	 * clears isAnimating and either goes back or opens the second panel, depending on exitOnBack.
	 */
	public void exitFirstView2()
	{ 
		PLog.logVerbose(tag, "exitFirstView()");
		AnimationSet as3 = new AnimationSet(true);
		TranslateAnimation ta4 = new TranslateAnimation(
														Animation.ABSOLUTE, 0,
														Animation.ABSOLUTE, 0,
														Animation.ABSOLUTE, 0,
														Animation.ABSOLUTE, ShareData.screenHeight - firstViewPanel.getTop());
		
		ta4.setInterpolator(new LinearInterpolator());
		ta4.setDuration(300);
		as3.addAnimation(ta4);
		
		ta4.setAnimationListener(new AnimationListener()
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
				PLog.logVerbose(tag, "exitFirstView()--onAnimationEnd");
				firstView.setVisibility(View.INVISIBLE);
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
					   isAnimating = false;
					   if(exitOnBack){
						   PLog.logVerbose(tag, "exitFirstView()--调用onBackPressed()");
						   MainActivity.activity.onBackPressed();
						}
					   else{
						   showSecondView();
					   }
					}
				}, 50);
			}
		});
		firstViewPanel.startAnimation(as3);
	}

	/**
	 * Reverse of exitFirstView2: the panel rises from the screen bottom to its place. The unlock
	 * button is hidden during the slide and shown again when the slide ends.
	 */
	public void backToFirstView()
	{
		AnimationSet as3 = new AnimationSet(true);
		TranslateAnimation ta4 = new TranslateAnimation(Animation.ABSOLUTE, 0,
																																												Animation.ABSOLUTE, 0,
																																												Animation.ABSOLUTE,
																																												ShareData.screenHeight - firstViewPanel.getTop(),
																																												Animation.ABSOLUTE, 0);
		ta4.setInterpolator(new LinearInterpolator());
		ta4.setDuration(300);
		as3.addAnimation(ta4);
		firstView.setVisibility(View.VISIBLE);
		unlockButton.setVisibility(View.INVISIBLE);
		ta4.setAnimationListener(new AnimationListener()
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
				unlockButton.setVisibility(View.VISIBLE);
			}
		});
		firstViewPanel.startAnimation(as3);
	}
	
	/**
	 * Buttons are made clickable before the slide starts, and the panel rises from one panel
	 * height below its place.
	 */
	private void showSecondView()
	{
		AnimationSet as2 = new AnimationSet(true);
		secondView.setVisibility(View.VISIBLE);
		continueButton.setClickable(true);
		exitButton.setClickable(true);
		TranslateAnimation ta3 = new TranslateAnimation(Animation.ABSOLUTE, 0,
																																												Animation.ABSOLUTE, 0,
																																												Animation.ABSOLUTE,
																																												secondView.getHeight(),
																																												Animation.ABSOLUTE, 0);
		ta3.setDuration(300);
		ta3.setInterpolator(new LinearInterpolator());
		as2.addAnimation(ta3);
		ta3.setAnimationListener(new AnimationListener()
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
		secondView.startAnimation(as2);
	}
	/**
	 * Slides the second panel down by its own height and disables its buttons. After 20 ms it
	 * clears isAnimating and then either brings back the first panel or hides both panels and
	 * starts share().
	 */
	public void exitSecondView(final boolean needBackToFirstView)
	{
		AnimationSet as3 = new AnimationSet(true);
		TranslateAnimation ta4 = new TranslateAnimation(Animation.ABSOLUTE, 0,
																																												Animation.ABSOLUTE, 0,
																																												Animation.ABSOLUTE, 0,
																																												Animation.ABSOLUTE,
																																												secondView.getHeight());
		ta4.setInterpolator(new LinearInterpolator());
		ta4.setDuration(300);
		as3.addAnimation(ta4);
		ta4.setAnimationListener(new AnimationListener()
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
				secondView.setVisibility(View.INVISIBLE);
				continueButton.setClickable(false);
				exitButton.setClickable(false);

				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						isAnimating = false;

						if (needBackToFirstView)//需要回到第一界面
						{
							backToFirstView();//第一界面
						}else{
							//第三界面------------
							firstView.setVisibility(View.INVISIBLE);//第一界面取消显示
							//第二界面
							secondView.setVisibility(View.INVISIBLE);
							continueButton.setClickable(false);
							exitButton.setClickable(false);
							share();//激活第三界面的分享 动画
						}
					}
				}, 20);
			}
		});
		secondView.startAnimation(as3);
	}	
	
	/**
	 * Returns true to consume the press; this also happens while isAnimating is set. A visible
	 * first panel is handled as an unlockButton click, and a visible second panel as a
	 * continueButton click. Otherwise it returns false so the caller can leave the page. First it
	 * detaches the download callback so a running download no longer touches this page's views,
	 * drops clickListener and frees the screen bitmap.
	 */
	@Override
	public boolean onBack()
	{
		boolean res = true;
		if (!isAnimating)
		{
			// Set before dispatching. The exit transitions and the success step clear it. In the
			// final branch it stays set.
			isAnimating = true;
			if (clickListener != null && firstView != null && firstView.getVisibility()==View.VISIBLE)
			{
				PLog.logVerbose(tag, "mFirstView.getVisibility() == VISIBLE");
				clickListener.onClick(unlockButton);
			}else if (clickListener != null && secondView != null && secondView.getVisibility()==View.VISIBLE){
				PLog.logVerbose(tag, "mSecView.getVisibility() == VISIBLE");
				clickListener.onClick(continueButton);
			}else{
				res = false;
				PLog.logVerbose("StyleResDownLoad", "返回上一页之前，回调置空");
				if(templatePreview.mStyleResDownLoad!=null){
					templatePreview.mStyleResDownLoad.setCallback(null);
				}
				
				clickListener = null;
				recycleScreenBmp();
			}
		}		
		return res;
	}
	/**
	 * Recycles only a bitmap that is not already recycled, then drops the reference so a repeat
	 * call does nothing.
	 */
	private void recycleScreenBmp() {
		if (screenBmp != null ) {
			if (screenBmp != null && !screenBmp.isRecycled()) {
				screenBmp.recycle();
				screenBmp = null;
			}
			PLog.logVerbose(tag, "recycledScreenBmp()");
		}
    }
	@Override
	public boolean onStart()
	{
		return false;
	}
	@Override
	public boolean onStop()
	{
		return false;
	}
    @Override
	public boolean onDestroy()
	{
		return false;
	}
	@Override
	public void onRestore()
	{
	}
	
	@Override
	public boolean onPause()
	{
		return false;
	}
	@Override
	public boolean onResume()
	{
		// Resumes the image loader and hides the keyboard 50 ms later, after the returning window
		// has its token.
		imageLoader.resume();
		PLog.logVerbose(tag, "  跳转返回     onResume ---  ");
		handler.postDelayed(new Runnable(){
			public void run()
			{
				Utils.hideKeyboard(context,getApplicationWindowToken());
			}
		}, 50);
		
		
		//如果已经绑定此回调  说明在分享时还没有回调,这里得到结果
		if (SendWXAPI.containsListener(wxCallListener))
		{
			SendWXAPI.removeListener(wxCallListener);
			wxCallListener = null;
			onShareFail();
		}
		
		return false;
	}
	@Override
	public void onClose()
	{
	}
	/**
	 * Channel code chosen by share(): -1 when the lock value is unmatched, 1 for "appComment",
	 * otherwise the code from the mapping there.
	 */
	private int shareType;//分享渠道
	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event){
		return false;
	}
	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event){
		return false;
	}
	/**
	 * Codes 1 and 3 have no result callback, so any return while the share is unfinished counts as
	 * success. The result is then passed on to the Sina and QQ handlers whenever they exist,
	 * whatever the request code. Returns false in all cases.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		PLog.logVerbose(tag, "  跳转返回      onActivityResult ---  ");
		if(!shareFinished && (shareType == 1 || shareType==3)){
			onShareSuccess();
		}
		if (sinaBlog!=null)
		{
			PLog.logVerbose("sina_", " mShareManager.getWeiBoBlog() != null");
			PLog.logVerbose("sina_", "   跳转返回     requestCode   ---  "+requestCode);
			PLog.logVerbose("sina_", "   跳转返回     resultCode   ---  "+resultCode);
			sinaBlog.onActivityResult(requestCode, resultCode, data,-1);
		}
		
		if(shareManager.getQzoneBlog() != null){
			shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
		}	
		return false;
	}

	/**
	 * Lets enterFirstView run as a posted task; it must run after layout, because the slide
	 * distance uses the panel's measured height and top.
	 */
	static class EnterFirstViewTask implements Runnable
	{
		UnlockSharePage page;

		@Override
		public void run()
		{
			page.enterFirstView();
		}
	}

	/**
	 * Resolves the preview image, downloading a remote one first, and decodes it into a bitmap. It
	 * then posts to handler to stop the loading spinner and show the thumbnail, since views are
	 * touched there.
	 */
	static class LoadThumbnailTask implements Runnable
	{
		UnlockSharePage page;

		@Override
		public void run()
		{
			// A remote preview is downloaded next to the style JSON and renamed to its last path
			// segment with ".img" in place of the extension, so "…/a/pic.jpg" becomes "pic.img". The
			// segment may lack a dot, in which case ".img" is appended to the whole segment.
			boolean isRemote = page.lastPreviewDic.getPreviewImage().startsWith("http");
			if (isRemote)
			{
				String segment = page.lastPreviewDic.getPreviewImage().
						substring(page.lastPreviewDic.getPreviewImage().lastIndexOf(File.separator) + 1);
				int dot = segment.lastIndexOf(".");
				String filename = (dot >= 0 ? segment.substring(0, dot) : segment) + ".img";
				PLog.logVerbose(page.tag, "网络下载改url为路径  previewImage  --> " + page.templatePreview.getStyleJsonPath() + filename);
				DownloadUtils.downloadFileToDir(page.lastPreviewDic.getPreviewImage(), page.templatePreview.getStyleJsonPath() + filename);
				// The stored path is replaced with the local file and saved through updatePreview,
				// so later loads skip the download because the path no longer starts with "http".
				page.lastPreviewDic.setPreviewImage(page.templatePreview.getStyleJsonPath() + filename);
				TemplatePreviewUtils.updatePreview(page.templatePreview);
			}
			final Bitmap thumbnail = BitmapFactoryUtils.decodeBitmap(page.context, page.lastPreviewDic.getPreviewImage(),
					1, Bitmap.Config.ARGB_8888, true);
			page.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					page.loadingView.clearAnimation();
					page.loadingView.setVisibility(View.GONE);
					// The spinner is cleared even when there is no thumbnail view to fill.
					if (page.thumbnailView != null)
					{
						page.thumbnailView.setImageBitmap(thumbnail);
					}
				}
			});
		}
	}
}
