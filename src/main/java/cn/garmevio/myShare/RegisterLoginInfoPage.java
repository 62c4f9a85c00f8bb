/*
 * Builds the page where a user who has just verified a phone number picks an avatar, nickname and
 * password to finish registering. setAccountInfo has to supply the phone number, verify token and
 * area code before an avatar is chosen, because the upload reads them. Tapping the avatar opens
 * PhotoPickerPage and then EditHeadIconImgPage, and the edited path comes back through
 * backListener to uploadAvatar. uploadAvatar runs on a worker thread: it logs in by phone code to
 * fill userId and the token fields, then puts the file to OSS and sets avatarUrl. The finish
 * button runs validateAndRegister, which needs those results before registerAccount saves the
 * credentials into Configure.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.userCenterPage.EditHeadIconImgPage;
import cn.garmevio.userCenterPage.TokenInfo;
import cn.garmevio.userCenterPage.UploadAssist;
import cn.garmevio.userCenterPage.UserInfoManagerPage;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.RoundedImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class RegisterLoginInfoPage extends RelativeLayout implements IPage{
    /**
     * Log tag passed to PLog when the phone-code login returns a LoginInfo.
     */
    private final String tag = "RegisterLoginInfoPage";

    /**
     * Constructor context, kept for UploadAssist and the OSS client, which are created on the
     * upload thread.
     */
    private Context appContext;

    /**
     * Tinted, downscaled page background. Dialogs and EditHeadIconImgPage are given a mutable
     * ARGB_8888 copy of it, so recycling this one does not touch theirs. It is null before
     * decoding succeeds and after recycling, so every copy site checks for null first.
     */
    private Bitmap backgroundBitmap;
    /**
     * 标题栏
     * */
    private RelativeLayout titleBar;
    private ImageView backButton;
    /**
     * Title bar height: design value 74 scaled by UtilsIni.getRealPixel.
     */
    private int titleBarHeight = UtilsIni.getRealPixel(74);

    private LinearLayout avatarContainer;
    private FrameLayout avatarFrame;
    private RoundedImageView avatarView;
    private ImageView avatarLoading;
    private TextView avatarHint;
    /**
     * Side of the square avatarFrame, 80dp converted to pixels.
     */
    private int avatarSize = Utils.dpToPx(80f);

    private LinearLayout formContainer;

    private RelativeLayout nickRow;
    private ImageView nickIcon;
    private EditTextWithDel nickInput;
    private ImageView nickLine;

    private RelativeLayout pwdRow;
    private ImageView pwdIcon;
    private PasswordEditext pwdInput;
    private ImageView pwdLine;

    private TextView finishButton;

    /**
     * Login phone number from setAccountInfo. uploadAvatar uses it for the phone-code login and
     * registerAccount saves it with Configure.setPocoPhone.
     */
    public String phoneNum;
    /**
     * Verification token from setAccountInfo, sent with the phone-code login in uploadAvatar.
     */
    public String verifyToken;
    /**
     * Area code, "86" unless setAccountInfo gets a non-empty area.
     */
    public String countryCode = "86";

    /**
     * Normal and pressed drawables for the finish button, combined by UtilsIni.newSelector.
     */
    private Drawable btnBackground;
    private Drawable hoverBackground;

    /**
     * Each constructor keeps the context and builds the view tree at once, so the page is complete
     * as soon as it is created.
     */
    public RegisterLoginInfoPage(Context context) {
        super(context);
        appContext = context;
        initViews();
    }
    public RegisterLoginInfoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        initViews();
    }
    public RegisterLoginInfoPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context;
        initViews();
    }
    /**
     * Builds every view in code. Positioning uses literal ids: the avatar container is id 2 and
     * the form is placed BELOW it, and the row icons get 1000 and 1001 so each input can sit
     * RIGHT_OF its icon. Also starts the statistics page that onClose ends.
     */
    public void initViews(){
        ThirdStatistics.startPage(getContext(), "设置账号信息");
        // imageLoader is declared further down. It takes the shared instance once here, and
        // loadAvatar still checks it for null.
        if(imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        // Decodes the background at one eighth of the screen size, e.g. a 1080x1920 screen asks
        // for 135x240, which keeps the stretched background bitmap small.
        Bitmap bitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.login_bg_pic, ShareData.screenWidth / 8, ShareData.screenHeight / 8);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Tinting yields backgroundBitmap, and the decoded source is recycled right after it
            // is set as the background. If decoding fails the page simply has no background
            // bitmap.
            backgroundBitmap = Utils.tintBitmap(bitmap, 0xff7f9382, 0x807f9382);
            if (backgroundBitmap != null) {
                setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
            }
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }


        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBar = new RelativeLayout(getContext());
        // Literal id for the title bar. avatarContainer is placed by its own top margin, not
        // relative to this id.
        titleBar.setId(1);
        addView(titleBar, params);

        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.music_list_back);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = UtilsIni.getRealPixel(10);
        backButton.setLayoutParams(params);
        // Back button takes both listeners. touchListener only changes alpha and returns false, so
        // the click still reaches clickListener.
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchListener);
        titleBar.addView(backButton);

        //头像
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Avatar block is placed by a fixed top margin from the parent top rather than below the
        // title bar.
        params.topMargin = UtilsIni.getRealPixel(171);
        avatarContainer = new LinearLayout(getContext());
        // Id 2 is what the form's BELOW rule refers to, so changing it means changing that rule
        // too.
        avatarContainer.setId(2);
        avatarContainer.setOrientation(LinearLayout.VERTICAL);
        avatarContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(avatarContainer, params);

        LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        avatarFrame = new FrameLayout(getContext());
        avatarContainer.addView(avatarFrame, sparams);

        FrameLayout.LayoutParams xparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        avatarView = new RoundedImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatarView.setCornerRadius(50f);
        avatarView.setImageResource(R.drawable.login_user_default_pic);
        // setOval(true) makes the avatar a circle inside the square frame.
        avatarView.setOval(true);
        avatarView.setOnClickListener(clickListener);
        avatarView.setOnTouchListener(touchListener);
        avatarFrame.addView(avatarView, xparams);

        xparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Overlay in the same FrameLayout as avatarView, so it covers the avatar while an upload
        // runs. uploadAvatar shows and rotates it; hideUploadLoading stops and hides it.
        avatarLoading = new ImageView(getContext());
        avatarLoading.setVisibility(GONE);
        avatarLoading.setImageResource(R.drawable.register_head_loading);
        avatarFrame.addView(avatarLoading, xparams);

        sparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sparams.topMargin = UtilsIni.getRealPixel(20);
        avatarHint = new TextView(getContext());
        avatarHint.setGravity(Gravity.CENTER);
        avatarHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        avatarHint.setTextColor(0x7FFFFFFF);
        avatarHint.setText("设置头像");
        avatarContainer.addView(avatarHint, sparams);

        //输入框
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = UtilsIni.getRealPixel(71);
        params.rightMargin = UtilsIni.getRealPixel(71);
        // Form sits below the view with id 2, the avatar container.
        params.addRule(BELOW, 2);
        params.addRule(CENTER_HORIZONTAL);
        params.topMargin = UtilsIni.getRealPixel(47);
        formContainer = new LinearLayout(getContext());
        formContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        formContainer.setOrientation(LinearLayout.VERTICAL);
        addView(formContainer, params);

        //昵称
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
        nickRow = new RelativeLayout(getContext());
        formContainer.addView(nickRow, lparams);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        nickIcon = new ImageView(getContext());
        nickIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        nickIcon.setImageResource(R.drawable.login_nick_name);
        nickRow.addView(nickIcon, rparams);
        // The id is set before the RIGHT_OF rule below reads nickIcon.getId(); that order must
        // stay.
        nickIcon.setId(1000);

        rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rparams.addRule(RelativeLayout.RIGHT_OF, nickIcon.getId());
        rparams.leftMargin = UtilsIni.getRealPixel(60);
        nickInput = new EditTextWithDel(getContext(), -1, R.drawable.login_edit_delete);
        nickInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nickInput.setBackgroundColor(Color.TRANSPARENT);
        nickInput.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
        nickInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        nickInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
        nickInput.setHintTextColor(0x7FFFFFFF);
        nickInput.setHint("昵称");
        nickInput.setSingleLine();
        nickInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nickInput.setCursorDrawable(R.drawable.color_cursor);
        // Blanks are refused and length is capped at 16. Breaking either rule calls the limit
        // listener with type 1 for a space or type 2 for over-length, and each shows its own
        // toast.
        nickInput.setAllowBlank(false);
        nickInput.setMaxLengthLimit(16);
        nickInput.setOnClickListener(clickListener);
        nickInput.setOnCustomLimitListener(new EditTextWithDel.OnCustomLimitListener() {
            @Override
            public void onLimitExceeded(int type, String reason) {
                if(type == 1){
                    Toast.makeText(getContext(), "昵称不能含空格", Toast.LENGTH_SHORT).show();
                }else if(type == 2){
                    Toast.makeText(getContext(), "昵称不能超过16字符(8个汉字)!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //显示/隐藏 删除按钮
        nickInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(v instanceof EditTextWithDel){
                        ((EditTextWithDel)v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }else{
                    if(v instanceof EditTextWithDel){
                        ((EditTextWithDel)v).updateDrawable();
                    }
                }
            }
        });
        nickRow.addView(nickInput, rparams);

        // One-pixel-high underline pinned to the bottom of the row.
        rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nickLine = new ImageView(getContext());
        nickLine.setScaleType(ImageView.ScaleType.FIT_XY);
        nickLine.setImageResource(R.drawable.login_edit_bottom_line);
        nickRow.addView(nickLine, rparams);

        //密码
        lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
        pwdRow = new RelativeLayout(getContext());
        formContainer.addView(pwdRow, lparams);
        rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        pwdIcon = new ImageView(getContext());
        pwdIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        pwdIcon.setImageResource(R.drawable.login_edit_psw);
        pwdRow.addView(pwdIcon, rparams);
        // Id 1001 must be set before the RIGHT_OF rule below reads it.
        pwdIcon.setId(1001);

        rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rparams.addRule(RelativeLayout.RIGHT_OF, pwdIcon.getId());
        rparams.leftMargin = UtilsIni.getRealPixel(60);
        pwdInput = new PasswordEditext(getContext(), R.drawable.password_show, R.drawable.password_hide);
        pwdInput.setPadding(0, 0, UtilsIni.getRealPixel(25), 0);
        pwdInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        pwdInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
        pwdInput.setHintTextColor(0x7FFFFFFF);
        pwdInput.setHint("请输入密码");
        pwdInput.setCursorDrawable(R.drawable.color_cursor);
        pwdRow.addView(pwdInput, rparams);
        // Caps the password at 20. The limit listener reacts only to type 2, and that dialog shows
        // the same 8-20 message that validateAndRegister uses.
        pwdInput.setMaxLengthLimit(20);
        pwdInput.addTextChangedListener(null);
        pwdInput.setOnClickListener(clickListener);
        pwdInput.setOnCustomLimitListener(new PasswordEditext.OnCustomLimitListener() {
            @Override
            public void onCustomLimitReached(int type, String reason) {
                if(type == 2){
                    // Keyboard is hidden before the dialog is shown as a pop page.
                    Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                    CustomDialog dialog = new CustomDialog(getContext(), null == backgroundBitmap ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), "密码长度应为8-20位！", null, "确定", null);
                    MainActivity.activity.showPopPage(dialog);
                }
            }
        });

        rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pwdLine = new ImageView(getContext());
        pwdLine.setScaleType(ImageView.ScaleType.FIT_XY);
        pwdLine.setImageResource(R.drawable.login_edit_bottom_line);
        pwdRow.addView(pwdLine, rparams);

        //完成按钮
        lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lparams.topMargin = UtilsIni.getRealPixel(151);
        finishButton = new TextView(getContext());
        finishButton.setGravity(Gravity.CENTER);
        finishButton.setText("完成");
        finishButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        finishButton.setTextColor(0xff8eb89a);
        btnBackground = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
        hoverBackground = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
        // State selector switches between the normal and hover drawables on press.
        finishButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBackground, hoverBackground));
        finishButton.setOnClickListener(clickListener);
        formContainer.addView(finishButton, lparams);

    }
    /**
     * Has to be called before the user chooses an avatar, because backListener passes phoneNum,
     * verifyToken and countryCode straight to uploadAvatar. An empty or null area keeps the
     * current code, "86" by default.
     */
    public void setAccountInfo(String phone, String token, String area){
        this.phoneNum = phone;
        this.verifyToken = token;

        if(!TextUtils.isEmpty(area)){
            this.countryCode = area;
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure: nickname, password, then avatar plus
     * credentials, then network. Returns true only when registerAccount has been started;
     * registration itself finishes later in its callback. For example, password "abc" has length 3
     * and gets the length dialog, while the field is kept.
     */
    private boolean validateAndRegister(){
        boolean ret = false;

        /**
         * 验证昵称
         * */
        String nickName = nickInput.getText().toString().trim().replace(" ","");
        if(nickName.length() == 0){
            CustomDialog dialog = new CustomDialog(getContext(), null == backgroundBitmap ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), "昵称不能为空！", null, "确定", null);
            MainActivity.activity.showPopPage(dialog);
            nickInput.setText("");
        }else{
            /**
             * 验证密码
             * */
            String pwd = pwdInput.getText().toString();
            // An empty password clears the field. A wrong length only shows the dialog and keeps
            // the text.
            if(pwd.length() == 0){
                CustomDialog dialog = new CustomDialog(getContext(), null == backgroundBitmap ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), "密码不能为空！", null, "确定", null);
                MainActivity.activity.showPopPage(dialog);
                pwdInput.setText("");
            }else if(pwd.length() < 8 || pwd.length() > 20){
                CustomDialog dialog = new CustomDialog(getContext(), null == backgroundBitmap ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), "密码长度应为8-20位！", null, "确定", null);
                MainActivity.activity.showPopPage(dialog);
            }else{
                // Requires a finished upload and all four credentials filled in by the upload
                // thread's login. If any of these is missing, the user sees the avatar-empty
                // dialog.
                if(avatarUploaded && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(tokenSecret)){
                    if(NetWorkUtils.isNetworkAvailable(getContext())){
                        registerAccount(userId, pwd, nickName);

                        ret = true;
                    }else{
                        ToastUtils.showToast(getContext(), "无网络连接");
                    }
                }else{
                    CustomDialog dialog = new CustomDialog(getContext(), null == backgroundBitmap ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), "头像不能为空！", null, "确定", null);
                    MainActivity.activity.showPopPage(dialog);
                }
            }
        }
        return ret;
    }

    /**
     * Dispatches by view identity. NoDoubleClickListener calls onValidClick only for clicks it
     * accepts.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View v) {
            if(v == avatarView){
                // While an upload is running, avatar taps are refused with a toast, so only one
                // upload thread runs at a time.
                if(uploading){
                    Toast.makeText(getContext(), "正在上传用户头像，请稍等", Toast.LENGTH_SHORT).show();
                }else{
                    Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                    // Records the edit mode that onChooseImageListener later hands to
                    // EditHeadIconImgPage.
                    avatarSource =  EditHeadIconImgPage.modeHead;
                    openPhotoPicker();
                }
            }else if(v == finishButton){
                TongJi.SensorsData.trackClick(R.string.注册_注册信息_完成, getContext());
                // Tracks success or failure from validateAndRegister, which reflects only whether
                // the request was started.
                if(validateAndRegister()){
                    TongJi.SensorsData.trackClick(R.string.注册_注册信息_注册成功, getContext());
                }else{
                    TongJi.SensorsData.trackClick(R.string.注册_注册信息_注册失败, getContext());
                }
            }else if(v == backButton){
                // Recycles the background before closing. Dialogs opened after this get a null
                // background because backgroundBitmap is then null.
                recycleBackground();
                Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                MainActivity.activity.closePopPage(RegisterLoginInfoPage.this);
            }else if(v == nickInput){
                TongJi.SensorsData.trackClick(R.string.注册_注册信息_输入昵称, getContext());
            }else if(v == pwdInput){
                TongJi.SensorsData.trackClick(R.string.注册_注册信息_设置密码, getContext());
            }
        }
    };
    /**
     * Shared ImageLoader, set in initViews and used by loadAvatar and registerAccount to display
     * images and evict disk-cache entries.
     */
    protected ImageLoader imageLoader;
    /**
     * Dims the back button or avatar to half alpha on ACTION_DOWN and restores it on ACTION_UP.
     * Returning false lets the click listener still get the gesture.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == backButton) {
                    backButton.setAlpha(0.5f);
                }else if(v == avatarView){
                    avatarView.setAlpha(0.5f);
                }
            }else if(event.getAction() == MotionEvent.ACTION_UP ) {
                if(v == backButton) {
                    backButton.setAlpha(1f);
                }else if(v == avatarView){
                    avatarView.setAlpha(1f);
                }
            }
            return false;
        }
    };
    /**
     * 弹出图片选取页
     */
    public void openPhotoPicker() {
        PhotoPickerPage page = new PhotoPickerPage(getContext());
        page.setOnChooseListener(onChooseImageListener);
        page.setMode(0);
        page.refreshPage();
        MainActivity.activity.showTaggedPopPage(page, PhotoPickerPage.class.getSimpleName());
    }

    /**
     * Takes the first chosen image, or null when none comes back, closes the picker and opens the
     * editor. The editor reports the edited file through backListener.onPathChanged.
     */
    private PhotoPickerPage.OnChooseImageListener onChooseImageListener = new PhotoPickerPage.OnChooseImageListener() {
        @Override
        public void onChoose(String folderName,String[] images, StyleBean styleBean) {
            String targetFile = images != null && images.length > 0 ? images[0] : null;

            MainActivity.activity.closeCurrentPopPage();
            EditHeadIconImgPage view = new EditHeadIconImgPage(getContext(), targetFile, null != backgroundBitmap ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, avatarSource, backListener);
            MainActivity.activity.showTaggedPopPage(view, EditHeadIconImgPage.class.getSimpleName());
        }
    };
    /**
     * Edit mode for the head editor, -1 until the avatar is tapped.
     */
    private int avatarSource = -1;
    /**
     * Local file set after a successful put. onClose deletes whatever path it holds.
     */
    private String avatarLocalPath = null;
    /**
     * Object key of the uploaded avatar, sent with registration and saved as the head icon.
     */
    private String avatarUrl = null;
    /**
     * Set only in the upload success branch. validateAndRegister requires it.
     */
    private boolean avatarUploaded = false;

    /**
     * True from the start of uploadAvatar until hideUploadLoading runs on the main thread.
     */
    private boolean uploading = false;
    private Thread uploadThread = null;

    /**
     * Login results. Empty strings mean no login yet. They are written on the upload thread and
     * read on the main thread by validateAndRegister and registerAccount.
     */
    private String userId = "";
    private String token = "";
    private String refreshToken = "";
    private String tokenSecret = "";

    /**
     * Only onPathChanged acts: every edited path starts a new upload with the account info given
     * to setAccountInfo.
     */
    private UserInfoManagerPage.OnBackClickListener backListener = new UserInfoManagerPage.OnBackClickListener() {
        @Override
        public void onValueChanged(boolean isChanged, String arg, String value) {
        }

        @Override
        public void onPathChanged(boolean isRotate, String path) {
            uploadAvatar(phoneNum, verifyToken, countryCode, path);
        }

        @Override
        public void onUpdated() {
        }
    };

    /**
     * Bound to the main looper. The upload thread and the OSS callbacks post all view and dialog
     * work through it, and it is also handed to the registration call.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 上传头像
     * */
    private void uploadAvatar(final String phoneNumber, final String verifyToken, final String countryCode, final String filePath){
        // Set before the thread starts so avatar taps are refused from this point on.
        uploading = true;
        avatarLoading.setVisibility(VISIBLE);
        SlibTransAnimation.rotateContinuously(avatarLoading, 400, null);
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 用户还没有登录，这里发起登录请求拿到userId 和 token
                 * */
                if(TextUtils.isEmpty(userId) && TextUtils.isEmpty(token)){
                    // A null result means the request failed: the overlay is hidden and a network
                    // toast is shown. A non-zero mCode or an empty userId shows the server notice
                    // and closes the page.
                    final LoginInfo info = LoginBiz.loginByPhoneCodeWithConfig(countryCode, phoneNumber, verifyToken);
                    if (info != null) {
                        PLog.logVerbose(tag, info.toString());
                        if(info.mCode == 0 && !TextUtils.isEmpty(info.userId)){
                            userId = info.userId;
                            token = info.accessToken;
                            refreshToken = info.refreshToken;
                            // tokenSecret holds info.expireTime; registerAccount later saves it
                            // with setPocoExpireTime.
                            tokenSecret = info.expireTime;
                        }else{
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getContext(), info.mNotice);
                                    MainActivity.activity.closePopPage(RegisterLoginInfoPage.this);
                                }
                            });
                        }
                    }else{
                        /**
                         * 登录请求失败，提示用户
                         * */
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideUploadLoading();
                                ToastUtils.showToast(getContext(), "上传头像失败，网络异常");
                            }
                        });
                    }
                }
                /**
                 * 请求OssToken，上传头像
                 * */
                if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)){
                    final UploadAssist assist = new UploadAssist(appContext);
                    try {
                        // An exception from setAvatarKey is only printed, and the token request
                        // still goes ahead.
                        assist.setAvatarKey("1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final TokenInfo info = assist.requestToken(userId, token);
                    if(info != null){
                        // Both names use the first entry returned by the token request. The object
                        // key takes everything from filePath's last dot onward, e.g.
                        // "/tmp/head.jpg" adds ".jpg", so filePath must contain a dot.
                        final String objectName = info.getFileBaseNames()[0] + NetCore2.getExtension(filePath);
                        final String objectKey = info.getFileBaseNameUrls()[0] + filePath.substring(filePath.lastIndexOf("."), filePath.length());

                        final OSSClient client = assist.getClient(appContext);
                        if(client != null){
                            PutObjectRequest request = new PutObjectRequest(info.getBucketName(), objectName, filePath);
                            // UI work in both callbacks is posted to mainHandler.
                            client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    // An empty objectKey is treated like a failed upload: the file
                                    // is deleted and the retry dialog is shown.
                                    if(!TextUtils.isEmpty(objectKey)){

                                        avatarLocalPath = filePath;

                                        // The previous key is captured before it is overwritten,
                                        // so loadAvatar can evict its disk-cache entry.
                                        final String oldAvatarUrl = avatarUrl;
                                        avatarUrl = objectKey;
                                        String newFilePath = ImageLoaderConfig.getCachePath(avatarUrl);
                                        // Moves the uploaded file to the path that
                                        // ImageLoaderConfig.getCachePath gives for the new key.
                                        FileUtils.moveFile(filePath, newFilePath);

                                        // Set before the main-thread post, so a finish tap after
                                        // this point passes the avatar check.
                                        avatarUploaded = true;

                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadAvatar(oldAvatarUrl, avatarUrl);
                                                hideUploadLoading();
                                            }
                                        });
                                    }else{
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideUploadLoading();
                                                FileUtils.deleteDir(filePath);
                                                CustomDialog dialog = new CustomDialog(getContext(), null == backgroundBitmap ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), "上传头像失败!\\n请重新上传。", null, "确定", null);
                                                MainActivity.activity.showPopPage(dialog);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideUploadLoading();
                                            FileUtils.deleteDir(filePath);
                                            CustomDialog dialog = new CustomDialog(getContext(), null == backgroundBitmap ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), "上传头像失败!\\n请重新上传。", null, "确定", null);
                                            MainActivity.activity.showPopPage(dialog);
                                        }
                                    });
                                }
                            });
                        }else{
                            // A null OSS client ends the upload the same way as a failed put.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideUploadLoading();
                                    FileUtils.deleteDir(filePath);
                                    CustomDialog dialog = new CustomDialog(getContext(), null == backgroundBitmap ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), "上传头像失败!\\n请重新上传。", null, "确定", null);
                                    MainActivity.activity.showPopPage(dialog);
                                }
                            });
                        }
                    }else{
                        // A null TokenInfo from the token request fails the upload the same way.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideUploadLoading();
                                FileUtils.deleteDir(filePath);
                                CustomDialog dialog = new CustomDialog(getContext(), null == backgroundBitmap ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), "上传头像失败!\\n请重新上传。", null, "确定", null);
                                MainActivity.activity.showPopPage(dialog);
                            }
                        });
                    }
                }
            }
        });
        // Thread is kept in uploadThread so onClose can interrupt it.
        uploadThread.start();
    }

    /**
     * Shows newKey in avatarView, using the default picture when loading fails or the URI is
     * empty. When oldKey is non-empty and differs from newKey ignoring case, oldKey's disk-cache
     * entry is removed first so a stale image is not reused.
     */
    public void loadAvatar(final String oldKey, final String newKey){
        DisplayImageOptions displayImageOptions;
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(getContext().getResources().getDrawable(R.drawable.login_user_default_pic))
                .showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.login_user_default_pic))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        if(imageLoader != null){
            // Resumes the loader in case it was paused, so this request runs.
            imageLoader.resume();
            if(!TextUtils.isEmpty(oldKey) && !oldKey.equalsIgnoreCase(newKey)){
                // 清除旧缓存
                imageLoader.getDiscCache().remove(oldKey);
            }
            // The listener only forwards each event to SimpleImageLoadingListener.
            imageLoader.displayImage(newKey, avatarView, displayImageOptions, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                }
            });
        }
    }

    /**
     * Clears the uploading flag, cancels the rotation and hides the overlay. Touches views, so
     * callers off the main thread post it through mainHandler.
     */
    public void hideUploadLoading(){
        uploading = false;
        Animation animation = avatarLoading.getAnimation();
        if(animation != null){
            animation.cancel();
            avatarLoading.setAnimation(null);
        }
        avatarLoading.setVisibility(GONE);
    }
    /**
     * At most one progress dialog: registerAccount dismisses any existing one before showing a new
     * one, and the callback dismisses it.
     */
    private LoadingDialogV1 loadingDialog;

    /**
     * Sends the userId parameter with the token and avatarUrl fields and the checked nickname and
     * password. The callback dismisses the progress dialog and then acts on the result.
     */
    private void registerAccount(final String userId, final String psw, final String nickName){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.setTitle("请稍后...");
        loadingDialog.show();

        LoginBiz.registerThirdPartyUserAsync(userId, this.token, this.avatarUrl, nickName, psw, mainHandler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(BaseResponseInfo baseResponseInfo) {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if(baseResponseInfo != null){
                    // mCode 0 means registered. Any other code shows the server notice and leaves
                    // the page open for another try.
                    if(baseResponseInfo.mCode == 0){

                        String oldHeadUrl = Configure.getPocoHeadIcon();
                        String newHeadUrl = RegisterLoginInfoPage.this.avatarUrl;
                        // Removes the previously saved head icon from the disk cache when it
                        // differs from the new one ignoring case.
                        if(!TextUtils.isEmpty(oldHeadUrl) && !oldHeadUrl.equalsIgnoreCase(newHeadUrl)){
                            // 清除旧缓存
                            imageLoader.getDiscCache().remove(oldHeadUrl);
                        }

                        // With all three token fields present, the new account is saved as the
                        // logged-in user, the phone-registration integral is awarded, the listener
                        // is told and both this page and WelcomeLoginPage are closed.
                        if (!TextUtils.isEmpty(RegisterLoginInfoPage.this.token) && !TextUtils.isEmpty(RegisterLoginInfoPage.this.refreshToken) && !TextUtils.isEmpty(RegisterLoginInfoPage.this.tokenSecret)) {
                            Configure.setPocoUid(userId);
                            Configure.setPocoPsw(psw);
                            Configure.setPocoAccessToken(RegisterLoginInfoPage.this.token);
                            Configure.setPocoRefreshToken(RegisterLoginInfoPage.this.refreshToken);
                            Configure.setPocoExpireTime(RegisterLoginInfoPage.this.tokenSecret);
                            Configure.setPocoPhone(phoneNum);
                            Configure.setPocoArea(RegisterLoginInfoPage.this.countryCode);
                            Configure.setPocoHeadIcon(newHeadUrl);
                            Configure.setPocoBuildType(Configure.PocoType.PHONE.getValue());
                            // Setters only stage values; saveConfig writes them, so it must come
                            // after all of them.
                            Configure.saveConfig(getContext());

                            UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.UseMobilePhoneRegister);

                            if(loginListener != null) {
                                loginListener.onLoginSuccess();
                            }
                            MainActivity.activity.closePopPage(RegisterLoginInfoPage.this);
                            MainActivity.activity.closePopPageByTag(WelcomeLoginPage.class.getSimpleName());
                        }else {
                            // Without complete tokens, HomeLoginPage opens with the phone number
                            // filled in and this page's listener, so the user can log in by hand.
                            HomeLoginPage page = new HomeLoginPage(getContext());
                            page.setOnLoginListener(loginListener);
                            page.setPhoneNum(phoneNum);
                            MainActivity.activity.showPopPage(page);
                            MainActivity.activity.closePopPage(RegisterLoginInfoPage.this);
                        }
                    }else{
                        ToastUtils.showToast(getContext(), baseResponseInfo.mNotice);
                    }
                }else{
                    // A null response is reported as a network failure.
                    ToastUtils.showToast(getContext(), "注册失败，网络异常");
                }
            }
        });
    }

    /**
     * Told on successful registration and passed on to HomeLoginPage when tokens are incomplete.
     */
    private OnShareLoginListener loginListener;

    public void setOnLoginListener(OnShareLoginListener l) {
        this.loginListener = l;
    }

    /**
     * Recycles and clears the background. The null check makes repeated calls harmless.
     */
    private void recycleBackground(){
        if(null != backgroundBitmap && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    public void onPageHidden() {

    }

    @Override
    public boolean onBack() {
        TongJi.SensorsData.trackClick(R.string.注册_注册信息_返回, getContext());
        return false;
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

    public boolean isLoading() {
        return false;
    }

    public boolean isPageLocked() {
        return false;
    }

    public boolean isBackIntercepted() {
        return false;
    }

    public boolean isPageVisible() {
        return false;
    }

    @Override
    public void onClose() {
        if(uploadThread != null && !uploadThread.isInterrupted()){
            uploadThread.interrupt();
            uploadThread = null;
        }

        // avatarLocalPath is set only after a successful upload, so nothing is deleted when no
        // upload succeeded.
        if(avatarLocalPath != null){
            FileUtils.deleteFolderByPath(avatarLocalPath);
        }

        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        ThirdStatistics.endPage(getContext(), "设置账号信息");
    }

    public boolean canRecycle() {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onResume() {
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
