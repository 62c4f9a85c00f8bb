/*
 * Implements the photo "move" page as an IPage on top of CloudAlbumMoveLayout. The page records a
 * statistics event, takes the owner id and token from Configure, and applies the layout animation
 * when it is created. The move, refresh and cancel callbacks all leave the page through
 * MainActivity.instance.onBackPressed(). The initView hook leaves only once: it slides the page
 * off to the right and then presses back. The remaining IPage hooks return false or do nothing.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.garmevio.cloudAlbum.CloudAlbumMoveLayout;
import cn.garmevio.cloudAlbum.LayoutAnimtion;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.Utils;

public class CloudAlbumMovePage extends CloudAlbumMoveLayout implements IPage {

	/**
	 * The owner credentials are copied into the inherited fields here, before the layout performs
	 * any move request.
	 */
	public CloudAlbumMovePage(Context context) {
		super(context);
		TongJi.recordEvent("照片详情/移动");
		ownerId = Configure.getOwnerId();
		ownerToken = Configure.getOwnerToken();
		LayoutAnimtion.apply(context, this);
	}

	/*
	 * 是否还可以触发返回动画, 触发一次后失效
	 */
	private boolean backAvailable = true;

	@Override
	public boolean initView() {
		boolean result = false;

		// Only the first call starts the exit slide and returns true. Every later call returns
		// false, so a second request cannot start another animation or a second back press.
		if (backAvailable) {
			// 处于可返回状态
			backAvailable = false;
			slideOut();
			result = true;
		}

		return result;
	}

	/**
	 * 退出移动页面时的动画
	 */
	private void slideOut() {
		// The view moves from x offset 0 to Utils.screenWidth. For example, with a width of 1080
		// it shifts 1080 px right and ends fully off screen, over 256 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, Utils.screenWidth, 0.0f, 0.0f);
		translateAnimation.setDuration(256L);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Back is pressed only after the slide finishes, so the page is removed once it is
				// already out of view.
				MainActivity.instance.onBackPressed();
			}
		});
		// Keeps the view at its shifted end position, so it does not jump back on screen before
		// the back press removes it.
		translateAnimation.setFillAfter(true);
		CloudAlbumMovePage.this.startAnimation(translateAnimation);
	}

	@Override
	public boolean hasOverlay() {
		return false;
	}

	@Override
	protected void onRefresh() {
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void onMoveSuccess() {
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void onLoginExpired() {
		// An expired login is handed to ServiceUtils rather than closing the page here.
		ServiceUtils.handleLoginExpired();
	}

	@Override
	protected void onCancel() {
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void initContent() {
		// 不需要初始化
	}

	@Override
	public boolean onActivityResult(int i, int i1, Intent intent) {
		return false;
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public boolean onKeyUp(int i, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public boolean loadFolderList() {
		return false;
	}

	@Override
	public boolean canExit() {
		return false;
	}

	@Override
	public boolean isAnimating() {
		return false;
	}

	@Override
	public boolean shouldIntercept() {
		return false;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}
}
