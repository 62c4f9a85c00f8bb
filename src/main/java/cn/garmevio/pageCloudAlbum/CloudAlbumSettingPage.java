/*
 * Shows the cloud album settings screen: a storage bar with used and total space fetched from the
 * server, the user's avatar and nickname, and a switch for Wi-Fi-only transfers. The user id and
 * token are read from Configure once in the constructor, then passed to AlbumRequest and to the
 * shared TransportImgs instance. Turning the switch off opens a dialog whose two buttons set
 * wifiOnly, save the config, hide the tip layout, and on confirm reload the queued images. The
 * first back press plays a slide-out animation, which then calls onBackPressed again; that second
 * call reaches onBack with firstBack false.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum.CloudAlbumConfig;
import cn.garmevio.cloudAlbum.CloudAlbumSettingLayout;
import cn.garmevio.cloudAlbum.LayoutAnimtion;
import cn.garmevio.cloudAlbum.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.storage2.entity.VolumeInfo;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CloudAlbumSettingPage extends CloudAlbumSettingLayout implements IPage {
	/**
	 * Makes the exit animation run only once; once it is false, onBack returns false.
	 */
	private boolean firstBack = true;
	TransportImgs transportImgs;
	RelativeLayout tipLayout;

	public CloudAlbumSettingPage(Context context) {
		super(context);
		// Captured once here; every later request on this page reuses these values.
		userId = Configure.getUserId();
		token = Configure.getAccessToken();
		LayoutAnimtion.slideIn(getContext(), this);
	}

	@Override
	protected void onItemClick() {
		TongJi.trackEvent("传输列表/传输列表");
		MainActivity.instance.openPage(pageBackground, true);
	}

	private RoundedImageView avatarView;
	/**
	 * Builds the cellular-data dialog. tvNo is the message text, not a button; tip is the cancel
	 * control.
	 */
	final void showCellularWarning() {
		final Dialog dialog = new Dialog(context, CloudAlbumConfig.dialogTheme);
		dialog.setContentView(CloudAlbumConfig.dialogLayout);
		TextView tip = (TextView) dialog.findViewById(CloudAlbumConfig.dialogCancelId);
		RelativeLayout optionLayout = (RelativeLayout) dialog.findViewById(CloudAlbumConfig.dialogOptionLayoutId);
		optionLayout.setVisibility(View.GONE);

		TextView tvYes = (TextView) dialog.findViewById(CloudAlbumConfig.dialogConfirmId);
		TextView tvNo = (TextView) dialog.findViewById(CloudAlbumConfig.dialogMessageId);
		tvNo.setText("当前为蜂窝数据,\n继续上传将会消耗手机流量," + "\n是否继续");
		Window window = dialog.getWindow();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams p =  window.getAttributes();
		// Setting dimAmount to 0 keeps the screen behind the dialog undimmed.
		p.dimAmount=0;
		// Integer math gives 70% of the display width, e.g. 1080 * 70 / 100 = 756 px.
		p.width=(int) (m.getDefaultDisplay().getWidth() * 70/100);
		window.setAttributes (p);
		// Not cancelable, so the user must press one of the two buttons, and both of them write
		// wifiOnly.
		dialog.setCancelable(false);
		dialog.show();

		tip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TongJi.trackEvent("传输列表/取消（蜂窝网络上传）");
				dialog.dismiss();
				// The switch is off when this dialog opens, so setChecked(true) changes its state
				// and runs the switch listener again, which also saves the config and reloads.
				switchToggle.setChecked(true);
				Configure.configInfo.wifiOnly = true;
				Configure.saveConfig(context);
				tipLayout.setVisibility(View.GONE);
			}
		});
		tvYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TongJi.trackEvent("传输列表/确认（蜂窝网络上传）");
				dialog.dismiss();
				// The switch is already off here, so this causes no state change and the listener
				// does not run; the reload below is done directly.
				switchToggle.setChecked(false);
				Configure.configInfo.wifiOnly = false;
				Configure.saveConfig(context);
				tipLayout.setVisibility(View.GONE);
				transportImgs = TransportImgs.getInstance();
				transportImgs.setAuth(userId, token);
				transportImgs.loadWaitingWifiImgs2(context, userId, token);
			}
		});
	}

	@Override
	protected void onBackClick() {
		MainActivity.instance.onBackPressed();
	}

	@Override
	public void onInitContent() {
		// The loading dialog stays up until one of the callback's four branches dismisses it.
		createProgressDialog("正在加载...").show();
		tipLayout = (RelativeLayout) mRootLayout.findViewById(R.id.tipsLayout);
		// Sizes are requested in MB. A Handler bound to the calling thread is passed with the
		// callback.
		AlbumRequest.getVolumeInfo(userId,token, "MB",new Handler(), new RequestCallback<VolumeInfo>() {
			@Override
			public void onResponse(VolumeInfo info) {
				if(info != null) {
					if(info.mCode == 0) {
						int progress = Integer.valueOf(info.usedSize);
						int max = Integer.valueOf(info.totalSize);
						// When more than 512 MB is used, both figures are shown in GB and the bar
						// keeps MB values. Total is rounded by DecimalFormat, so 10240 MB shows
						// "10.0GB". Used is first cut down to one decimal, because rounding mode 1
						// is ROUND_DOWN, so 1600 MB shows "1.5GB". The "0.0" pattern keeps the
						// leading zero for a value under 1 GB.
						if(progress > 512){
							DecimalFormat df = new DecimalFormat("0.0");
							String bText = df.format(max/1024f);
							String sText = df.format(new BigDecimal(progress/1024f).setScale(1,1));
							// The bar always uses the raw MB values; only the text changes to GB.
							progressBar.setMax(max);
							progressBar.setProgress(progress);
							secondText.setText(bText + "GB");
							firstText.setText(sText + "GB");
						}else{
							progressBar.setMax(max);
							progressBar.setProgress(progress);
							// At 512 MB or less, the server's values are shown as they are, with
							// an MB suffix.
							secondText.setText(String.valueOf(info.totalSize) + "MB");
							firstText.setText(String.valueOf(info.usedSize) + "MB");
						}
						progressDialog.dismiss();
					}
					else if(info.mCode == 205){
						ToastUtils.showToast(context,"删除失败");
						resetCloudService();
						progressDialog.dismiss();
					}else{
						Toast.makeText(getContext(), "数据解析失败,请返回上一页重新进入", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
				}else {
					Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			}
		});

		avatarView = (RoundedImageView)findViewById(CloudAlbumConfig.userAvatarId);
		avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		avatarView.setOval(true);
		avatarView.setBorderWidth(3f);
		avatarView.setBorderColor(Color.argb(153,255,255,255));
		// The default avatar is set at once, so there is an image before the loader finishes.
		avatarView.setImageResource(R.drawable.icon_avatar_default);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The default avatar is used while loading, on failure and for an empty URL. RGB_565 uses
		// 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(getContext().getResources().getDrawable(R.drawable.icon_avatar_default))
				.showImageOnFail(getContext().getResources().getDrawable(R.drawable.icon_avatar_default))
				.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.icon_avatar_default))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(Configure.getAvatarUrl(),avatarView,options);
		thirdText.setText(Configure.getNickname());

		// The listener is registered before the initial setChecked below, so that call also runs
		// it whenever it changes the switch's state.
		switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TongJi.trackEvent("WIFI传输开关/WIFI传输");
				// Checking the switch sets the value and saves the config.
				if(isChecked) {
					Configure.configInfo.wifiOnly = true;
					Configure.saveConfig(context);
				}else {
					// The dialog does not block, so the config is saved and the tip shown before
					// the user answers.
					showCellularWarning();
					Configure.saveConfig(context);
					tipLayout.setVisibility(View.VISIBLE);
				}
				// This runs for both states, including while the cellular dialog is still open.
				transportImgs = TransportImgs.getInstance();
				transportImgs.setAuth(userId, token);
				transportImgs.loadWaitingWifiImgs2(context, userId, token);
			}
		});

		// Syncs the switch with the saved setting. Through the listener this can trigger a save
		// and a reload.
		if(Configure.configInfo.wifiOnly)
			switchToggle.setChecked(true);
		else
			switchToggle.setChecked(false);
	}

	private void startExitAnimation(){
		// Slides the page from x = 0 to the screen width over 256 ms. setFillAfter keeps it
		// off-screen until the page is removed.
		TranslateAnimation t = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, Utils.screenWidth,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		t.setDuration(256);
		t.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Goes back through the activity, which calls onBack again with firstBack now
				// false.
				MainActivity.instance.onBackPressed();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		t.setFillAfter(true);
		startAnimation(t);
	}

	/**
	 * This hook and the lifecycle hooks below do nothing and return false.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onBack() {
		// First call: starts the animation and returns true. Any later call returns false.
		if(firstBack) {
			firstBack = false;
			startExitAnimation();
			return true;
		}
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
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
	public boolean onResume() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onRestart() {
		return false;
	}
	/**
	 * Protected and delegating, so a subclass can change what a 205 response resets.
	 */
	protected void resetCloudService(){
		ServiceUtils.resetService();
	}
}
