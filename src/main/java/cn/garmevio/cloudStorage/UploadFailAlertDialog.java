/*
 * A page-style dialog listing failed uploads in a grid, with back and retry buttons. show and hide
 * run fade-and-slide animations on the container, and their listeners, UploadFailAlertDialog$4 and
 * $5, toggle visibility and the animating and hidden flags that decide onBack. Button clicks go to
 * callback, while listener hears the confirm or cancel outcome only after the hide animation ends.
 */
package cn.garmevio.cloudStorage;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.tsv.AsynImgLoader;
import cn.garmevio.ui.ImageButton;

import java.util.ArrayList;

public class UploadFailAlertDialog extends RelativeLayout implements IPage {
	protected TextView countText;
	protected GridView gridView;
	protected UploadFailAlertDialog$GridAdapter adapter;
	RelativeLayout container;
	ImageButton backButton;
	ImageButton retryButton;
	protected ArrayList<UploadInfo>     uploadInfos;      //上传失败的项
	/**
	 * Side length in pixels of the square thumbnails built for the grid.
	 */
	protected int thumbSize;
	String logTag;
	/**
	 * Read at the end of hide to choose onConfirm or onCancel; it is false unless set.
	 */
	boolean confirmed;
	/**
	 * True only while the hide animation runs.
	 */
	boolean animating;
	boolean hidden;
	UploadFailAlertDialog$Listener                 listener;
	protected UploadFailAlertDialog$OnDlgClickCallback2 callback;
	protected AsynImgLoader                  imgLoader;

	protected UploadFailAlertDialog() {
		super(null);
	}

	public void setListener(UploadFailAlertDialog$Listener listener) {
		this.listener = listener;
	}

	public void setOnDlgClickCallback(UploadFailAlertDialog$OnDlgClickCallback2 callback) {
		this.callback = callback;
	}

	final void show() {
		AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
		alpha.setDuration(300);

		// Starts shifted up by top plus height, -500 for top 100 and height 400, so the container
		// begins just above the parent's top edge.
		TranslateAnimation translate = new TranslateAnimation(0, 0, -container.getTop() - container.getHeight(), 0);
		translate.setDuration(300);
		translate.setAnimationListener(new UploadFailAlertDialog$4(this));

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alpha);
		animationSet.addAnimation(translate);
		animationSet.setFillAfter(true);
		container.startAnimation(animationSet);
	}

	private void hide() {
		// 透明度和平移
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
		alpha.setDuration(200);

		// Ends shifted down by top plus height while fading out over 200 ms.
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, container.getTop() + container.getHeight());
		translate.setDuration(200);
		translate.setAnimationListener(new UploadFailAlertDialog$5(this));

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alpha);
		animationSet.addAnimation(translate);
		animationSet.setFillAfter(true);
		container.startAnimation(animationSet);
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
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onRelease() {
	}

	/**
	 * Returning true consumes back: during the hide it is swallowed, otherwise it starts the hide.
	 * After the hide ends it returns false.
	 */
	@Override
	public boolean onBack() {
		boolean ret = false;
		if (!animating) {
			if (!hidden) {
				hide();
				ret = true;
			} else {
				ret = false;
			}
		} else {
			ret = true;
		}

		return ret;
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
	public boolean onStart() {
		return false;
	}

	@Override
	public boolean onRestart() {
		return false;
	}
}
