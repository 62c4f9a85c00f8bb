/*
 * Builds the full-screen image picker. It has a top bar with photo and album tabs, a container
 * that hosts one child page at a time (an image grid or a folder list), a bottom area holding
 * either the chosen-image strip or an upload counter, a hidden full-screen pager for large
 * previews, and a dimming mask for dialogs. Tab clicks, folder clicks and back presses all go
 * through switchPage, which closes the current child page, records its id in a small back stack
 * and creates a fresh one. Listeners attached to the image page feed selections into the strip,
 * the upload list or the preview pager. The static sFunction and sMode choose the behaviour and
 * are shared by every instance, so setFunction and setMode belong after construction and before
 * the user picks. Lifecycle calls are forwarded to the current child page, while onClose and
 * onDestroy release bitmaps and image caches.
 */
package cn.garmevio.pagePhotoPicker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.VolumeInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.ImageUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 图片选择主页面
 */
public class PhotoPickerPage extends RelativeLayout implements IPage
{
	private String mTag = "PhotoPickerPage";

	private Context mContext;
	private TextView mTitleTip;

	/**
	 * Full-size overlay added last in initViews so it covers every other child; it is shown while
	 * volume info loads and while the out-of-space dialog is up.
	 */
	private RelativeLayout mDialogMask;

	private RelativeLayout mContentLayer;//主要内容布局
	private RelativeLayout mViewerLayer;//查看大图层
	private ViewPager mViewPager;//查看大图viewpage
	/**
	 * Index into mBrowseList of the image the pager shows; onBrowse sets it before the pager opens
	 * and every swipe updates it.
	 */
	private int mCurSelIndex;//查看大图时 当前选中的图片
	/**
	 * Holds the list handed to onBrowse as is; the pager adapter reads it through setData.
	 */
	private List<ImageStore.ImageInfo> mBrowseList; //包含要查看图片的 list
	private MyViewPagerAdapter mPagerAdapter;
	/**
	 * Created only by setFunction(0) and null in normal choosing, which is why the selection code
	 * checks it; entries keep the order in which they were selected.
	 */
	private List<ImageStore.ImageInfo> mUploadList;//已经选中的图片list 上传模式使用
	/**
	 * Passed to MyDialog together with the entry found under mCloudConfig.themeName; both are read
	 * only when the out-of-space dialog is built.
	 */
	private Map<String, Integer> mCloudMap;
	private CloudAlbumConfig1 mCloudConfig;

	private ImageButton mBackBtn;
	private TextView mPhotoTab;
	private TextView mAlbumTab;
	private LinearLayout mTabLayout;
	private LinearLayout mIndicatorLayout;
	private ImageViewX mPhotoIndicator;
	private ImageViewX mAlbumIndicator;

	/**
	 * Id of the page most recently passed to switchPage.
	 */
	private int mPageType;
	/**
	 * The one child page inside mPageContainer, which receives forwarded lifecycle and back calls;
	 * null before the first switch and after onClose.
	 */
	private IPage mCurPage;
	private RelativeLayout mPageContainer;

	private RelativeLayout mBottomLayer;
	private ImageList mImageList;
	private CountUploadLayout mCountUploadLayout;

	private TextView mTitleText;//选中相册后显示的标题

	/**
	 * Tinted copy made by setBackgroudBg; this view recycles it when it is replaced or in
	 * clearBackground.
	 */
	private Bitmap mBgBitmap;
	//功能
	public static int sFunction = 1;
	/**
	 * Static and not reset by the constructor, so a new page starts in whatever mode the last one
	 * left; initViews reads it to decide whether the strip starts hidden. The code below handles
	 * the values 0, 1, 2 and 4.
	 */
	public static int sMode = 0;

	//选上传图片时的最大数量限制
	private int mMaxNumber;
	/**
	 * Ids used by switchPage and the back stack; being final constants lets them serve as case
	 * labels in switchPage.
	 */
	private final int mFolderPageId = 1;
	private final int mImagePageId = 2;

	/**
	 * Smallest short-side to long-side ratio accepted in modes 0, 1 and 2; a 1000x4000 image gives
	 * 0.25 and is rejected, while 1080x1920 gives 0.5625 and passes.
	 */
	private float mMinRatio = 0.3125f;

	/**
	 * pushPage keeps each id at most once, so with the two ids here the stack never holds more
	 * than two entries.
	 */
	private ArrayList<Integer> mPageStack = new ArrayList<Integer>();
	/**
	 * Passed to the pager adapter on every showBrowser; nothing in this class changes it from
	 * true.
	 */
	private boolean mIsCheckable = true;//查看大图时是否有选中功能

	//选图完成时的回调
	public interface OnChooseImageListener
	{
		/**
		 * In upload mode the tag is empty and beans is null.
		 */
		public void onChoose(String tag, String[] paths, StyleBean beans);
	}

	/**
	 * Used only by the upload button; normal-mode choices are reported by mImageList through the
	 * listener given to setOnChooseListener.
	 */
	private OnChooseImageListener mOnChooseListener = null;

	public void setAlbumConfig(Map<String, Integer> cloudMap, CloudAlbumConfig1 cloudConfig)
	{
		this.mCloudMap = cloudMap;
		this.mCloudConfig = cloudConfig;
	}

	// 0: 上传云相册, 其它: 普通选图
	public void setFunction(int function)
	{
		// Needs mImageList and mCountUploadLayout, which the constructor creates. Passing 0 starts
		// a new empty upload list on each call and swaps the strip for the counter bar.
		sFunction = function;
		if(sFunction == 0)
		{
			mUploadList = new ArrayList<ImageStore.ImageInfo>();
			mImageList.setVisibility(View.GONE);
			mCountUploadLayout.setVisibility(View.VISIBLE);
			mCountUploadLayout.uploadBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// An empty or missing list only shows a toast.
					if(mUploadList != null && mUploadList.size() > 0)
					{
						// When the shared flag asks for a refresh, the flag is cleared first and
						// fresh volume info is fetched; otherwise the values cached in the
						// UserVolume preferences are used, with a fetch as fallback when they
						// can't be read.
						if(CloudAlbumOperationCallback.needRefreshVolume)
						{
							CloudAlbumOperationCallback.needRefreshVolume = false;
							String userId = Configure.getPocoUid();
							String accessToken = Configure.getPocoAccessToken();
							AlbumDataDealt.fetchVolumeInfo(mContext, userId, accessToken, "MB", new Handler(), new AlbumDataCallBack<VolumeInfo>()
							{
								@Override
								public void onSuccess(VolumeInfo info)
								{
									// The server sends both figures as strings in the unit
									// requested above, megabytes, and they are parsed to int here.
									int usedVolume = Integer.valueOf(info.formatUsedVolume);
									int maxVolume = Integer.valueOf(info.formatMaxVolume);
									try
									{
										// Cached so later uploads can skip the request while
										// needRefreshVolume stays false; a failed write is only
										// printed.
										SharedPreferences.Editor editor = mContext.getSharedPreferences("UserVolume", Context.MODE_PRIVATE).edit();
										editor.putString("formatUsedVolume", "" + usedVolume);
										editor.putString("formatMaxVolume", "" + maxVolume);
										editor.commit();
									}
									catch(Exception e1)
									{
										e1.printStackTrace();
									}
									// Collects the paths in selection order and sums the file
									// sizes, which the check below treats as bytes.
									String[] paths = new String[mUploadList.size()];
									long totalSize = 0L;
									for(int i = 0; i < paths.length; i++)
									{
										paths[i] = mUploadList.get(i).path;
										totalSize += mUploadList.get(i).size;
									}
									//剩余空间不足
									if(totalSize > 0L && usedVolume * 1048576L + totalSize > maxVolume * 1048576L)
									{
										// Without the theme config no dialog is shown and nothing
										// is handed on.
										if(mCloudMap != null && mCloudConfig != null)
										{
											mDialogMask.setVisibility(View.VISIBLE);
											final MyDialog dialog = new MyDialog(mContext, mCloudMap.get(mCloudConfig.themeName), mCloudMap, mCloudConfig, new MyDialog.DialogCallBack()
											{
												// Cancel leaves the mask as it is; only confirm or
												// the back key hides it.
												@Override
												public void onCancel()
												{
												}

												@Override
												public void onConfirm(String s)
												{
													mDialogMask.setVisibility(View.GONE);
												}
											});
											dialog.setupDialog(null, "继续", "所剩空间容量不足,无法上传新照片", null, null);
											dialog.show();
											// After hiding the mask and dismissing the dialog,
											// returning false leaves the key unconsumed for the
											// dialog's own handling.
											dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
											{
												@Override
												public boolean onKey(DialogInterface di, int keyCode, KeyEvent event)
												{
													if(keyCode == KeyEvent.KEYCODE_BACK)
													{
														mDialogMask.setVisibility(View.GONE);
														dialog.dismiss();
													}
													return false;
												}
											});
										}
									}
									else
									{
										// Enough space: the paths go to the upload callback with
										// an empty tag and no style bean, and the mask is hidden.
										if(mOnChooseListener != null)
										{
											mOnChooseListener.onChoose("", paths, null);
										}
										mDialogMask.setVisibility(View.GONE);
									}
								}

								@Override
								public void onStart()
								{
									// Mask shown for the duration of the request.
									mDialogMask.setVisibility(View.VISIBLE);
								}

								@Override
								public void onFinish()
								{
									mDialogMask.setVisibility(View.GONE);
								}
							});
						}
						else
						{
							try
							{
								SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserVolume", Context.MODE_PRIVATE);
								// A missing entry defaults to "", which Integer.valueOf can't
								// parse; the resulting NumberFormatException sends control to the
								// catch, which fetches the figures instead.
								int usedVolume = Integer.valueOf(sharedPreferences.getString("formatUsedVolume", ""));
								int maxVolume = Integer.valueOf(sharedPreferences.getString("formatMaxVolume", ""));
								String[] paths = new String[mUploadList.size()];
								long totalSize = 0L;
								for(int i = 0; i < paths.length; i++)
								{
									paths[i] = mUploadList.get(i).path;
									totalSize += mUploadList.get(i).size;
								}
								//剩余空间不足
								if(totalSize > 0L && usedVolume * 1048576L + totalSize > maxVolume * 1048576L)
								{
									// Same space check as the refresh path, done against the
									// cached figures.
									mDialogMask.setVisibility(View.VISIBLE);
									final MyDialog dialog = new MyDialog(mContext, mCloudMap.get(mCloudConfig.themeName), mCloudMap, mCloudConfig, new MyDialog.DialogCallBack()
									{
										@Override
										public void onCancel()
										{
										}

										@Override
										public void onConfirm(String s)
										{
											mDialogMask.setVisibility(View.GONE);
										}
									});
									dialog.setupDialog(null, "继续", "所剩空间容量不足,无法上传新照片", null, null);
									dialog.show();
									dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
									{
										@Override
										public boolean onKey(DialogInterface di, int keyCode, KeyEvent event)
										{
											if(keyCode == KeyEvent.KEYCODE_BACK)
											{
												mDialogMask.setVisibility(View.GONE);
												dialog.dismiss();
											}
											return false;
										}
									});
								}
								else
								{
									if(mOnChooseListener != null)
									{
										mOnChooseListener.onChoose("", paths, null);
									}
									mDialogMask.setVisibility(View.GONE);
								}
							}
							catch(Exception ex)
							{
								//本地没有可用的容量数据时从服务器获取
								String userId = Configure.getPocoUid();
								String accessToken = Configure.getPocoAccessToken();
								// Reached when the cached figures are missing or unreadable, or
								// when anything else in the try throws. Unlike the refresh path,
								// this fetch doesn't store the result in preferences, so the cache
								// stays empty until the refresh path writes it.
								AlbumDataDealt.fetchVolumeInfo(mContext, userId, accessToken, "MB", new Handler(), new AlbumDataCallBack<VolumeInfo>()
								{
									@Override
									public void onSuccess(VolumeInfo info)
									{
										int usedVolume = Integer.valueOf(info.formatUsedVolume);
										int maxVolume = Integer.valueOf(info.formatMaxVolume);
										String[] paths = new String[mUploadList.size()];
										long totalSize = 0L;
										for(int i = 0; i < paths.length; i++)
										{
											paths[i] = mUploadList.get(i).path;
											totalSize += mUploadList.get(i).size;
										}
										// Same byte comparison as above, with the figures just
										// fetched.
										if(totalSize > 0L && usedVolume * 1048576L + totalSize > maxVolume * 1048576L)
										{
											mDialogMask.setVisibility(View.VISIBLE);
											final MyDialog dialog = new MyDialog(mContext, mCloudMap.get(mCloudConfig.themeName), mCloudMap, mCloudConfig, new MyDialog.DialogCallBack()
											{
												@Override
												public void onCancel()
												{
												}

												@Override
												public void onConfirm(String s)
												{
													mDialogMask.setVisibility(View.GONE);
												}
											});
											dialog.setupDialog(null, "继续", "所剩空间容量不足,无法上传新照片", null, null);
											dialog.show();
											dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
											{
												@Override
												public boolean onKey(DialogInterface di, int keyCode, KeyEvent event)
												{
													if(keyCode == KeyEvent.KEYCODE_BACK)
													{
														mDialogMask.setVisibility(View.GONE);
														dialog.dismiss();
													}
													return false;
												}
											});
										}
										else
										{
											if(mOnChooseListener != null)
											{
												mOnChooseListener.onChoose("", paths, null);
											}
											mDialogMask.setVisibility(View.GONE);
										}
									}

									@Override
									public void onStart()
									{
										mDialogMask.setVisibility(View.VISIBLE);
									}

									@Override
									public void onFinish()
									{
										mDialogMask.setVisibility(View.GONE);
									}
								});
							}
						}
					}
					else
					{
						ToastUtils.showToast(mContext, "您还未选中图片");
					}
				}
			});
		}
		else
		{
			// Normal choosing: the strip is shown and the counter hidden; the upload button
			// listener is left as it was.
			mImageList.setVisibility(View.VISIBLE);
			mCountUploadLayout.setVisibility(View.GONE);
		}
	}

	//选上传图片
	public void setOnChooseCloudAlbumListener(OnChooseImageListener onChooseListener)
	{
		// Stores the upload-mode callback, which is called only from the button wired by
		// setFunction(0).
		this.mOnChooseListener = onChooseListener;
	}

	public void setOnChooseListener(OnChooseImageListener onChooseListener)
	{
		// Forwarded, so normal-mode choices are reported by mImageList itself.
		if(mImageList != null)
		{
			mImageList.setOnChooseListener(onChooseListener);
		}
	}

	public void setStyleBean(StyleBean styleBean)
	{
		if(mImageList != null)
		{
			mImageList.setStyleBean(styleBean);
		}
	}

	public void setChooseMaxNumber(int maxNumber)
	{
		// Kept here as well because upload mode enforces the limit in this class, not in the
		// strip.
		this.mMaxNumber = maxNumber;
		if(mImageList != null)
		{
			mImageList.setChooseMaxNumber(maxNumber);
		}
	}

	public void setChooseMinNumber(int minNumber)
	{
		if(mImageList != null)
		{
			mImageList.setChooseMinNumber(minNumber);
		}
	}

	public PhotoPickerPage(Context context)
	{
		super(context);
		// Paired with ThirdStatistics.endPage in onClose.
		ThirdStatistics.startPage(getContext(), "选图界面");
		// Each new page starts in normal choosing; sMode is left as it was.
		sFunction = 1;
		initViews(context);
	}

	public void setTitleTip(String text)
	{
		this.mTitleTip.setVisibility(VISIBLE);
		this.mTitleTip.setText(text);
	}

	private void initViews(Context context)
	{
		mContext = context;
		XqBitmapManager.logCache(false);
		String availableMemory = (Utils.getAvailableMemory(mContext)/1024/1024)+" M ";

		// The same colour is the fallback in setBackgroudBg when tinting fails.
		this.setBackgroundColor(0xff99a79a);
		// top bar
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(74));
		RelativeLayoutX topBar = new RelativeLayoutX(context);
		addView(topBar, params);
		BitmapDrawable topBgDraw1 = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
		topBgDraw1.setTileModeX(Shader.TileMode.REPEAT);
		topBar.setBackgroundColor(0xff6a6f6a);
		// Id 6 is what mMainParent's BELOW rule points at.
		topBar.setId(6);
		// top 左侧
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = Utils.getRealPixel(5);
		mBackBtn = new ImageButton(context);
		mBackBtn.setImages(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		topBar.addView(mBackBtn, params);
		mBackBtn.setOnClickListener(mOnClickListener);
		// top 中间
		params = new RelativeLayout.LayoutParams(Utils.getRealPixel(150) * 2, Utils.getRealPixel(74));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		topBar.addView(mTabLayout, params);

		mPhotoTab = new TextView(context);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		mPhotoTab.setText("照片");
		mPhotoTab.setGravity(Gravity.CENTER);
		mPhotoTab.setTextColor(0xffffffff);
		mPhotoTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		mTabLayout.addView(mPhotoTab, params3);
		mPhotoTab.setOnClickListener(mOnClickListener);

		mAlbumTab = new TextView(context);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		mAlbumTab.setText("相册");
		mAlbumTab.setGravity(Gravity.CENTER);
		mAlbumTab.setTextColor(0xffffffff);
		mAlbumTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		mTabLayout.addView(mAlbumTab, params4);
		mAlbumTab.setOnClickListener(mOnClickListener);

		//top中间  标题显示
		params = new LayoutParams(Utils.getRealPixel(250), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTitleText = new TextView(context);
		mTitleText.setGravity(Gravity.CENTER);
		mTitleText.setTextColor(0xffffffff);
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		mTitleText.setSingleLine();
		mTitleText.setEllipsize(TextUtils.TruncateAt.END);
		mTitleText.setText("选择相册");

		topBar.addView(mTitleText, params);
		// Hidden until a folder is opened; it shares the centre of the bar with the tabs, which
		// are hidden at that point.
		mTitleText.setVisibility(GONE);

		mIndicatorLayout = new LinearLayout(context);

		params = new LayoutParams(Utils.getRealPixel(150) * 2, Utils.getRealPixel(2));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topBar.addView(mIndicatorLayout, params);

		mPhotoIndicator = new ImageViewX(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
		mPhotoIndicator.setImageDrawable(new ColorDrawable(0xffffffff));
		mPhotoIndicator.setPadding(Utils.dpToPx(25f), 0, Utils.dpToPx(25f), 0);
		mIndicatorLayout.addView(mPhotoIndicator, params1);

		mAlbumIndicator = new ImageViewX(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
		mAlbumIndicator.setImageDrawable(new ColorDrawable(0xffffffff));
		mAlbumIndicator.setPadding(Utils.dpToPx(25f), 0, Utils.dpToPx(25f), 0);
		// The photo tab is marked at start.
		mAlbumIndicator.setVisibility(INVISIBLE);
		mIndicatorLayout.addView(mAlbumIndicator, params2);

		//主体内容显示 

		RelativeLayout mMainParent = new RelativeLayout(mContext);
		// mContentLayer is laid out below this view by referring to this id.
		mMainParent.setId(0x1204);//4612


		LayoutParams params5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params5.addRule(RelativeLayout.BELOW, 6);//topbar
		addView(mMainParent, params5);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(60));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mTitleTip = new TextView(context);
		mTitleTip.setText("将照片添加到 闺蜜二人组");
		mTitleTip.setTextColor(0xffffffff);
		mTitleTip.setBackgroundColor(0x4C000000);
		mTitleTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
		mTitleTip.setGravity(Gravity.CENTER);
		mTitleTip.setVisibility(GONE);
		mTitleTip.setSingleLine();
		mMainParent.addView(mTitleTip, params);

		//将图片列表显示布局 添加到主界面上
		params5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomLayer = new RelativeLayout(context);
		addView(mBottomLayer, params5);
		// Id 7 is what the content layer's ABOVE rule points at.
		mBottomLayer.setId(7);

		LayoutParams params6 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mImageList = new ImageList(context);
		mBottomLayer.addView(mImageList, params6);
		// In mode 0 a pick is reported straight away, so the strip starts hidden.
		if(sMode == 0)
		{
			mImageList.setVisibility(GONE);
		}
		// Counter bar height is 7.65% of the screen height; on a 1920 px screen 146.88 truncates
		// to 146 px.
		params6 = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(ShareData.screenHeight * 0.0765));
		mCountUploadLayout = new CountUploadLayout(context);
		mCountUploadLayout.setVisibility(GONE);
		mCountUploadLayout.setBackgroundColor(0xff6a6f6a);
		mBottomLayer.addView(mCountUploadLayout, params6);

		params5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params5.addRule(RelativeLayout.BELOW, 4612);//top title
		params5.addRule(RelativeLayout.ABOVE, 7);//bottom pick list
		mContentLayer = new RelativeLayout(mContext);
		// Inserted at index 0 so it draws beneath the top bar, the bottom layer and the mask added
		// later.
		addView(mContentLayer, 0, params5);

		params5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPageContainer = new RelativeLayout(context);
		mContentLayer.addView(mPageContainer, params5);

		BitmapDrawable drawable1 = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.pics_thumbs_bg));
		drawable1.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mPageContainer.setBackgroundDrawable(drawable1);

		// Must follow the creation of mContentLayer, which the viewer layer is added to; being
		// added after mPageContainer, the viewer covers the grid when shown.
		initViewPager();
		LayoutParams parames = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialogMask = new RelativeLayout(context);
		mDialogMask.setBackgroundResource(R.drawable.cloudalbum_inner_dialog_bg);
		mDialogMask.setVisibility(GONE);
		// Added last so it sits above every other child.
		addView(mDialogMask, parames);
	}

	//图片查看layer 全屏
	private void initViewPager()
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mViewerLayer = new RelativeLayout(mContext);
		mViewerLayer.setBackgroundColor(0xff000000);
		mViewerLayer.setVisibility(View.GONE);
		mContentLayer.addView(mViewerLayer, lp);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mViewPager = new ViewPager(mContext);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// Only the selection is tracked, so mCurSelIndex follows each swipe.
				mCurSelIndex = position;
				PLog.logVerbose(mTag, "mCurSelIndex0 --"+ mCurSelIndex  );
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		mViewerLayer.addView(mViewPager, lp1);
	}

	private void setBackBtnVisibility(int visibility)
	{
		String model = Build.MODEL;
		PLog.logVerbose(mTag," android.os.Build.MODEL -- "+ Build.MODEL  );
		// Models whose name starts with "m" in either case keep the back button visible even when
		// callers pass GONE.
		if(model.toLowerCase().startsWith("m"))//型号以 m 开头时始终显示返回键
		{
			visibility = VISIBLE;
		}
		this.mBackBtn.setVisibility(visibility);
	}

	private FolderPage.OnItemClickListener mOnFolderClickListener = new FolderPage.OnItemClickListener()
	{

		@Override
		public void onItemClick(ImageStore.FolderInfo folderInfo)
		{
			// A null folder is ignored. Opening a folder hides the tabs and shows its name as the
			// title; onBack later reads the hidden tab layout as the sign to step back through the
			// page stack.
			if(folderInfo != null)
			{
				setBackBtnVisibility(VISIBLE);
				mTabLayout.setVisibility(View.GONE);
				mIndicatorLayout.setVisibility(View.GONE);
				if(folderInfo.name != null)
				{
					mTitleText.setText(folderInfo.name);
				}
				mTitleText.setVisibility(VISIBLE);

				// Replaces the folder page with a new image page and pushes its id.
				showFolderImages(folderInfo.name);
			}
		}
	};

	private ImagePage.OnPreChooseImageListener mOnPreChooseListener = new ImagePage.OnPreChooseImageListener()
	{

		@Override
		public boolean onPreChoose(ImageStore.ImageInfo[] imgsInfo)
		{
			PLog.logVerbose(mTag, "mOnPreChooseImageListener---> onPreChoose mMode -- "+ sMode  );
			if(imgsInfo != null)
			{
				// Mode 4 looks only at the first image: if valid it is added to the strip. The
				// result is true whether or not the image was valid.
				if(sMode == 4)
				{
					if(imgsInfo.length > 0)
					{
						ImageStore.ImageInfo imgInfo = imgsInfo[0];
						if(!ImageUtils.isValidImageFile(imgInfo.path))
						{
							Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
							toast.show();
							toast.setGravity(Gravity.CENTER, 0, 0);
							return true;
						}
						if(mImageList != null)
						{
							mImageList.addImage(imgInfo);
						}
					}
					return true;
				}
				else if(sMode == 2 || sMode == 0 || sMode == 1)
				{
					// Images already selected or without a path are skipped. For the others only
					// the bounds are decoded, so no pixels are allocated.
					for(int i = 0; i < imgsInfo.length; i++)
					{
						ImageStore.ImageInfo imgInfo = imgsInfo[i];
						if(imgInfo.selected || imgInfo.path == null)
						{
							continue;
						}
						else
						{
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imgInfo.path, options);
							// When the dimensions can't be read, the file validity check decides
							// instead.
							if(options.outWidth > 0 && options.outHeight > 0)
							{
								float ratio = options.outWidth * 1.0f / options.outHeight;
								// Turns a landscape ratio into its portrait form so one threshold
								// covers both; 4000x1000 gives 4, then 0.25.
								if(ratio > 1)//转成 竖型
								{
									ratio = 1 / ratio;
								}
								// The first failing image stops the whole batch with a toast.
								if(ratio < mMinRatio)
								{
									Toast toast = Toast.makeText(getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
									toast.show();
									toast.setGravity(Gravity.CENTER, 0, 0);
									return true;
								}
							}
							else
							{
								if(!ImageUtils.isValidImageFile(imgInfo.path))
								{
									Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
									toast.show();
									toast.setGravity(Gravity.CENTER, 0, 0);
									return true;
								}
							}
						}
					}
				}
				// Mode 0 records the click and reports the first image's path to the strip as a
				// one-image pick; modes 1 and 2 fall through to return false once the checks pass.
				if(sMode == 0)
				{
					TongJi.SensorsData.trackClick(R.string.选图页_主页面_选中图片, mContext);
					if(mImageList != null)
					{
						mImageList.notifyChosen(new String[]{imgsInfo[0].path});
					}
					return true;
				}
			}
			// Also the result for null input and for modes not handled above.
			return false;
		}
	};

	// 选择或者取消选择图片时回调的代码
	private ImagePage.OnImageSelectListener mOnImageSelectListener = new ImagePage.OnImageSelectListener()
	{

		@Override
		public boolean onSelected(ImageStore.ImageInfo[] imgsInfo)
		{
			PLog.logVerbose(mTag, "mImageChooseListener---> onSelected");
			if(imgsInfo != null && imgsInfo.length > 0)
			{
				// In normal choosing outside mode 0, the strip mirrors the page's selection, but
				// only while it is visible.
				if(sFunction == 1)
				{
					if(sMode != 0)
					{
						if(mImageList != null)
						{
							if(mImageList.getVisibility() != GONE)
							{
								mImageList.syncSelection(imgsInfo);
							}
						}
					}
				}
				else if(sFunction == 0)
				{//上传云相册
					// Upload mode takes only the first entry. A newly selected image is added
					// unless the limit is reached, in which case false is returned; a deselected
					// one is removed by equals.
					if(mUploadList != null)
					{
						ImageStore.ImageInfo info = imgsInfo[0];
						if(info != null)
						{
							if(info.selected)
							{
								//判断是否超过最大数
								if(mUploadList.size() >= mMaxNumber)
								{
									ToastUtils.showToast(getContext(), "最多只能上传" + mMaxNumber
											+ "张");
									return false;
								}

								mUploadList.add(info);
							}
							else
							{
								mUploadList.remove(info);
							}
							if(mCountUploadLayout != null)
							{
								// Counter text follows the list size after every add or remove.
								mCountUploadLayout.setCountText(mUploadList != null ? mUploadList.size() : 0);
							}
						}
					}
				}
			}
			// Every other case, including empty input, returns true.
			return true;
		}
	};

	//查看大图时 事件处理
	public ImagePage.OnBrowseImageListener mOnBrowseListener = new ImagePage.OnBrowseImageListener()
	{

		@Override
		public void onBrowse(ArrayList<ImageStore.ImageInfo> imgList, ImageStore.ImageInfo info)
		{
			mBrowseList = imgList;
			//确定当前选中图片 index
			for(int i = 0; i < imgList.size(); i++)
			{
				// Matches by equals; when nothing matches, mCurSelIndex keeps the value from the
				// last browse or swipe.
				ImageStore.ImageInfo tmp = imgList.get(i);
				if(tmp.equals(info))
				{
					mCurSelIndex = i;
					break;
				}
			}
			showBrowser();
		}
	};

	private void showBrowser()
	{

		// Old page views are dropped before the adapter gets the new data.
		mViewPager.removeAllViews();
		if(mBrowseList != null && mBrowseList.size() >= 0)
		{
			//新建MyViewPageAdapter
			if(mPagerAdapter == null)
			{
				// One adapter is created and reused across openings; setData replaces its content
				// each time.
				mPagerAdapter = new MyViewPagerAdapter(mContext);
			}

			//更新数据
			mPagerAdapter.setData(mBrowseList, new FrameViewPage.Listener()
			{

				@Override
				public boolean onImageChosen(ImageStore.ImageInfo imageInfo)
				{
					TongJi.SensorsData.trackClick(R.string.选图页_查看大图_放大图_选中, mContext);
					// Applies the same rules as the grid listeners: mode 0 reports the path at
					// once, other normal modes add to the visible strip, and upload mode applies
					// the limit.
					if(sFunction == 1)
					{
						if(sMode == 0)
						{
							if(mImageList != null)
							{
								mImageList.notifyChosen(new String[]{imageInfo.path});
							}
							return true;
						}
						if(mImageList != null)
						{
							if(mImageList.getVisibility() != GONE)
							{
								mImageList.addImage(imageInfo);
							}
						}
					}
					else if(sFunction == 0)
					{//上传云相册
						if(mUploadList != null)
						{
							if(imageInfo.selected)
							{
								//判断是否超过最大数
								if(mUploadList.size() >= mMaxNumber)
								{
									ToastUtils.showToast(getContext(), "最多只能上传" + mMaxNumber
											+ "张");
									return false;
								}

								mUploadList.add(imageInfo);
							}
							else
							{
								mUploadList.remove(imageInfo);
							}
							if(mCountUploadLayout != null)
							{
								mCountUploadLayout.setCountText(mUploadList != null ? mUploadList.size() : 0);
							}
						}
					}
					return true;
				}
			}, mIsCheckable);
			// The adapter is set again on each opening because onBack and onClose set it to null;
			// the pager jumps to mCurSelIndex before the layer is shown.
			mViewPager.setAdapter(mPagerAdapter);
			mPagerAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(mCurSelIndex);
			mViewerLayer.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener mOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Delegates to the Activity, so this view needs an Activity as its context or the cast
			// fails.
			if(v == mBackBtn)
			{
				((Activity)getContext()).onBackPressed();
			}
			else if(v == mAlbumTab)
			{
				//显示文件夹列表；
				mViewerLayer.setVisibility(GONE);
				// Album tab: closes any preview, shows the tabs with the album marker, hides the
				// back button unless the model rule keeps it, and loads the folder list.
				mTabLayout.setVisibility(VISIBLE);
				mIndicatorLayout.setVisibility(VISIBLE);
				mAlbumTab.setTextColor(0xffffffff);
				mPhotoTab.setTextColor(0xffffffff);
				mPhotoIndicator.setVisibility(INVISIBLE);
				mAlbumIndicator.setVisibility(VISIBLE);
				setBackBtnVisibility(GONE);
				mTitleText.setVisibility(GONE);
				showFolderList();
			}
			else if(v == mPhotoTab)
			{
				// Photo tab: same reset with the photo marker, a visible back button, and an image
				// page opened with a null folder.
				mViewerLayer.setVisibility(GONE);
				mTabLayout.setVisibility(VISIBLE);
				mIndicatorLayout.setVisibility(VISIBLE);
				mAlbumTab.setTextColor(0xffffffff);
				mPhotoTab.setTextColor(0xffffffff);
				mPhotoIndicator.setVisibility(VISIBLE);
				mAlbumIndicator.setVisibility(INVISIBLE);
				setBackBtnVisibility(VISIBLE);
				mTitleText.setVisibility(GONE);
				showFolderImages(null);
			}
		}
	};

	public void refreshPage()
	{
		// Creates a new image page with all listeners, then sets its folder to null.
		bindImagePage(null);
		resetImagePage();
	}

	public void rebindPages()
	{
		// Replaces the child page with a new image page and wires the listeners, without calling
		// setFolder.
		bindImagePage(null);
	}

	public void setBackgroudBg(Bitmap bmp)
	{
		// Null or recycled input is ignored; the old drawable is removed before its bitmap is
		// recycled so the view doesn't draw a recycled bitmap.
		if(bmp != null && !bmp.isRecycled())
		{
			if(mBgBitmap != null && !mBgBitmap.isRecycled())
			{
				this.setBackgroundDrawable(null);
				mBgBitmap.recycle();
			}
			// The tinted copy becomes owned by this view; if it is missing or recycled, the plain
			// default colour is used.
			mBgBitmap = Utils.tintBitmap(bmp, 0xff7f9382, 0x807f9382);
			if(mBgBitmap != null && (!mBgBitmap.isRecycled()))
			{
				BitmapDrawable bmpDrawable = new BitmapDrawable(mBgBitmap);
				this.setBackgroundDrawable(bmpDrawable);
			}
			else
			{
				setBackgroundColor(0xff99a79a);
			}
		}
	}

	public void setMode(int mode)
	{
		// The listeners read sMode on each call, so a change takes effect on the next pick.
		sMode = mode;
		if(sMode == 0)
		{
			if(mImageList != null)
			{
				mImageList.setVisibility(View.GONE);
			}
		}
		else
		{
			if(mImageList != null)
			{
				mImageList.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setBusinessVideo(boolean isBusinessVideo)
	{
		this.mImageList.setBusinessVideo(isBusinessVideo);
	}

	public ImageStore.ImageInfo[] getSelImgs()
	{
		if(mImageList != null)
		{
			return mImageList.getSelImgs();
		}
		return null;
	}

	public void setSelImgs(ImageStore.ImageInfo[] imgsInfo)
	{
		// Each image is marked selected, except in mode 4 where it is marked unselected, and then
		// added to the strip.
		if(imgsInfo != null)
		{
			for(int i = 0; i < imgsInfo.length; i++)
			{
				ImageStore.ImageInfo info = imgsInfo[i];
				if(sMode != 4)
				{
					info.selected = true;
				}
				else
				{
					info.selected = false;
				}
				mImageList.addImage(info);
			}
		}
	}

	private void showFolderImages(String folderName)
	{
		ImagePage page = (ImagePage)switchPage(mImagePageId);
		if(page != null)
		{
			page.setOnBrowseImageListener(null);
			page.setFolder(folderName);
			// Normal choosing applies the pre-choose checks; upload mode removes them and relies
			// on the limit in mOnImageSelectListener.
			if(sFunction == 1)
			{
				page.setOnPreChooseImageListener(mOnPreChooseListener);
			}
			else if(sFunction == 0)
			{
				page.setOnPreChooseImageListener(null);
			}
			page.setOnImageSelectListener(mOnImageSelectListener);
			page.setOnBrowseImageListener(mOnBrowseListener);
		}
	}

	private void bindImagePage(String folderName)
	{
		ImagePage page = (ImagePage)switchPage(mImagePageId);
		if(page != null)
		{
			page.setOnBrowseImageListener(null);
			page.setOnImageSelectListener(mOnImageSelectListener);
			if(sFunction == 1)
			{
				page.setOnPreChooseImageListener(mOnPreChooseListener);
			}
			else if(sFunction == 0)
			{
				page.setOnPreChooseImageListener(null);
			}
			page.setOnBrowseImageListener(mOnBrowseListener);
		}
	}

	public void resetImagePage()
	{
		// Does nothing unless the current child page is an image page.
		if(mCurPage instanceof ImagePage)
		{
			ImagePage page = (ImagePage)mCurPage;
			page.setFolder(null);
		}
	}

	private void showFolderList()
	{
		// A new folder page is created, its folders loaded, and the click listener attached.
		FolderPage page = (FolderPage)switchPage(mFolderPageId);
		page.loadFolders();
		page.setOnItemClickListener(mOnFolderClickListener);
	}

	private IPage switchPage(int pageType)
	{
		IPage page = null;
		mPageType = pageType;
		mPageContainer.removeAllViews();
		if(mCurPage != null)
		{
			// The old page is closed before the new one is created, so at most one child page is
			// alive at a time.
			mCurPage.onClose();
			mCurPage = null;
		}
		// The id is pushed before the page is created, whatever the type.
		pushPage(mPageType);
		switch(pageType)
		{
			case mImagePageId:
				page = new ImagePage(getContext());
				break;
			case mFolderPageId:
				page = new FolderPage(getContext());
				break;
		}
		if(page != null)
		{
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPageContainer.addView((View)page, params);
			mCurPage = page;
		}
		// Returns null for an unknown id, with the old page already closed and removed.
		return mCurPage;
	}

	private void pushPage(int pageId)
	{
		// Moves an existing id to the top instead of duplicating it: pushing 2 onto [2,1] gives
		// [1,2].
		for(int i = 0; i < mPageStack.size(); i++)
		{
			if(mPageStack.get(i) == pageId)
			{
				mPageStack.remove(i);
				break;
			}
		}
		mPageStack.add(pageId);
	}

	private int popPage()
	{
		// Trace: photo tab gives [2], album tab [2,1], opening a folder [1,2]; back returns 1 and
		// leaves [1], and the following switchPage(1) pushes 1 again, keeping [1]. With one entry
		// or fewer it returns -1 and changes nothing.
		int backTo = -1;
		if(mPageStack.size() > 1)
		{
			backTo = mPageStack.get(mPageStack.size() - 2);
			mPageStack.remove(mPageStack.size() - 1);
		}
		return backTo;
	}

	@Override
	public boolean onStop()
	{
		// Lifecycle calls go to the current child page and report false when there is none.
		return (mCurPage != null ? mCurPage.onStop() : false);
	}

	@Override
	public boolean onPause()
	{
		return (mCurPage != null ? mCurPage.onPause() : false);
	}

	@Override
	public boolean onResume()
	{
		return (mCurPage != null ? mCurPage.onResume() : false);
	}

	@Override
	public boolean onStart()
	{
		return (mCurPage != null ? mCurPage.onStart() : false);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return (mCurPage != null ? mCurPage.onActivityResult(requestCode, resultCode, data) : false);
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		// Keys aren't handled here; back is handled in onBack.
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onClose()
	{
		ThirdStatistics.endPage(getContext(), "选图界面");
		PLog.logVerbose("recycleBmb", "onClose()");
		if(mCurPage != null)
		{
			PLog.logVerbose("recycleBmb", "mPage != null");
		}

		//回收查看大图 内存占用
		if(mViewerLayer != null && mViewerLayer.getVisibility() == View.VISIBLE)
		{
			// Drops the preview adapter so its page views can be released.
			mViewerLayer.setVisibility(View.GONE);
			if(mViewPager != null)
			{
				mViewPager.setAdapter(null);
				mViewPager.destroyDrawingCache();
			}
			PLog.logVerbose("recycleBmb", "mViewPager.setAdapter(null);");
		}

		// The strip is emptied, then the background bitmap recycled.
		mImageList.clearList();

		clearBackground();

		if(mCurPage != null)
		{
			// Closed before the static caches are cleared, and GC is requested last, after
			// everything has been released.
			mCurPage.onClose();
			mCurPage = null;
		}
		FolderPage.clearCache();
		ImageStore.clearCache(true);
		System.gc();

		String availableMemory = (Utils.getAvailableMemory(mContext)/1024/1024)+" M ";
	}

	public void clearBackground()
	{
		// The drawable is detached before its bitmap is recycled.
		this.setBackgroundDrawable(null);
		if(mBgBitmap != null && !mBgBitmap.isRecycled())
		{
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
	}

	@Override
	public void onRestore()
	{
		PLog.logVerbose(mTag, " onRestore()"  );
		if(mCurPage != null)
			mCurPage.onRestore();
	}

	@Override
	public boolean onDestroy()
	{
		PLog.logVerbose("recycleBmb", "onDestroy()");

		// Clears the shared caches before forwarding destroy to the child page.
		ImageStore.clearCache(true);
		FolderPage.clearCache();
		return (mCurPage != null ? mCurPage.onDestroy() : false);
	}

	@Override
	public boolean onBack()
	{
		TongJi.SensorsData.trackClick(R.string.选图页_主页面_返回, mContext);
		// With a preview open, back only closes it and tells the image page; the static state
		// below isn't touched on this path.
		if(mViewerLayer != null && mViewerLayer.getVisibility() == View.VISIBLE)//查看大图
		{
			mViewerLayer.setVisibility(View.GONE);
			if(mViewPager != null)
			{
				mViewPager.setAdapter(null);
				mViewPager.destroyDrawingCache();
			}

			if(mCurPage != null)
			{
				if(mCurPage instanceof ImagePage)
				{
					ImagePage imagePage = (ImagePage)mCurPage;
					imagePage.onBrowseClosed();
				}
			}
			return true;
		}
		else
		{
			boolean b = false;
			if(mCurPage != null)
			{
				// The child page gets the back first.
				b = mCurPage.onBack();
			}
			else
			{
				b = false;
			}
			if(!b)
			{
				// Hidden tabs mean a folder's images are showing, so the page stack decides where
				// to return.
				if(mTabLayout.getVisibility() == View.GONE)
				{
					int backTo = popPage();
					// Returning to folders restores the tab bar and rebuilds the folder page,
					// using onRestore instead of loadFolders.
					if(backTo == mFolderPageId)
					{
						mTabLayout.setVisibility(View.VISIBLE);
						mIndicatorLayout.setVisibility(View.VISIBLE);
						setBackBtnVisibility(GONE);
						mTitleText.setVisibility(View.GONE);
						FolderPage page = (FolderPage)switchPage(mFolderPageId);
						page.setOnItemClickListener(mOnFolderClickListener);
						page.onRestore();
						b = true;
					}
					else if(backTo == mImagePageId)
					{
						// Returning to images rebuilds the image page and wires the same three
						// listeners as showFolderImages.
						ImagePage page = (ImagePage)switchPage(mImagePageId);
						page.onRestore();
						page.setOnImageSelectListener(mOnImageSelectListener);
						page.setOnPreChooseImageListener(mOnPreChooseListener);
						page.setOnBrowseImageListener(mOnBrowseListener);
						b = true;
					}
				}
			}

			//清空 draftbox 相关的静态变量
			DraftBoxDatas.isFromDraft = false;
			// Every back outside the preview clears the static draft and text-puzzle state, even
			// when the back was handled and the picker stays open.
			DraftBoxDatas.currentDraft = null;

			//文字拼图 清空状态值
			TextTempInfo.memoryTexts.clear();
			TextTempInfo.hotLinks.clear();
			TextTempInfo.fontName = null;
			TextTempInfo.pageIndex = -1;
			TextTempInfo.templateIndex = -1;
			TextTempInfo.categoryIndex = -1;
			TextTempInfo.title = null;
			TextTempInfo.isEdited = false;
			TextTempInfo.isEnabled = true;

			// True when the child page or the stack step handled the back, false otherwise.
			return b;
		}
	}
}
