/*
 * Builds a full-screen share chooser in code: a centred two-row grid of six icons, a label above
 * it, a small image beside the label and a back button below. A host calls setShareData, and
 * optionally setJumpFromPortfolio, to load the title, text, link, image path and mode. Tapping an
 * icon then sends that data to ShareManager with a per-target integer and a built title, or copies
 * the link instead. Share results come back through shareCallback, which shows a toast and
 * detaches itself. onClose deletes any temporary image copied from assets and recycles the tinted
 * background bitmap.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.ClipBoardUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CenterSharePopPage extends RelativeLayout implements IPage {
    /**
     * Horizontal gap unit in px. Neighbouring icons each contribute one, so icons in a row end up
     * 2 × 23dp = 46dp apart.
     */
    private int sideMargin = Utils.dpToPx(23f);
    /**
     * Vertical gap unit. The top row's bottom margin plus the bottom row's top margin give 38dp
     * between the rows.
     */
    private int verticalMargin = Utils.dpToPx(19f);
    private TableLayout shareTable;
    private ImageView friendIcon;
    private ImageView weixinIcon;
    private ImageView sinaIcon;
    private ImageView qzoneIcon;
    private ImageView facebookIcon;
    private ImageView clipboardIcon;
    private TextView shareLabel;
    private ImageView verticalBackImage;
    private ImageView backButton;
    /**
     * Tinted copy made in setShareData. This view owns it and recycles it in onClose.
     */
    private Bitmap backgroundBitmap;
    private String title = "";
    private String content = "";

    /**
     * When true, a successful share also awards points through UserIntegralManager.
     */
    private boolean jumpFromPortfolio;


    private ShareManager shareManager;

    /**
     * Copied from setShareData, where a true value also swaps the label for the lock tip.
     */
    private boolean locked = false;

    /**
     * 0 shares as an image and 1 as a video. Any other value makes the mode-dependent icons do
     * nothing.
     */
    private int mode = 0;

    /**
     * File path sent with every share. An asset path is replaced by a copy on external storage
     * when the copy succeeds.
     */
    private String imagePath = "";
    private String shareUrl = "";

    public CenterSharePopPage(Context context) {
        super(context);
        shareManager = new ShareManager(context);
        initViews();
    }

    public CenterSharePopPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareManager = new ShareManager(context);
		initViews();
    }

    public CenterSharePopPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareManager = new ShareManager(context);
		initViews();
    }

    /**
     * Every constructor calls this after creating shareManager. The click handler later identifies
     * taps by comparing them against the icon fields assigned here.
     */
    public void initViews() {
        setBackgroundResource(R.drawable.app_bg_main);
        // Consuming every touch keeps taps from passing through to the page underneath.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
        shareTable = new TableLayout(getContext());
        // Fixed ids 10 (table) and 11 (label) let the label, the side image and the back button be
        // placed with RelativeLayout rules.
        shareTable.setId(10);
        addView(shareTable, layoutParams);

        TableLayout.LayoutParams tvLp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TableRow row = new TableRow(getContext());
        shareTable.addView(row, tvLp);

        //子view的相对于TableRow的参数
        TableRow.LayoutParams childLp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left icon gets only a right margin and the right icon only a left one, so the outer
        // edges of the grid get no horizontal padding.
        childLp.rightMargin = sideMargin;
        childLp.bottomMargin = verticalMargin;
        friendIcon = new ImageView(getContext());
        friendIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        friendIcon.setImageResource(R.drawable.center_share_freind_icon);
        friendIcon.setOnClickListener(clickListener);
        row.addView(friendIcon, childLp);
        //子view的相对于TableRow的参数
        TableRow.LayoutParams childLp1 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childLp1.leftMargin = sideMargin;
        childLp1.rightMargin = sideMargin;
        childLp1.bottomMargin = verticalMargin;
        weixinIcon = new ImageView(getContext());
        weixinIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        weixinIcon.setImageResource(R.drawable.center_share_weixin_icon);
        weixinIcon.setOnClickListener(clickListener);
        row.addView(weixinIcon, childLp1);

        //子view的相对于TableRow的参数
        TableRow.LayoutParams childLp2 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childLp2.leftMargin = sideMargin;
        childLp2.bottomMargin = verticalMargin;
        sinaIcon = new ImageView(getContext());
        sinaIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        sinaIcon.setImageResource(R.drawable.center_share_sina_icon);
        sinaIcon.setOnClickListener(clickListener);
        row.addView(sinaIcon, childLp2);


        // The second row repeats the same margin pattern but uses top margins instead of bottom
        // ones.
        TableLayout.LayoutParams tvLp1 = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TableRow row1 = new TableRow(getContext());
        shareTable.addView(row1, tvLp1);
        //子view的相对于TableRow的参数
        TableRow.LayoutParams childLp3 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childLp3.rightMargin = sideMargin;
        childLp3.topMargin = verticalMargin;
        qzoneIcon = new ImageView(getContext());
        qzoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        qzoneIcon.setImageResource(R.drawable.center_share_qzon_icon);
        qzoneIcon.setOnClickListener(clickListener);
        row1.addView(qzoneIcon, childLp3);
        //子view的相对于TableRow的参数
        TableRow.LayoutParams childLp4 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childLp4.leftMargin = sideMargin;
        childLp4.rightMargin = sideMargin;
        childLp4.topMargin = verticalMargin;
        facebookIcon = new ImageView(getContext());
        facebookIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        facebookIcon.setImageResource(R.drawable.center_share_facebook_icon);
        facebookIcon.setOnClickListener(clickListener);
        row1.addView(facebookIcon, childLp4);

        //子view的相对于TableRow的参数
        TableRow.LayoutParams childLp5 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childLp5.leftMargin = sideMargin;
        childLp5.topMargin = verticalMargin;
        clipboardIcon = new ImageView(getContext());
        clipboardIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        clipboardIcon.setImageResource(R.drawable.center_share_clipboard_icon);
        clipboardIcon.setOnClickListener(clickListener);
        row1.addView(clipboardIcon, childLp5);


        //"分享到"文字
        LayoutParams labelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the label 72dp above the icon table, centred horizontally.
        labelLayoutParams.addRule(ABOVE, 10);
        labelLayoutParams.addRule(CENTER_HORIZONTAL);
        labelLayoutParams.bottomMargin = Utils.dpToPx(72f);
        shareLabel = new TextView(getContext());
        shareLabel.setId(11);
        shareLabel.setText("分享到");
        shareLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        shareLabel.setTextColor(0xFFFFFFFF);
        addView(shareLabel, labelLayoutParams);

        LayoutParams backRotateParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sits right of the label with its top aligned to the label's top, then pushed down 5dp.
        backRotateParams.addRule(RIGHT_OF, 11);
        backRotateParams.topMargin = Utils.dpToPx(5f);
        backRotateParams.addRule(ALIGN_TOP, 11);
        verticalBackImage = new ImageView(getContext());
        verticalBackImage.setImageResource(R.drawable.center_share_verback);
        addView(verticalBackImage,backRotateParams);

        //返回当前页的按钮
        LayoutParams backLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backLayoutParams.addRule(BELOW, 10);
        backLayoutParams.addRule(CENTER_HORIZONTAL);
        // Places the back button 154dp below the table.
        backLayoutParams.topMargin = Utils.dpToPx(154f);
        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.center_share_back_icon);
        backButton.setOnClickListener(clickListener);
        addView(backButton, backLayoutParams);
    }

    //mode: 0 以图片分享，1 以视频分享
    public void setShareData(Bitmap image, String title, String content, String shareUrl, boolean locked, int mode, String imagePath){
        // A missing or recycled image falls back to a flat colour, so no dead bitmap is ever
        // wrapped in a drawable.
        if (image == null || image.isRecycled()) {
            setBackgroundColor(0xFF7F9382);
        } else {
            // The tinted result is used only if it is non-null and not recycled. Otherwise the
            // previous background stays.
            backgroundBitmap = Utils.tintBitmap(image, 0xFF7F9382, 0x997F9382);
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
            }
        }
        // Null arguments keep the earlier values, which start as empty strings, so a repeat call
        // can update fields selectively.
        if (title != null) {
            this.title = title;
        }
        // When locked, the label shows the lock tip. An unlocked call leaves whatever text the
        // label already has.
        if(locked){
            shareLabel.setText(getResources().getString(R.string.portfolio_lock_tip));
        }
        this.locked = locked;
        this.mode = mode;//0以图片分享，1以视频分享

        if (content != null) {
            this.content = content;
        }
		// A path that does not start with the separator is opened as an asset and copied out. For
		// example, "a.jpg" is saved to <sd>/PocoJanePlus/appdata/tempshare.img, since no separator
		// comes before share.img. imagePath then points there. If the open or save fails,
		// imagePath keeps the asset name.
		if(imagePath != null)
        {
            this.imagePath = imagePath;
            //assets 里面，先拷出来
            if(!imagePath.startsWith(File.separator)){
               AssetManager assetManager = getContext().getAssets();
                InputStream ins = null;
                try {
                    ins = assetManager.open(imagePath);
                    String bigImgPath = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/temp"+"share.img";
                    if(FileUtils.saveStream(ins,bigImgPath)){
                        this.imagePath = bigImgPath;
                    }
                } catch (IOException e) {
                }
            }
        }
		if (shareUrl != null) {
			this.shareUrl = shareUrl;
		}
    }

	/**
	 * Each handler clears shareManager.shareCallback after reporting, so one installed callback
	 * reports a single result.
	 */
	private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {

        @Override
        public void onShareSuccess() {
            Toast.makeText(getContext(),"分享成功",Toast.LENGTH_SHORT).show();
            // Points are awarded only when setJumpFromPortfolio(true) was called before the share
            // completed.
            if(jumpFromPortfolio){
                PLog.logVerbose("个人作品中心分享触发积分行为");
                UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.SharePhotoToThirdPart);
            }
            shareManager.shareCallback = null;
        }

        @Override
        public void onShareFailed() {
            Toast.makeText(getContext(),"分享失败",Toast.LENGTH_SHORT).show();
            shareManager.shareCallback = null;
        }
    };


	/**
	 * Dispatches by view identity. Each share target first records a tracking event, then passes
	 * its fixed integer plus the stored title, content, link and image path to ShareManager.share.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		//mode: 0 以图片分享，1 以视频分享
		@Override
		public void onClick(View v) {
		    if(v == backButton){
                MainActivity.activity.onBackPressed();
            }else if(v == friendIcon){
			    TongJi.SensorsData.trackClick(R.string.分享_主页面_分享朋友圈,getContext());
	    	// Both modes pass identical arguments here. A mode other than 0 or 1 shares nothing.
	    	if(mode == 0){
				    shareManager.setShareCallback(shareCallback).share(65538,title,content,shareUrl,imagePath);

                }else if(mode == 1){
                    shareManager.setShareCallback(shareCallback).share(65538,title,content,shareUrl,imagePath);
			}
			}
			else if(v == weixinIcon){
				TongJi.SensorsData.trackClick(R.string.分享_主页面_分享微信好友,getContext());
				if(mode == 0){
					// Unlike the other share branches, this one calls share without
					// setShareCallback.
					shareManager.share(65537,title,content,shareUrl,imagePath);
				}else if(mode == 1){
					shareManager.share(65537,title,content,shareUrl,imagePath);
				}
			}
			else if(v == sinaIcon){
				TongJi.SensorsData.trackClick(R.string.分享_主页面_分享微博,getContext());
				if(mode == 0){
					// The link is folded into the title, and an empty URL is passed. For example,
					// title "Trip" and link "u" give "Trip-点击下载简客>u #简客# ".
					String sinaTile = title + "-点击下载简客>" + shareUrl + " #简客# ";
					shareManager.setShareCallback(shareCallback).share(65543,sinaTile,content,"",imagePath);

				}else if(mode == 1){
					String sinaTile =title + "-点击播放我的动感大片>" + shareUrl + " #简客# ";
					shareManager.setShareCallback(shareCallback).share(65543,sinaTile,content,"",imagePath);

				}
			}
			else if(v == qzoneIcon){
				TongJi.SensorsData.trackClick(R.string.分享_主页面_分享QQ空间,getContext());
				if(mode == 0){
					// Builds the same titles as the sina branch, but also passes shareUrl as the
					// URL.
					shareManager.setShareCallback(shareCallback).share(65542,title+"-点击下载简客>" + shareUrl + " #简客# ",content,shareUrl,imagePath);
				}else if(mode == 1){
					shareManager.setShareCallback(shareCallback).share(65542,title + "-点击播放我的动感大片>" + shareUrl + " #简客# ",content,shareUrl,imagePath);
				}
			}
			else if(v == facebookIcon){
				TongJi.SensorsData.trackClick(R.string.分享_主页面_分享Facebook,getContext());
                // Ignores mode, so it shares in any mode.
                shareManager.setShareCallback(shareCallback).share(65544,title,content,shareUrl,imagePath);
            }
            //复制分享链接到剪切板
			else if(v == clipboardIcon){
                // Copies the link as it stands, even when shareUrl is still the empty default.
                ClipBoardUtils.copyText(getContext(), shareUrl);
                ToastUtils.showToast(getContext(), "复制分享链接地址成功");
            }

		}
	};

	/**
	 * Created lazily on the main looper by hideKeyboard.
	 */
	private Handler handler = null;

    /**
     * These capability flags report the page as not swipeable back, not pausable, not finishable,
     * opaque and not needing login.
     */
    public boolean canSwipeBack() {
        return false;
    }

    public boolean canPause() {
        return false;
    }

    public boolean canFinish() {
        return false;
    }

    public boolean isTransparent() {
        return false;
    }

    public boolean needsLogin() {
        return false;
    }

    public boolean hideKeyboard() {
        // Posts the keyboard hide 250ms later on the main thread and returns false immediately.
        // Each call queues another hide.
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Utils.hideKeyboard(CenterSharePopPage.this.getContext(), CenterSharePopPage.this.getApplicationWindowToken());
            }
        };
        handler.postDelayed(runnable, 250L);
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the Facebook helper, whose CallbackManager needs it to deliver
        // login and share outcomes.
        if(shareManager.getFacebookBlog() != null){
            shareManager.getFacebookBlog().onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClose() {
		// Deletes the image only if it sits under the temp prefix, such as the tempshare.img copy
		// made in setShareData. Files elsewhere are left alone.
		if(imagePath != null && imagePath.contains(FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/temp")){
			FileUtils.deleteByPath(imagePath);
		}
		// The drawable is detached before recycling, so the view never draws a recycled bitmap.
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
			setBackgroundDrawable(null);
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
    }

    @Override
    public boolean onResume() {
        return false;
    }

    public void setJumpFromPortfolio(boolean jumpFromPortfolio){
        this.jumpFromPortfolio = jumpFromPortfolio;
    }

    @Override
    public boolean onBack() {
        return false;
    }


    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public void onRestore() {
    }
}
