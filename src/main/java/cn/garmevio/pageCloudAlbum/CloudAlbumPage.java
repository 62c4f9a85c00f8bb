/*
 * Page that lists album folders and shows transfer status. The constructor reads the user id and
 * token from Configure, passes them to the TransportImgs singleton, and registers the status
 * callback. onViewCreated wires the header buttons, status bar and folder grid to their listener
 * classes, then asks TransportImgs to refresh. onClose pauses image loading and unregisters the
 * callback. onRetry builds the rename dialog, whose buttons and text watcher rename folder index
 * 1.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.cloudAlbum.CloudAlbumConfig;
import cn.garmevio.cloudAlbum.CloudAlbumLayout;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;

public class CloudAlbumPage extends CloudAlbumLayout implements IPage
{
	private Context hostContext = null;

	/**
	 * Added in the constructor and removed, then nulled, in onClose; every status update from
	 * TransportImgs reaches the page through it.
	 */
	private TransportImgs$Callback transportCallback = new CloudAlbumPage$1(this);

	/**
	 * CloudAlbumPage$1 cancels this before it reposts it on handler, so that path leaves at most
	 * one delayed hide pending.
	 */
	Runnable hideStatusRunnable = new CloudAlbumPage$2(this);

	/**
	 * Scales the view only vertically, from fromY to toY over time milliseconds, around pivotY of
	 * its own height. Fill-after keeps the end scale, and CloudAlbumPage$3 applies the visibility
	 * at the end. Example: the hide runnable passes 1.0 to 0.0 with pivotY 0, so over 1000 ms the
	 * bar flattens toward its top and is then set to GONE.
	 */
	final void scaleAndSetVisibility(View view, int time, float fromY, float toY, float pivotY, int visibility)
	{
		ScaleAnimation s = new ScaleAnimation(1f, 1f, fromY, toY, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, pivotY);
		s.setDuration(time);
		s.setAnimationListener(new CloudAlbumPage$3(this, view, visibility));
		s.setFillAfter(true);
		view.startAnimation(s);
	}

	public CloudAlbumPage(Context context)
	{
		super(context);
		userId = Configure.getUserId();
		token = Configure.getToken();
		transportImgs = TransportImgs.getInstance();
		transportImgs.setAuth(userId, token);
		transportImgs.addCallback(transportCallback);
	}

	@Override
	protected void onLoginExpired()
	{
		ServiceUtils.handleLoginExpired();
	}

	@Override
	protected void onRetry()
	{
		// The loading layout stays hidden while the dialog is open; the cancel handler shows it
		// again.
		loadingLayout.setVisibility(GONE);
		// This local dialog is a different object from the progressDialog field that
		// CloudAlbumPage$10$1 dismisses on code 205 or a null reply.
		Dialog progressDialog = new Dialog(getContext(), CloudAlbumConfig.dialogTheme);
		progressDialog.setContentView(CloudAlbumConfig.renameDialogLayout);
		TextView cancle= (TextView) progressDialog.findViewById(CloudAlbumConfig.cancelTextId);
		EditText editText = (EditText)progressDialog.findViewById(CloudAlbumConfig.nameEditId);
		ImageButton delete=(ImageButton)progressDialog.findViewById(CloudAlbumConfig.clearButtonId);

		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });//限制输入框字数为8

		//光标定位到名称末尾
		editText.setSelection(editText.getText().length());
		progressDialog.show();
		//设置弹出框的背景暗度和宽度
		Window dialogWindow = progressDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.dimAmount=0.0f;
		// Integer math gives 70 percent of the display width; for example, 1080 px gives
		// 1080*70/100 = 756 px.
		lp.width=windowManager.getDefaultDisplay().getWidth() * 70/100;
		dialogWindow.setAttributes(lp);

		// The back key and outside taps no longer close it; only the cancel button or the rename
		// reply handler dismisses it.
		progressDialog.setCancelable(false);
		//取消
		cancle.setOnClickListener(new CloudAlbumPage$8(this, editText, progressDialog));
		//清空编辑框
		delete.setOnClickListener(new CloudAlbumPage$9(this, editText));
		//完成
		TextView manager= (TextView) progressDialog.findViewById(CloudAlbumConfig.doneTextId);
		// Done is wired only when the trimmed starting text is non-empty and not 我的相片; otherwise a
		// toast appears, and done stays unwired until the watcher installs a handler.
		if(editText.getText().toString().trim().length()>0&&!editText.getText().toString().trim().equals("我的相片"))
		{
			manager.setOnClickListener(new CloudAlbumPage$10(this, editText, progressDialog));
		}
		else
		{
			Toast.makeText(getContext(),"不可重复命名",Toast.LENGTH_LONG).show();
		}

		// The watcher is added last, so the setup above does not trigger it; from then on, each
		// edit picks the done handler again.
		editText.addTextChangedListener(new CloudAlbumPage$11(this, editText, delete, manager, progressDialog));
	}

	@Override
	public boolean onActivityKeyDown(int code, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int code, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		// Null-checked because the loader may be unset; resuming undoes the pause done in onClose.
		if(imageLoader != null){
			imageLoader.resume();
		}
		return false;
	}

	@Override
	public void onClose()
	{
		if(imageLoader != null){
			imageLoader.pause();
			imageLoader.clearMemoryCache();
		}

        if(transportImgs != null && transportCallback != null)
        {
            transportImgs.removeCallback(transportCallback);
        }
        // Nulled so that a second onClose skips the removal; the shown code adds the callback only
        // in the constructor.
        transportCallback = null;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public void onViewCreated()
	{
		backButton.setOnClickListener(clickListener);
		emptyImage.setOnClickListener(clickListener);
		rightButton.setOnClickListener(new CloudAlbumPage$4(this));
		// statusText is assigned only here, so the transport callback and openAlbumWithFlag rely
		// on onViewCreated having run first.
		statusText = (TextView) rootView.findViewById(CloudAlbumConfig.statusTextId);
		statusText.setVisibility(View.GONE);
		statusText.setOnClickListener(new CloudAlbumPage$5(this));

		folderGrid.setOnItemClickListener(new CloudAlbumPage$6(this));
		// Runs last, after the status bar and all listeners exist.
		transportImgs.refreshState();
	}

	/**
	 * Passes true when the bar has no Boolean tag, as before any status arrives. Otherwise it
	 * passes the tag set by CloudAlbumPage$1, which is true for states 256, 512, 1024, 2048, 4096,
	 * 8449 and 8450.
	 */
	protected void openAlbumWithFlag()
	{
		boolean show = true;
		if(statusText.getTag() != null && statusText.getTag() instanceof Boolean)
		{
			show = (Boolean)  statusText.getTag();
		}
		MainActivity.instance.openTransportPage(pageBackground, show);
	}

	/**
	 * One instance serves both the back button and the empty image, and tells them apart by the
	 * clicked view.
	 */
	protected View.OnClickListener clickListener = new CloudAlbumPage$12(this);

	protected TextView statusText;
	TransportImgs transportImgs;
	/**
	 * Refers to the page itself; CloudAlbumPage$6 draws it into a bitmap for the next page's
	 * background.
	 */
	CloudAlbumPage pageView = this;
}
