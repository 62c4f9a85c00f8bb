/*
 * Builds a full-screen page where the user chooses what a QR code should hold: a personal account
 * (a saved QR image picked from the gallery and decoded), a public account (its QR image
 * downloaded by name) or a typed link. The three option items share checkedListener, which calls
 * setQRType to swap between the instructions with a sample pager and the text input, and to change
 * the bottom button's image. clickListener then branches on qrType: type 0 opens PhotoPickerPage,
 * whose listener decodes the image on a worker thread and posts the result to handler; type 1
 * starts an HttpConnect download reported to downloadCallBack; type 2 continues at once. Each path
 * closes this page and shows an EditQRCodeImgPage given copies of sourceBitmap and overlayBitmap
 * plus imgCallBack, because onDestroy recycles both originals.
 */
package cn.garmevio.qrcodepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.http.download.HttpCallBack;
import cn.garmevio.http.download.HttpConnect;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.ui.CheckBoxV1;
import cn.garmevio.ui.CycleViewPager;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.File;

/**
 * 微信二维码主页面
 * */
public class EditQRCodeInfoPage extends RelativeLayout implements IPage
{
	private final String TAG = "EditQRCodeInfoPage";
	private Context context;
	private ImageButton cancelButton;
	/**
	 * Used as the page background and copied for each following page; it is recycled in onDestroy,
	 * so it must never be handed on without copyBitmap.
	 */
	private Bitmap sourceBitmap;

	private ItemView personalItem;
	private ItemView publicItem;
	private ItemView linkItem;
	/**
	 * View ids that let later RelativeLayout BELOW rules place the input area and the tip area
	 * under the options row and the underline under the edit field.
	 */
	private int typeGroupId = 1,inputId = 2;
	private CycleViewPager sampleViewPager;
	private ImageView addButton;
	private LinearLayout tipLayout;
	private RelativeLayout linkInputLayout;
	private EditText inputEdit;
	private ProgressDialog recognizeDialog;
	/**
	 * Set only through setQRContent, passed on as a fresh copy to the next page and recycled in
	 * onDestroy.
	 */
	private Bitmap overlayBitmap;

	/**
	 * Feeds the sample pager three images; each page is a new ImageView added to the container and
	 * removed again when the pager destroys it.
	 */
	private CycleViewPager.CyclePagerAdapter sampleAdapter = new CycleViewPager.CyclePagerAdapter()
	{
		private int[] drawableIds  = new int[]{R.drawable.weixin_person_1,R.drawable.weixin_person_2,R.drawable.weixin_person_3};
		@Override
		public int getCount() {
			return drawableIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView imgView = new ImageView(context);
			imgView.setImageResource(drawableIds[position]);
			container.addView(imgView);
			return imgView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((ImageView)object);
		}
	};

	/**
	 * The whole view tree is built here; the bitmap may be null or already recycled, in which case
	 * the page falls back to a solid background colour.
	 */
	public EditQRCodeInfoPage(Context context,Bitmap bitmap)
	{
		super(context);
		this.context = context;
		this.sourceBitmap = bitmap;
		initViews();
	}

	/**
	 * 初始化页面
	 * */
	private void initViews()
	{
		if(sourceBitmap != null && !sourceBitmap.isRecycled())
			setBackgroundDrawable(new BitmapDrawable(sourceBitmap));
		else
			setBackgroundColor(0xff232a25);
		// clickListener reacts only to cancelButton and addButton, but it hides the keyboard
		// first, so tapping the background just closes the keyboard.
		setOnClickListener(clickListener);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		cancelButton = new ImageButton(context);
		cancelButton.setImages(R.drawable.cancel, R.drawable.cancel_hover);
		cancelButton.setOnClickListener(clickListener);
		addView(cancelButton,lp);
		// A fixed-width centred container stacks the options row, the input area and the tip area;
		// the latter two share the same slot and are shown one at a time.
		lp = new LayoutParams(Utils.getRealPixel(580),LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout layout = new RelativeLayout(context);
		addView(layout,lp);
        //选项
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		LinearLayout typeLayout = new LinearLayout(context);
		typeLayout.setId(typeGroupId);
		layout.addView(typeLayout,lp);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Utils.getRealPixel(180),LayoutParams.WRAP_CONTENT);
		personalItem = new ItemView(context);
		personalItem.label.setText("个人微信号");
		personalItem.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		// The listener tells items apart by comparing compound buttons, not by these ids.
		personalItem.checkBox.setId(1);
		personalItem.checkBox.setImages(R.drawable.qr_weixin_unselected, R.drawable.qr_weixin_selected);
		typeLayout.addView(personalItem,llp);
		// Only the middle item has weight 1, so it absorbs the spare width while the outer two
		// keep their fixed width.
		llp = new LinearLayout.LayoutParams(Utils.getRealPixel(180),LayoutParams.WRAP_CONTENT,1);
		publicItem = new ItemView(context);
		publicItem.label.setText("微信公众号");
		publicItem.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		publicItem.checkBox.setId(2);
		publicItem.checkBox.setImages(R.drawable.qr_weixin_p_unselected, R.drawable.qr_weixin_p_selected);
		typeLayout.addView(publicItem,llp);
		llp = new LinearLayout.LayoutParams(Utils.getRealPixel(180),LayoutParams.WRAP_CONTENT);
		linkItem = new ItemView(context);
		linkItem.label.setText("链接");
		linkItem.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		linkItem.checkBox.setId(3);
		linkItem.checkBox.setImages(R.drawable.qr_link_unselected, R.drawable.qr_link_selected);
		typeLayout.addView(linkItem,llp);
        //链接选项的输入框
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,typeGroupId);
		lp.topMargin = Utils.getRealPixel(25);
		linkInputLayout = new RelativeLayout(context);
		// Hidden at first; setQRType shows it for types 1 and 2 and hides it again for type 0.
		linkInputLayout.setVisibility(GONE);
		layout.addView(linkInputLayout,lp);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		inputEdit = new EditText(context);
		inputEdit.setTextCursorDrawable(R.drawable.color_cursor);
		inputEdit.setId(inputId);
		inputEdit.setHint("请输入微信公众号");
		inputEdit.setTextSize(17);
		inputEdit.setMaxLines(3);
		inputEdit.setMinLines(3);
		inputEdit.setGravity(Gravity.BOTTOM);
		inputEdit.setTextColor(0xffffffff);
		inputEdit.setHintTextColor(0x7fffffff);
		inputEdit.setBackgroundColor(0);
		inputEdit.setPadding(0,Utils.getRealPixel(20),0,Utils.getRealPixel(20));
		// For the link type, gaining focus on an empty field fills in urlPrefix and puts the
		// cursor at the end, so what the user types follows the scheme.
		inputEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v,boolean hasFocus)
			{
				if(hasFocus && qrType == 2)//链接
				{
					String content = inputEdit.getText().toString();
					if(content == null || content.isEmpty())content = urlPrefix;
					inputEdit.setText(content);
					inputEdit.setSelection(content.length());
				}
			}
		});
		linkInputLayout.addView(inputEdit,lp);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.getRealPixel(1));
		lp.addRule(RelativeLayout.BELOW,inputId);
		// One-pixel-high view drawn as the underline beneath the edit field.
		View line = new TextView(context);
		line.setBackgroundResource(R.drawable.qr_edit_line);
		linkInputLayout.addView(line,lp);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,inputId);
		lp.topMargin = Utils.getRealPixel(200);
		// Empty view whose large top margin reserves space under the input.
		View tip = new TextView(context);
		linkInputLayout.addView(tip,lp);
        //提示
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,typeGroupId);
		lp.topMargin = Utils.getRealPixel(100);
		tipLayout = new LinearLayout(context);
		tipLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(tipLayout,lp);
		llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		TextView tipLabel = new TextView(context);
		tipLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		tipLabel.setText("请先保存微信“我的二维码”图片至本地相册");
		tipLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tipLabel.setSingleLine(true);
		tipLabel.setTextColor(0x7fffffff);
		tipLayout.addView(tipLabel,llp);
		llp = new LinearLayout.LayoutParams(Utils.getRealPixel(216),Utils.getRealPixel(338));
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		llp.topMargin = Utils.getRealPixel(40);
		llp.bottomMargin = Utils.getRealPixel(50);
		sampleViewPager = new CycleViewPager(context);
		sampleViewPager.setOverScrollMode(CycleViewPager.OVER_SCROLL_NEVER);
		sampleViewPager.setCycleAdapter(sampleAdapter);
		// The pager starts cycling as soon as the page is built, before it is shown.
		sampleViewPager.startAutoScroll();
		tipLayout.addView(sampleViewPager,llp);
		llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		TextView tipLabel2 = new TextView(context);
		tipLabel2.setGravity(Gravity.CENTER_HORIZONTAL);
		tipLabel2.setText("再从本地相册选择该二维码");
		tipLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tipLabel2.setTextColor(0x7fffffff);
		tipLayout.addView(tipLabel2,llp);
		llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.getRealPixel(100));
		TextView tipLabel3 = new TextView(context);
		// A blank row of fixed height keeps the instructions clear of the bottom button.
		tipLabel3.setText(" ");
		tipLayout.addView(tipLabel3,llp);
        //添加二维码按钮
		lp = new LayoutParams(Utils.getRealPixel(138),Utils.getRealPixel(138));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = Utils.getRealPixel(80);
		addButton = new ImageView(context);
		addButton.setImageResource(R.drawable.add_weixin_person);
		addButton.setOnClickListener(clickListener);
		addView(addButton,lp);
	}

	/**
	 * Shared by all three ItemViews and keeps one option checked: the newly checked item is made
	 * unclickable so it cannot be unchecked by tapping again, and the previously checked item is
	 * unhighlighted, unchecked and made clickable. lastType and lastChecked remember the last
	 * checked option.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
	{
		private int lastType = 0;
		private CompoundButton lastChecked;
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
		{
			Log.i("bbb",lastChecked == null?"null,":"preView:" + buttonView + ", ck:" + isChecked);
			if(lastChecked != null && isChecked)
			{
				// The cast relies on the compound button sitting two levels below its ItemView.
				ItemView view = (ItemView)lastChecked.getParent().getParent();
				if(view != null)
				{
					view.setHighlighted(false);
					// If unchecking the old item calls back into this listener with isChecked
					// false, that call runs the old item's branch while lastType is still the old
					// type, so setQRType receives the current qrType and changes nothing. Example:
					// personal (0) checked, user taps public: the inner call passes 0, then the
					// outer branch sets type 1.
					view.setItemChecked(false);
					view.checkBox.setClickable(true);
				}
			}
			if(personalItem != null && buttonView == personalItem.checkBox.getCompoundButton())
			{
				personalItem.setHighlighted(isChecked);
				personalItem.checkBox.setClickable(!isChecked);
				setQRType(isChecked?0:lastType);
				if(isChecked)
				{
					lastType = 0;
					lastChecked = buttonView;
				}
			}
			else if(publicItem != null && buttonView == publicItem.checkBox.getCompoundButton())
			{
				publicItem.setHighlighted(isChecked);
				publicItem.checkBox.setClickable(!isChecked);
				setQRType(isChecked?1:lastType);
				if(isChecked)
				{
					lastType = 1;
					lastChecked = buttonView;
				}
			}
			else if(linkItem != null && buttonView == linkItem.checkBox.getCompoundButton())
			{
				linkItem.setHighlighted(isChecked);
				linkItem.checkBox.setClickable(!isChecked);
				setQRType(isChecked?2:lastType);
				if(isChecked)
				{
					lastType = 2;
					lastChecked = buttonView;
				}
			}
		}
	};

	private String urlPrefix = "http://";
	/**
	 * Starts at -1, so no option is active and the bottom button does nothing until a type is
	 * chosen, since clickListener only handles 0, 1 and 2.
	 */
	private int qrType = -1;//保存当前的点击的哪一个选项

	/**
	 * 设置选项
	 * */
	public void setQRType(int type)
	{
		// Same-type calls are ignored, which also keeps setItemChecked below from looping back
		// through checkedListener. Types 1 and 2 show the input; type 0 restores the instructions.
		// Each branch checks its own item so a call from code also updates the checkboxes.
		if(qrType != type)
		{
			qrType = type;
			if(inputEdit != null)
			{
				inputEdit.setEnabled(true);
				tipLayout.setVisibility(GONE);
				linkInputLayout.setVisibility(VISIBLE);
				addButton.setImageResource(R.drawable.qr_nextstep);
				if(type == 1){//微信公众号
					inputEdit.setText("");
					inputEdit.setSelection(0);
					inputEdit.setHint("请输入微信公众号");
					publicItem.setItemChecked(true);
				}else if(type == 2) {
					inputEdit.setHint("请输入链接");
					// If the field already has focus its focus listener will not fire again, so
					// the prefix is inserted here instead.
					if(inputEdit.isFocused())
					{
						inputEdit.setText(urlPrefix);
						inputEdit.setSelection(urlPrefix.length());
					}else {inputEdit.setText("");}
					linkItem.setItemChecked(true);
				}else if(type == 0){//个人微信号
					hideKeyboard();
					linkInputLayout.setVisibility(GONE);
					tipLayout.setVisibility(VISIBLE);
					addButton.setImageResource(R.drawable.add_weixin_person);
					personalItem.setItemChecked(true);
				}
			}
		}
	}

	/**
	 * 设置选项
	 * @param content 输入框显示内容，bitmap 传给下一页的图片
	 * */
	public void setQRContent(int type,String content,Bitmap bitmap)
	{
		// Text set here replaces whatever setQRType put in the field, e.g. type 2 shows content
		// rather than the bare prefix; a null content clears it.
		setQRType(type);
		if(content == null)content = "";
		inputEdit.setText(content);
		this.overlayBitmap = bitmap;
	}

	/**
	 * A vertical column of a 96-pixel CheckBoxV1 over a label, wired to the shared
	 * checkedListener.
	 */
	class ItemView extends LinearLayout
	{
		private Context context;
		public CheckBoxV1 checkBox;
		public TextView label;
		public ItemView(Context context)
		{
			super(context);
			this.context = context;
			initViews();
		}

		private void initViews()
		{
			this.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			checkBox = new CheckBoxV1(context);
			addView(checkBox,lp);
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = Utils.getRealPixel(22);
			label = new TextView(context);
			label.setTextSize(16);
			label.setTextColor(0x7fffffff);
			addView(label,lp);
			checkBox.setOnCheckedChangeListener(checkedListener);
		}

		/**
		 * 设置文本颜色
		 * */
		public void setHighlighted(boolean isHighlighted)
		{
			// Opaque white marks the selected option; the others use half-transparent white.
			if(isHighlighted)label.setTextColor(0xffffffff);
			else label.setTextColor(0x7fffffff);
		}

		public void setItemChecked(boolean checked)
		{
			checkBox.setChecked(checked);
		}
	}

	/**
	 * 按按钮图片原始尺寸绘制的复选框
	 * */
	class MyCheckBox extends CheckBox
	{
		private Drawable background;
		protected MyCheckBox()
		{
			super(null);
		}

		public void setButtonDrawable(Drawable drawable)
		{
			// Keeps the last non-null drawable so onDraw can paint it at its own size.
			if(drawable != null)background = drawable;
			super.setButtonDrawable(drawable);
		}

		protected void onDraw(Canvas canvas)
		{
			if(background != null)
			{
				final Drawable buttonDrawable = background;
				if(buttonDrawable != null)
				{
					// Places the drawable by vertical gravity: a 100-high view with a 60-high
					// drawable gives top 40 for BOTTOM, 20 for CENTER_VERTICAL and 0 otherwise;
					// below API 14 it is stretched over the whole view.
					final int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
					final int drawableHeight = buttonDrawable.getIntrinsicHeight();
					int top = 0;
					switch(gravity)
					{
						case Gravity.BOTTOM:
							top = getHeight() - drawableHeight;
							break;
						case Gravity.CENTER_VERTICAL:
							top = (getHeight() - drawableHeight) / 2;
							break;
						case Gravity.TOP:
						default:
							top = 0;
							break;
					}
					if(Build.VERSION.SDK_INT < 14)buttonDrawable.setBounds(0,0,getWidth(),getHeight());
					else buttonDrawable.setBounds(0,top,buttonDrawable.getIntrinsicWidth(),top + drawableHeight);
					buttonDrawable.draw(canvas);
				}
			}
			else super.onDraw(canvas);
		}
	}

	/**
	 * The validated input kept at click time so downloadCallBack can pass it on when the download
	 * finishes.
	 */
	private String pendingContent;

	/**
	 * The typed account name is appended to this prefix to form the download URL.
	 */
	private String weixinUrlPrefix = "http://open.weixin.qq.com/qr/code?username=";
	/**下载的路径**/
	private String savePathPrefix = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/weixinqr_";

	/**
	 * Filters repeated taps through NoDoubleClickListener.
	 */
	private OnClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onValidClick(View v)
		{
			hideKeyboard();
			if(v == cancelButton)
			{
				MainActivity.activity.onBackPressed();
			}
			else if(v == addButton)
			{
				if(qrType == 1 || qrType == 2)
				{
					String content = inputEdit.getText().toString();
					if(content != null && !content.trim().equals(""))
					{
						if(qrType == 2)
						{
							if(!content.startsWith(urlPrefix) && !content.startsWith("https://"))
								content = urlPrefix + content;
							else if(content.equals(urlPrefix))
							{
								Toast.makeText(context, "链接不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						pendingContent = content;
						if(qrType == 2)
						{
							// A link needs no network, so the next page is opened at once; this
							// page is closed first with onBackPressed and the new one then shown.
							EditQRCodeImgPage codeImgPage = new EditQRCodeImgPage((Activity)context,copyBitmap(sourceBitmap));
							codeImgPage.setQRContent(qrType,content,null,overlayBitmap == null?overlayBitmap:overlayBitmap.copy(Bitmap.Config.ARGB_8888, true));
							codeImgPage.setQRCodeImgCallBack(imgCallBack);
							MainActivity.activity.onBackPressed();
							MainActivity.activity.showPopPage(codeImgPage);
						}
						else
						{
							String url = weixinUrlPrefix + content;
							// A non-null httpConnect means a download is running, so repeated
							// clicks start nothing; the callback and onClose clear it. Account
							// "abc" is saved as savePathPrefix + "abc.img".
							if(httpConnect == null)
							{
								httpConnect = new HttpConnect();
								httpConnect.download(url,savePathPrefix + content + ".img",downloadCallBack);
							}
						}
					}
					else Toast.makeText(context,(qrType == 1?"微信公众号":"链接") + "不能为空",Toast.LENGTH_SHORT).show();
				}
				else if(qrType == 0)//个人微信号
				{
					// Clears the image store cache and forces a refresh so a freshly saved QR
					// image appears in the picker.
					ImageStore.setNeedRefresh(true);
					ImageStore.clearCache();
					PhotoPickerPage page = new PhotoPickerPage(context);
					page.setOnChooseListener(photoPickListener);
					page.setMode(0);
					page.refreshPage();
					MainActivity.activity.showPopPage(page);
				}
			}
		}
	};

	/**
	 * Created with no looper argument, so it runs on the thread that builds the page. Message 1
	 * shows the recognising dialog; message 2 dismisses it and continues only when the decoded
	 * text starts with "http".
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == 1)//开始识别
			{
				if(recognizeDialog != null)
				{
					recognizeDialog = null;
				}
				recognizeDialog = new ProgressDialog(context);
				recognizeDialog.setCanceledOnTouchOutside(false);
				recognizeDialog.setMessage("正在识别二维码...");
				recognizeDialog.show();
			}else if(msg.what == 2)//已识别出来
			{
				if(recognizeDialog != null && recognizeDialog.isShowing())
					recognizeDialog.dismiss();
				// The missing-file text and the unreadable-image text never start with "http", so
				// both end in the toast below.
				String content = msg.obj.toString();
				if(inputEdit != null && content.startsWith("http"))
				{
					inputEdit.setText(content);
					// Disabled so the decoded link cannot be edited; setQRType enables the field
					// again on a type change.
					inputEdit.setEnabled(false);
					EditQRCodeImgPage qrCodeImgPage = new EditQRCodeImgPage(context,copyBitmap(sourceBitmap));
					qrCodeImgPage.setQRContent(qrType,content,null,overlayBitmap == null?overlayBitmap:overlayBitmap.copy(Bitmap.Config.ARGB_8888, true));
					qrCodeImgPage.setQRCodeImgCallBack(imgCallBack);
					MainActivity.activity.onBackPressed();
					MainActivity.activity.showPopPage(qrCodeImgPage);
				}else {
					Toast.makeText(context, "该二维码图片无法识别，请重新选择",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Only the first chosen path is used: the picker is closed, message 1 is posted, and the
	 * worker thread posts message 2 carrying the decoded text.
	 */
	private PhotoPickerPage.OnChooseImageListener photoPickListener = new PhotoPickerPage.OnChooseImageListener()
	{
		@Override
		public void onChoose(String folder,final String[] paths,StyleBean style)
		{
			if(paths != null && paths.length > 0)
			{
				MainActivity.activity.closeCurrentPopPage();
				handler.sendEmptyMessage(1);
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						String text = "图片不存在";
						File file = new File(paths[0]);
						if(file.isFile() && file.exists())
						{
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// Reads only the image size first; a full decode happens when width is
							// at most 1024 and height under 1024, so a larger screenshot keeps the
							// initial missing-file text.
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(file.getAbsolutePath(),opts);
							//只解析尺寸不过大的图片
							if(opts.outWidth <= 1024 && opts.outHeight < 1024)
							{
								Bitmap bitmap = null;
								bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
								if(bitmap != null)
								{
									// The bitmap is recycled right after decoding because only the
									// text is needed.
									text = QRUtils.decodeQrCode(context,bitmap);//解析
									if(bitmap != null && !bitmap.isRecycled())
										bitmap.recycle();
								}
							}
							// A null or blank decode result becomes the unreadable-image message.
							if(text == null || text.trim().isEmpty())text = "该二维码图片无法识别，请重新选择";
						}
						Message msg = new Message();
						msg.what = 2;
						msg.obj = text;
						Log.i("TAG","微信号： " + text);
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
	};

	/**
	 * Both track the single public-account download and are cleared when it ends, fails or the
	 * page closes.
	 */
	private ProgressDialog loadingDialog = null;
	private HttpConnect httpConnect = null;

	/**
	 * onStart replaces any earlier dialog with one the user cannot cancel; onFileDownloaded and
	 * onError dismiss it and release httpConnect so a later click can download again.
	 */
	private HttpCallBack downloadCallBack = new HttpCallBack()
	{
		@Override
		public void onStart()
		{
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			loadingDialog = new ProgressDialog(EditQRCodeInfoPage.this.getContext());
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("获取微信公众号中。。");
			loadingDialog.show();

			super.onStart();
		}

		@Override
		public void onProgress(long count,long contentLength)
		{
			super.onProgress(count,contentLength);
		}

		@Override
		public void onFileDownloaded(File file)
		{
			Toast toast = Toast.makeText(EditQRCodeInfoPage.this.getContext(),"下载微信公众二维码成功" + file.getPath(),250);
			toast.show();
			PLog.logVerbose("QRCODE","文件保存路径" + file.getPath());
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			if(httpConnect != null)
			{
				httpConnect.pause();
				httpConnect.cancel();
				httpConnect = null;
			}
			// Only an existing file leads on; its path goes to the next page together with
			// pendingContent.
			if(file.exists())
			{
				EditQRCodeImgPage codeImgPage = new EditQRCodeImgPage((Activity)context,copyBitmap(sourceBitmap));
				codeImgPage.setQRContent(qrType,pendingContent,file.getPath(),overlayBitmap == null?overlayBitmap:overlayBitmap.copy(Bitmap.Config.ARGB_8888, true));
				codeImgPage.setQRCodeImgCallBack(imgCallBack);
				MainActivity.activity.onBackPressed();
				MainActivity.activity.showPopPage(codeImgPage);
			}
		}

		@Override
		public void onError(Throwable throwable,int i,String s)
		{
			Toast toast = Toast.makeText(EditQRCodeInfoPage.this.getContext(),"下载微信公众二维码失败",250);
			toast.show();
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			if(httpConnect != null)
			{
				httpConnect.pause();
				httpConnect.cancel();
				httpConnect = null;
			}
		}
	};

	/**
	 * Handed to every EditQRCodeImgPage this page opens; cleared in onClose.
	 */
	private EditQRCodeImgPage.QRCodeImgCallBack imgCallBack = null;

	/**
	 * 设置回调
	 * */
	public void setQRCodeImgCallBack(EditQRCodeImgPage.QRCodeImgCallBack callBack)
	{
		this.imgCallBack = callBack;
	}

	private InputMethodManager inputMethodManager;
	/**
	 * The input service is fetched once and reused; the keyboard is hidden for this view's window.
	 */
	private void hideKeyboard()
	{
		if(inputMethodManager == null)
			inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(),0);
	}

	/**
	 * Returns null for a null or recycled bitmap, otherwise a mutable ARGB_8888 copy that the next
	 * page holds apart from this page's own bitmaps.
	 */
	private Bitmap copyBitmap(Bitmap bitmap)
	{
		if(bitmap == null || bitmap.isRecycled())
			return null;
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	private void recycleBitmap(Bitmap bitmap)
	{
		if(bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	@Override
	public boolean onDestroy()
	{
		// Recycles both bitmaps this page holds, relying on every following page having been given
		// copies.
		recycleBitmap(overlayBitmap);
		recycleBitmap(sourceBitmap);
		return false;
	}
	/**
	 * This and the remaining lifecycle hooks do nothing and return false.
	 */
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
	public boolean onStart()
	{
		return false;
	}
	@Override
	public boolean onResume()
	{
		return false;
	}
	@Override
	public boolean onPause()
	{
		return false;
	}
	@Override
	public void onRestore()
	{

	}
	@Override
	public boolean onActivityResult(int requestCode,int resultCode,Intent data)
	{
		return false;
	}
	@Override
	public boolean onPageKeyDown(int keyCode,KeyEvent event)
	{
		return false;
	}
	@Override
	public boolean onPageKeyUp(int keyCode,KeyEvent event)
	{
		return false;
	}
	@Override
	public void onClose()
	{
		// Drops the callback and cancels any running download, so no dialog or next page is opened
		// after the page closes.
		imgCallBack = null;
		if(httpConnect != null)
		{
			httpConnect.pause();
			httpConnect.cancel();
			httpConnect = null;
		}

	}
}
