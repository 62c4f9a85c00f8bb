/*
 * Builds the cloud settings page. setPageData sets the background and calls initView, which
 * inflates the configured setting layout, wires the back button to onBackClick and the setting row
 * to onItemClick, and binds the toggle, progress bar and text views. After binding it runs
 * onPostInit, an optional hook, and then onInitContent, so subclasses fill the public views once
 * they exist. The title text is fixed and the right title button is hidden.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.widget.PressedButton;

public abstract class CloudAlbumSettingLayout extends RelativeLayout {
    //云相册按钮
    protected PressedButton backButton;
    protected PressedButton rightButton;

    //设置栏
    protected RelativeLayout titleLayout;
    protected TextView titleText;
    protected RelativeLayout settingItemLayout;
    protected TextView thirdText;

    //内容
    public ToggleButton switchToggle;

    public ProgressBar progressBar;
    public TextView firstText;
    public TextView secondText;

    //数据
    public String userId = null;
    public String token = null;

    public Context context = null;

    public ProgressDialog progressDialog;

    protected RelativeLayout rootLayout;

    //基础数据
    protected Handler handler;

    protected Drawable pageBackground;


    /**
     * ShareData is initialised and the Handler created on construction; no views exist until
     * setPageData runs.
     */
    public CloudAlbumSettingLayout(Context context) {
        super(context);
        ShareData.init(context);
        this.context = context;

        //基础数据
        handler = new Handler();
    }

    /**
     * Each call replaces progressDialog, and the dialog can be cancelled by back or by a touch
     * outside it. Nothing in this class shows it.
     */
    protected ProgressDialog createProgressDialog(String content){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(content);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        return progressDialog;
    }

    protected void initView() {
        //加载头部
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(CloudAlbumConfig.settingLayout, null);
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(-1, -1);
        this.addView(rootLayout, rootLp);

        titleLayout = (RelativeLayout) rootLayout.findViewById(CloudAlbumConfig.titleBarId);
        backButton = (PressedButton) rootLayout.findViewById(CloudAlbumConfig.backButtonId);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        // rightButton and titleText are looked up inside the title bar rather than in the whole
        // root.
        rightButton = (PressedButton) titleLayout.findViewById(CloudAlbumConfig.rightButtonId);
        rightButton.setVisibility(GONE);

        titleText = (TextView) titleLayout.findViewById(CloudAlbumConfig.titleTextId);
        titleText.setText("云设置");

        settingItemLayout = (RelativeLayout) rootLayout.findViewById(CloudAlbumConfig.settingItemId);
        settingItemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        // Looked up through this layout instead of rootLayout. It still resolves because
        // rootLayout was added as a child above.
        thirdText = (TextView) findViewById(CloudAlbumConfig.thirdTextId);
        switchToggle = (ToggleButton) rootLayout.findViewById(CloudAlbumConfig.switchToggleId);
        // The listener body is empty, so toggling changes only the button's own checked state
        // unless a subclass sets another listener.
        switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
        progressBar = (ProgressBar) rootLayout.findViewById(CloudAlbumConfig.progressBarId);
        firstText = (TextView) rootLayout.findViewById(CloudAlbumConfig.firstTextId);
        secondText = (TextView) rootLayout.findViewById(CloudAlbumConfig.secondTextId);

        onPostInit();

        onInitContent();
    }

    protected abstract void onInitContent();

    protected abstract void onBackClick();

    protected abstract void onItemClick();

    /**
     * Empty by default. An override runs after all views are bound and before onInitContent.
     */
    protected void onPostInit(){
    }

    /**
     * The old background is cleared before the new drawable or the opaque fallback colour
     * 0xfff7afb2 is applied, and only then are the views built.
     */
    public void setPageData(Drawable drawable){
        pageBackground = drawable;
        setBackgroundDrawable(null);
        if(drawable != null){
            setBackgroundDrawable(drawable);
        }else{
            this.setBackgroundColor(0xfff7afb2);
        }

        initView();
    }
}
