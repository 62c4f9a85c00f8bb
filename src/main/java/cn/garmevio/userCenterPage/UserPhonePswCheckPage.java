/*
 * A pop page that asks for the current login password before the phone number can be changed. The
 * whole layout is built in code by initViews: a title bar with back and OK buttons, a hint, and a
 * password row. The creator should call setData and setEditPhoneCallBack before the user taps OK,
 * because phone, effectData and callBack are only read then. OK sends the typed password through
 * LoginBiz.setPasswordAsync. On code 0 the page opens UserPhoneEditPage and closes itself; any
 * other code shows a dialog and clears the field. The page owns its background bitmap and recycles
 * it either on success or in onClose.
 */
package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

/**
 * 输入原密码检验页面
 */
public class UserPhonePswCheckPage extends LinearLayout implements IPage {

    /**
     * Fixed heights of the title bar and the password row, passed through Utils.getRealPixel like
     * every other size on this page.
     */
    private int titleBarHeight = Utils.getRealPixel(74);
    private int passwordRowHeight = Utils.getRealPixel(112);

    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView okButton;

    private LinearLayout hintLayout;
    private TextView hintText;

    private LinearLayout passwordLayout;
    private TextView passwordLabel;
    private PasswordEditext passwordEdit;

    /**
     * Bitmap given to the constructor and drawn as the page background. The page recycles it in
     * recycleBitmap, so the caller must not draw it once the page has moved on or closed.
     */
    private Bitmap background;
    /**
     * effectData and phone both stay null until setData is called. effectData is forwarded to the
     * next page, and phone is sent with the password.
     */
    private String effectData;
    private String phone;
    private boolean enabled = true;
    //加载中动画
    private LoadingDialogV1 loadingDialog;


    /**
     * A null bitmap is allowed; initViews then falls back to the R.drawable.app_bg resource.
     */
    public UserPhonePswCheckPage(Context context, Bitmap bitmap) {
        super(context);
        background = bitmap;
        initViews();
    }

    public void initViews() {
        // Opens the statistics page that onClose ends under the same label, so each page instance
        // reports one start and one end.
        ThirdStatistics.startPage(getContext(), "更换手机号");
        if (background != null)
            setBackgroundDrawable(new BitmapDrawable(background));
        else
            setBackgroundResource(R.drawable.app_bg);

        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params;

        //title##############################
        {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
            titleBar = new RelativeLayout(getContext());
            addView(titleBar, params);
            // 0x33000000 is black at alpha 0x33 (51 of 255, about 20%), so the background image
            // still shows through the bar.
            titleBar.setBackgroundColor(0x33000000);

            RelativeLayout.LayoutParams p;

            p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.leftMargin = Utils.getRealPixel(10);
            backButton = new ImageView(getContext());
            backButton.setImageResource(R.drawable.music_list_back);
            // clickListener is a field initializer, so it has already run when the constructor
            // body calls initViews and is not null here. The back and OK buttons share it, and it
            // tells them apart by comparing view identity.
            backButton.setOnClickListener(clickListener);
            titleBar.addView(backButton, p);

            p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleText = new TextView(getContext());
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            titleText.setTextColor(0xFFFFFFFF);
            titleText.setText("原密码验证");
            titleBar.addView(titleText, p);

            p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.rightMargin = Utils.getRealPixel(10);
            okButton = new ImageView(getContext());
            okButton.setImageResource(R.drawable.music_list_ok);
            okButton.setOnClickListener(clickListener);
            titleBar.addView(okButton, p);
        }

        //body##############################
        {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel(90);
            hintLayout = new LinearLayout(getContext());
            hintLayout.setOrientation(LinearLayout.VERTICAL);
            hintLayout.setGravity(Gravity.CENTER);
            addView(hintLayout, params);

            LinearLayout.LayoutParams p;

            p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            hintText = new TextView(getContext());
            hintText.setText("请先输入登录密码，以验证身份");
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            hintText.setTextColor(0x7FFFFFFF);
            hintLayout.addView(hintText, p);

            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, passwordRowHeight);
            params.topMargin = Utils.getRealPixel(88);
            passwordLayout = new LinearLayout(getContext());
            passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
            passwordLayout.setGravity(Gravity.CENTER_VERTICAL);
            passwordLayout.setBackgroundColor(0xB2FFFFFF);
            addView(passwordLayout, params);

            p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            p.leftMargin = Utils.getRealPixel(38);
            passwordLabel = new TextView(getContext());
            passwordLabel.setText("原密码");
            passwordLabel.setTextColor(0xFF535F56);
            passwordLabel.setGravity(Gravity.CENTER_VERTICAL);
            passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            passwordLayout.addView(passwordLabel, p);

            // The label is measured first, so MATCH_PARENT lets the edit field take whatever width
            // the label leaves in the row.
            p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            passwordEdit = new PasswordEditext(getContext(), R.drawable.password_show1, R.drawable.password_hide1);
            passwordEdit.setPadding(Utils.getRealPixel(45), 0, Utils.getRealPixel(40), 0);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            passwordEdit.setTextColor(0xBF535F56);
            passwordEdit.setHintTextColor(0x4C535F56);
            passwordEdit.setHint("请填写原密码");
            passwordEdit.setCursorDrawable(R.drawable.color_cursor);
            // LengthFilter cuts typed or pasted text at 20 characters, so no longer password can
            // reach checkPassword.
            passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            passwordLayout.addView(passwordEdit, p);
        }
    }


    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v == backButton) {
                // The keyboard is hidden before leaving or sending so it does not stay open over
                // the next page or the dialog.
                Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                MainActivity.activity.onBackPressed();
            } else if (v == okButton) {
                Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                String password = passwordEdit.getText().toString();
                // Only an empty field is rejected, and no request is sent for it; text made only
                // of spaces still goes to the server.
                if (password.length() == 0) {
                    Toast toast = Toast.makeText(getContext(), "请输入密码！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    checkPassword(password);
                }
            }
        }
    };

    /**
     * Must be called before OK is tapped. checkPassword reads phone when it sends the request, and
     * effectData when it builds the next page.
     */
    public void setData(String effectData, String phone) {
        this.effectData = effectData;
        this.phone = phone;
    }

    /**
     * Passed on unchanged to UserPhoneEditPage when the password is accepted; it stays null if
     * setEditPhoneCallBack is never called.
     */
    private UserPhoneEditPage.EditPhoneCallBack callBack = null;

    public void setEditPhoneCallBack(UserPhoneEditPage.EditPhoneCallBack cb) {
        callBack = cb;
    }

    //上传服务器 密码是否正确测试
    public void checkPassword(String password) {
        // Any earlier loading dialog is closed before a new one is made, so tapping OK again does
        // not leave an old dialog on screen with no reference to dismiss it.
        dismissLoading();
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.showWithMessage("请稍后...");
        // The request carries the stored phone, the current access token from Configure, the typed
        // password and the main-looper handler.
        LoginBiz.setPasswordAsync(phone, Configure.getPocoAccessToken(), password, handler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(final BaseResponseInfo baseResponseInfo) {
                // The loading dialog is closed first in every branch: success, wrong password, and
                // null response.
                dismissLoading();
                if (baseResponseInfo != null) {
                    // Only mCode 0 counts as a correct password; every other code leads to the
                    // wrong-password dialog.
                    if (baseResponseInfo.mCode == 0) {
                        //密码验证正确, 跳转输入新号码页面
                        Bitmap bitmap = Utils.tintBitmap(Utils.captureActivityBitmap((Activity) getContext()), 0x807F9382, 0xB37F9382);
                        UserPhoneEditPage page = new UserPhoneEditPage(getContext(), bitmap);
                        page.setEffectData(effectData);
                        page.setEditPhoneCallBack(callBack);
                        // The next page has its own captured bitmap, so this background is freed
                        // now. When onClose calls recycleBitmap again, the null check turns that
                        // call into a no-op.
                        recycleBitmap();
                        MainActivity.activity.showTaggedPopPage(page, UserPhoneEditPage.class.getSimpleName());
                        MainActivity.activity.closePopPage(UserPhonePswCheckPage.this);
                    } else {
                        //密码错误，弹出对话框
                        Bitmap bitmap = Utils.captureActivityBitmap((Activity) getContext());
                        // The cancel text is null. Confirming clears the password field so the
                        // user can type it again.
                        CustomDialog dialog = new CustomDialog(getContext(), bitmap, "您输入的密码不正确!", null, "确定", new CustomDialog.Listener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                passwordEdit.setText("");
                            }
                        });
                        MainActivity.activity.showPopPage(dialog);
                    }
                } else {
                    // A null response is reported as a network failure and leaves the typed
                    // password in place.
                    ToastUtils.showToast(getContext(), "验证密码错误,网络异常");
                }
            }
        });

    }


    /**
     * Clears the field after dismissing, so calling it again or before any dialog exists does
     * nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void recycleBitmap() {
        // The isRecycled check skips a bitmap that was already freed elsewhere, and setting the
        // field to null makes any later call a no-op.
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
    }

    /**
     * Like the other field initializers, this runs before the constructor body, so it exists
     * before any click can reach checkPassword.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Every IPage hook from here to onRestore does nothing; the boolean ones return false.
     */
    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onStart() {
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
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Frees the background if the page is closed without a successful check, and ends the
        // statistics page that initViews started.
        recycleBitmap();
        ThirdStatistics.endPage(getContext(), "更换手机号");
    }
}
