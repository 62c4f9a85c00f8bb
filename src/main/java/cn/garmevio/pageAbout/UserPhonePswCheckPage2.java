/*
 * Builds a pop-up page where the user re-enters the login password before editing the bound phone
 * number. The layout is a centre column between two side image strips drawn from the bitmaps
 * passed in. The next button sends the password, the stored phone and the current access token
 * through LoginBiz.setPasswordAsync, along with a main-looper handler. On success it opens
 * UserPhoneEditPage2 with copies of the side bitmaps, the effect data and the phone-edit callback,
 * recycles its own bitmaps and closes itself; other results show a dialog, a toast or a
 * response-code handler. setData should run before the user submits, since the request and the
 * next page read phone and effectData.
 */
package cn.garmevio.pageAbout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

/**
 * 需要先输入登录密码作为安全验证，才能修改绑定的手机号
 */
public class UserPhonePswCheckPage2 extends RelativeLayout implements IPage
{
    /**
     * Side strip images owned by this page; they are recycled and set to null on close, on back
     * and after a successful check.
     */
    private Bitmap leftBitmap, rightBitmap;
    private Context context;

    private LinearLayout contentLayout;
    private RelativeLayout titleLayout;
    /**
     * Width of each side strip: 68 scaled by Utils.getRealPixel.
     */
    private int sideWidth = Utils.getRealPixel(68);

    private RelativeLayout backLayout;
    private ImageView backIcon;
    private TextView backText;
    private TextView tipText;
    private LinearLayout passwordRow;
    private TextView passwordLabel;
    private PasswordEditext passwordEdit;
    private RelativeLayout nextButton;
    private TextView nextText;
    private ImageView leftImage;
    private ImageView rightImage;

    /**
     * One debounced click handler serves both the back area and the next button, telling them
     * apart by identity.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener()
    {
        @Override
        public void onValidClick(View v)
        {
            if(v == backLayout)
            {
                Utils.hideKeyboard(UserPhonePswCheckPage2.this.getContext(), UserPhonePswCheckPage2.this.getApplicationWindowToken());
                MainActivity.activity.onBackPressed();
            }
            else if(v == nextButton)
            {
                Utils.hideKeyboard(getContext(), UserPhonePswCheckPage2.this.getApplicationWindowToken());

                String psw = passwordEdit.getText().toString();
                if(psw.length() != 0)
                {
                    // Any non-empty text is sent; the field's filter caps it at 20 characters, but
                    // no minimum length is checked here.
                    verifyPassword(psw);
                }
                else
                {
                    Toast toast = Toast.makeText(getContext(), "请输入密码！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        }
    };

    /**
     * Forwarded to UserPhoneEditPage2 on success; it stays null unless setEditPhoneCallBack was
     * called.
     */
    private UserPhoneEditPage2.EditPhoneCallBack editPhoneCallBack = null;
    /**
     * Returning false keeps the touch unconsumed, so clickListener still receives the click after
     * this alpha feedback.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if(v == backLayout)
                {
                    backLayout.setAlpha(0.5f);
                }
                else if(v == nextButton)
                {
                    nextButton.setAlpha(0.5f);
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                if(v == backLayout)
                {
                    backLayout.setAlpha(1.0f);
                }
                else if(v == nextButton)
                {
                    nextButton.setAlpha(1.0f);
                }
            }
            return false;
        }
    };
    /**
     * Both are set by setData: phone goes into the password request and effectData is forwarded to
     * the edit page.
     */
    private String effectData;
    private String phone;
    /**
     * Main-looper handler given to LoginBiz and ServiceUtils.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The open loading dialog, or null; dismissLoading keeps at most one on screen.
     */
    private LoadingDialogV1 loadingDialog;

    /**
     * The page takes ownership of both bitmaps and recycles them itself, so the caller should not
     * use them after passing them in.
     */
    public UserPhonePswCheckPage2(Context context, Bitmap leftBmp, Bitmap rightBmp)
    {
        super(context);
        this.context = context;
        this.leftBitmap = leftBmp;
        this.rightBitmap = rightBmp;
        buildLayout();
    }

    private void buildLayout()
    {
        // Children are added as left strip, content, right strip. The content's RIGHT_OF and
        // LEFT_OF rules point at ids 1000 and 1001. RelativeLayout resolves these rules when it
        // lays out, so the right strip's id can be assigned after the content is added.
        RelativeLayout.LayoutParams lp = new LayoutParams(sideWidth, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        leftImage = new ImageView(getContext());
        this.addView(leftImage, lp);
        // Without a bitmap, the strip becomes plain white.
        if(leftBitmap != null)
        {
            leftImage.setImageBitmap(leftBitmap);
        }
        else
        {
            leftImage.setBackgroundColor(Color.WHITE);
        }
        // Id 1000 anchors the content's RIGHT_OF rule; id 1001 on the right strip anchors its
        // LEFT_OF rule.
        leftImage.setId(1000);

        RelativeLayout.LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.addRule(RIGHT_OF, 1000);
        contentParams.addRule(LEFT_OF, 1001);
        contentLayout = new LinearLayout(getContext());
        this.addView(contentLayout, contentParams);
        contentLayout.setBackgroundResource(R.drawable.app_bg);
        // buildContent fills contentLayout, so it must run after contentLayout has been created
        // and added.
        buildContent();

        RelativeLayout.LayoutParams rightParams = new LayoutParams(sideWidth, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightImage = new ImageView(getContext());
        this.addView(rightImage, rightParams);
        if(rightBitmap != null)
        {
            rightImage.setImageBitmap(rightBitmap);
        }
        else
        {
            rightImage.setBackgroundColor(Color.WHITE);
        }
        rightImage.setId(1001);
    }

    private void buildContent()
    {
        //最外部
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Horizontal padding of 42 scaled pixels frames every row of the column.
        contentLayout.setPadding(Utils.getRealPixel(42), 0, Utils.getRealPixel(42), 0);

        //标题栏
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(214));
        titleLayout = new RelativeLayout(context);
        contentLayout.addView(titleLayout, titleParams);
        titleLayout.setId(999);

        //返回按钮
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        // The negative margin pulls the back area 20 scaled pixels left, into the column's
        // padding.
        backParams.leftMargin = Utils.getRealPixel(-20);
        backLayout = new RelativeLayout(context);
        backLayout.setOnClickListener(clickListener);
        backLayout.setOnTouchListener(touchListener);
        titleLayout.addView(backLayout, backParams);

        LayoutParams backIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backIcon = new ImageView(context);
        backIcon.setImageResource(R.drawable.music_list_back);
        backLayout.addView(backIcon, backIconParams);
        // Id 998 lets the label sit RIGHT_OF the icon; the label's -50 margin then draws it back
        // over the icon's right side.
        backIcon.setId(998);

        LayoutParams backTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backTextParams.addRule(RIGHT_OF, 998);
        backTextParams.leftMargin = Utils.getRealPixel(-50);
        backTextParams.addRule(CENTER_VERTICAL);
        backText = new TextView(getContext());
        backText.setTextSize(15f);
        backText.setTextColor(Color.WHITE);
        backText.setText("返回");
        backLayout.addView(backText, backTextParams);

        //提示语
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.gravity = Gravity.CENTER_HORIZONTAL;
        tipParams.topMargin = Utils.getRealPixel(30);
        tipText = new TextView(context);
        contentLayout.addView(tipText, tipParams);
        tipText.setTextColor(Color.WHITE);
        tipText.setText("请先输入登录密码，以验证身份");
        tipText.setTextSize(13f);

        //输入框
        LinearLayout.LayoutParams passwordRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(88));
        passwordRowParams.topMargin = Utils.getRealPixel(70);
        passwordRow = new LinearLayout(getContext());
        passwordRow.setOrientation(LinearLayout.HORIZONTAL);
        passwordRow.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(passwordRow, passwordRowParams);

        //输入框--密码
        LinearLayout.LayoutParams passwordLabelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        passwordLabel = new TextView(getContext());
        passwordLabel.setText("原密码");
        passwordLabel.setTextColor(Color.WHITE);
        passwordLabel.setGravity(Gravity.CENTER_VERTICAL);
        passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        passwordRow.addView(passwordLabel, passwordLabelParams);

        // MATCH_PARENT inside the horizontal row gives the field the width left after the label.
        LinearLayout.LayoutParams passwordEditParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        passwordEdit = new PasswordEditext(getContext(), R.drawable.password_show1, R.drawable.password_hide1);
        passwordEdit.setPadding(Utils.getRealPixel(45), 0, Utils.getRealPixel(25), 0);
        passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        passwordEdit.setTextColor(Color.WHITE);
        // 0x80FFFFFF is white at roughly half alpha, which dims the hint.
        passwordEdit.setHintTextColor(0x80FFFFFF);
        passwordEdit.setHint("请填写原密码");
        passwordEdit.setCursorDrawable(R.drawable.color_cursor);
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)}); //限制输入字符个数
        passwordRow.addView(passwordEdit, passwordEditParams);

        //横线
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 1);
        View view = new View(context);
        contentLayout.addView(view, lineParams);
        view.setBackgroundResource(R.drawable.setting_line2);

        //下一步按钮
        LinearLayout.LayoutParams nextButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nextButtonParams.topMargin = Utils.getRealPixel(80);
        nextButton = new RelativeLayout(context);
        contentLayout.addView(nextButton, nextButtonParams);
        nextButton.setOnClickListener(clickListener);
        nextButton.setOnTouchListener(touchListener);
        nextButton.setBackgroundResource(R.drawable.about_button);

        LayoutParams nextTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nextTextParams.addRule(CENTER_IN_PARENT);
        nextText = new TextView(context);
        nextButton.addView(nextText, nextTextParams);
        nextText.setText("下一步");
        nextText.setTextSize(16f);
        // The leading ff in 0xff8eb69a makes the text colour fully opaque.
        nextText.setTextColor(0xff8eb69a);
    }

    /**
     * Must be called before the user submits, since verifyPassword sends phone and hands
     * effectData to the next page.
     */
    public void setData(String effectData, String phone)
    {
        this.effectData = effectData;
        this.phone = phone;
    }

    public void setEditPhoneCallBack(UserPhoneEditPage2.EditPhoneCallBack callBack)
    {
        this.editPhoneCallBack = callBack;
    }

    /**
     * @param psw 校验密码
     */
    public void verifyPassword(String psw)
    {
        // Clearing any earlier dialog first means a second submit does not stack two loading
        // dialogs.
        dismissLoading();
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.showWithMessage("请稍后...");

        LoginBiz.setPasswordAsync(phone, Configure.getPocoAccessToken(), psw, handler, new RequestCallback<BaseResponseInfo>()
        {
            @Override
            public void onResult(BaseResponseInfo info)
            {
                // The dialog is dismissed before branching, so every outcome clears it.
                dismissLoading();

                if(info != null)
                {
                    if(info.mCode == 0) //0表示密码校验成功
                    {
                        // The edit page gets mutable ARGB_8888 copies because this page recycles
                        // its originals right after this.
                        UserPhoneEditPage2 page = new UserPhoneEditPage2(getContext(),
                                leftBitmap != null ? leftBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
                                rightBitmap != null ? rightBitmap.copy(Bitmap.Config.ARGB_8888, true) : null);
                        page.setEffectData(effectData);
                        page.setEditPhoneCallBack(editPhoneCallBack);

                        //回收本页面的图片
                        recycleBitmaps();

                        // The edit page is shown, tagged with its class's simple name, and only
                        // then is this page closed.
                        MainActivity.activity.showTaggedPopPage(page, page.getClass().getSimpleName());
                        MainActivity.activity.closePopPage(UserPhonePswCheckPage2.this);
                    }
                    else if(info.mCode == BaseResponseInfo.CODE_205 || info.mCode == BaseResponseInfo.CODE_216)
                    {
                        // Only the response-code handler runs for these two codes; no dialog is
                        // shown here.
                        ServiceUtils.handleResponseCode(info.mCode, handler, null);
                    }

                    else
                    {
                        // The captured activity bitmap becomes the dialog's backdrop; the cast
                        // throws ClassCastException if the page's context is not an Activity.
                        Bitmap bg = Utils.captureActivityBitmap((Activity)getContext());
                        CustomDialog dialog = new CustomDialog(getContext(), bg, "您输入的密码不正确!", null, "确定", new CustomDialog.Listener()
                        {
                            @Override
                            public void onCancel()
                            {

                            }

                            @Override
                            public void onConfirm()
                            {
                                // Confirming clears the field so the password can be retyped;
                                // cancelling leaves it untouched.
                                passwordEdit.setText("");
                            }
                        });
                        MainActivity.activity.showPopPage(dialog);
                    }
                }
                else
                {
                    // A null result is treated as a network failure.
                    ToastUtils.showToast(getContext(), "验证密码错误,网络异常");
                }
            }
        });
    }

    /**
     * Does nothing when no dialog is open; nulling the field lets verifyPassword create a fresh
     * one.
     */
    private void dismissLoading()
    {
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The isRecycled check and nulling let onBack, onClose and the success path all call this
     * without recycling a bitmap twice; afterwards the copies in verifyPassword are skipped,
     * because the fields are null.
     */
    private void recycleBitmaps()
    {
        if(leftBitmap != null && !leftBitmap.isRecycled())
        {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if(rightBitmap != null && !rightBitmap.isRecycled())
        {
            rightBitmap.recycle();
            rightBitmap = null;
        }
    }

    /**
     * Returns false without doing anything, like most hooks below.
     */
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

    public boolean onRestart()
    {
        return false;
    }

    /**
     * Closing frees the side bitmaps.
     */
    @Override
    public void onClose()
    {
        recycleBitmaps();
    }

    @Override
    public void onRestore()
    {

    }

    @Override
    public boolean onResume()
    {
        return false;
    }

    @Override
    public boolean onStart()
    {
        return false;
    }

    /**
     * Going back also frees the side bitmaps before returning false.
     */
    @Override
    public boolean onBack()
    {
        recycleBitmaps();
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }
}
