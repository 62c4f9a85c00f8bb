/*
 * Builds a "set new password" page entirely in code: a translucent top bar with cancel, title and
 * commit buttons, then one password row and a thin separator. Before the user commits, the caller
 * supplies the phone number, verify code and user id through setPhoneNumAndVerityCode, and may
 * supply a screenshot background through setEffectData and a success callback through
 * setEditPhoneCallBack. On commit the password length is checked, and resetPassword sends the
 * request on a worker thread. It then hops back to the main thread through mHandler to dismiss the
 * loading dialog, show the outcome and, on success, notify the callback and close the page. Every
 * IPage hook here does nothing: onClose and onRestore are empty, and the others return false.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garmevio.httpService.LoginInfo;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

/**
 * 功能:修改密码
 */

public class UserResetPswCommitPage extends LinearLayout implements IPage {

    /**
     * Set by setPhoneNumAndVerityCode. setEffectData also overwrites phoneNum. verityCode is sent
     * as verify_code, and phoneNum is handed to the callback on success.
     */
    public String verityCode,phoneNum;

    /**
     * Holds the last password that passed the length check, stored just before the request is
     * sent.
     */
    public String pwd;

    /**
     * ARGB colour with alpha 0xb2 over white, shared by the input row background and the
     * separator.
     */
    private final int mItemColor = 0xb2ffffff;

    /**
     * Top bar height, derived from 74 through Utils.getRealPixel; the other sizes use
     * getRealPixel3 instead.
     */
    private int topBarHeight = Utils.getRealPixel(74);

    private RelativeLayout mTopTabFr;


    //中间文字
    private TextView mCenterText;

    //返回按钮
    ImageView mCancelBtn;
    //提交按钮
    ImageView mCommitBtn;
    // 加载提示框
    LoadingDialogV1 mLoadingDlg;

    /**
     * Holds the label on the left and the input filling the rest of the row.
     */
    private RelativeLayout telPhoneCon;//新密码输入栏

    //输入新密码
    PasswordEditext telPhoneInput;
    private TextView telPhoneTv;
    private ImageView telPhoneSeparation;
    /**
     * Row height, also used as the layout height of telPhoneCon.
     */
    private int rowHeight = Utils.getRealPixel3(112);

    /**
     * Set only by setEffectData when given a live bitmap; validation dialogs receive their own
     * mutable ARGB_8888 copy of it, or null when it is unset.
     */
    Bitmap mScreenBmp;

    /**
     * Shared by both top-bar buttons and dispatched by comparing the clicked view's identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            //返回按钮
            if(v == mCancelBtn){
                // The keyboard is hidden before the page goes back, so it does not stay up over
                // the previous page.
                Utils.hideKeyboard(getContext(),getApplicationWindowToken());
                MainActivity.mActivity.onBackPressed();
            }
            //提交新密码
            else if(v == mCommitBtn){
                Utils.hideKeyboard(getContext(),getApplicationWindowToken());
                CustomDialog dialog;
                // This local shadows the pwd field; the field is assigned only once validation
                // passes.
                String pwd = telPhoneInput.getText().toString();
                // Empty input gets its own message before the range check. For example, 0 chars
                // shows "请设置新密码", 7 chars shows the length message, and 8 chars goes on to the
                // request.
                if(pwd.length()==0){
                    dialog = new CustomDialog(getContext(),mScreenBmp !=null?mScreenBmp.copy(Bitmap.Config.ARGB_8888,true):null,"请设置新密码！",null,"确定",null);
                    MainActivity.mActivity.popupPage(dialog);
                }else if(pwd.length()<8||pwd.length()>20){
                    dialog = new CustomDialog(getContext(),mScreenBmp !=null?mScreenBmp.copy(Bitmap.Config.ARGB_8888,true):null,"密码长度应为8-20位！",null,"确定",null);
                    MainActivity.mActivity.popupPage(dialog);
                }else {
                    UserResetPswCommitPage.this.pwd = pwd;
                    // There is only one input field, so the same text is sent as both the new and
                    // the confirm password.
                    resetPassword(pwd,pwd,verityCode);
                }

            }
        }
    };

    /**
     * Dims a button to half opacity on press and restores it on release, for both top-bar buttons.
     */
    private View.OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                if(v == mCancelBtn){
                    mCancelBtn.setAlpha(0.5f);
                }else if(v == mCommitBtn){
                    mCommitBtn.setAlpha(0.5f);
                }
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                if(v == mCancelBtn){
                    mCancelBtn.setAlpha(1f);
                }else if(v == mCommitBtn){
                    mCommitBtn.setAlpha(1f);
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // this touch feedback.
            return false;
        }
    };

    public String userId;
    /**
     * Replaces any existing loading dialog, then builds the JSON body and calls
     * ServiceUtils.resetPWD on a new thread. All UI work afterwards is posted to the main looper.
     * userId and verityCode must already be set by setPhoneNumAndVerityCode.
     */
    final void resetPassword(final String pwd,final String pwd2,final String verityCode){
        // Dismissing the previous dialog first keeps repeated commits from stacking loading
        // dialogs.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
            mLoadingDlg = null;
        }
        mLoadingDlg = new LoadingDialogV1(getContext());
        mLoadingDlg.show("请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The request body carries the user id, both passwords, the verify code and
                // b_verify_pwd set to false.
                JSONObject tempJO = new JSONObject();
                try {
                    tempJO.put("user_id",userId);
                    tempJO.put("new_pwd",pwd);
                    tempJO.put("confirm_pwd",pwd2);
                    tempJO.put("verify_code",verityCode);
                    tempJO.put("b_verify_pwd",false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null result is treated as a network failure in the else branch below; a
                // non-null result is judged by its code.
                final LoginInfo okretuenInfo = ServiceUtils.resetPWD(tempJO);
                // Dialogs, toasts and page changes must run on the main thread, so the result is
                // handled through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null-checked because the field may already have been cleared or replaced
                        // by a later call.
                        if (mLoadingDlg != null) {
                            mLoadingDlg.dismiss();
                            mLoadingDlg = null;
                        }
                        if (okretuenInfo != null) {
                            // Only code 0 counts as success; any other code shows the same generic
                            // failure alert.
                            if (okretuenInfo.code == 0) {
                                ToastUtils.showToast(getContext(), "修改密码成功！");
                                if(editPhoneCallBack != null){
                                    // The callback receives the stored phone number, not the
                                    // password.
                                    editPhoneCallBack.sucessEditPhone(phoneNum);
                                }
                                // Closes this page only on success; on failure the user stays here
                                // to retry.
                                MainActivity.mActivity.closePopupPage(UserResetPswCommitPage.this);
                            } else {
                                new UIAlertViewDialog(getContext())
                                        .setTitle("提示")
                                        .setMessage("修改密码失败")
                                        .setNegativeButton("确定", null)
                                        .builder().show();
                            }
                        } else {
                            // Reached when resetPWD returns null.
                            ToastUtils.showToastVeritical(getContext(), "修改密码失败，网络异常");
                        }
                    }
                }); }
        }).start();
    }
    /**
     * Bound to the main looper. As a field initializer it already exists before either constructor
     * calls initilize.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Both constructors build the whole view tree through initilize.
     */
    public UserResetPswCommitPage(Context context) {
        super(context);
        initilize();
    }

    public UserResetPswCommitPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initilize();
    }

    /**
     * Adds children in order: top bar, input row, separator. Calling it again would add a second
     * copy of every view.
     */
    public void initilize(){
        //主布局
        this.setOrientation(LinearLayout.VERTICAL);

        //上面工具栏
        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT,topBarHeight);
        mTopTabFr = new RelativeLayout(getContext());
        this.addView(mTopTabFr,flp);
        // The top bar gets a translucent black background over whatever the page background is.
        mTopTabFr.setBackgroundColor(0x33000000);

        //顶部返回按钮
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The cancel button sits at the left edge, vertically centred, with a small margin.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.leftMargin = Utils.getRealPixel(10);
        mCancelBtn = new ImageView(getContext());
        mCancelBtn.setImageResource(R.drawable.framework_cancel_btn);
        mCancelBtn.setOnClickListener(mOnClickListener);
        mCancelBtn.setOnTouchListener(mOnTouchListener);
        mTopTabFr.addView(mCancelBtn,rlp);

        //标题
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterText = new TextView(getContext());
        mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mCenterText.setTextColor(Color.WHITE);
        mCenterText.setText("设置新密码");
        mTopTabFr.addView(mCenterText,rlp);
        //提交按钮
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The commit button mirrors the cancel button on the right edge.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.rightMargin = Utils.getRealPixel(10);
        mCommitBtn = new ImageView(getContext());
        mCommitBtn.setImageResource(R.drawable.framework_finish_btn);
        mCommitBtn.setOnClickListener(mOnClickListener);
        mCommitBtn.setOnTouchListener(mOnTouchListener);
        mTopTabFr.addView(mCommitBtn,rlp);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        // A top margin separates the input row from the top bar.
        layoutParams.topMargin = Utils.getRealPixel3(40);
        telPhoneCon = new RelativeLayout(getContext());
        telPhoneCon.setGravity(Gravity.CENTER_VERTICAL);
        telPhoneCon.setBackgroundColor(mItemColor);
        addView(telPhoneCon,layoutParams);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.leftMargin = Utils.getRealPixel3(40 );
        telPhoneTv = new TextView(getContext());
        telPhoneTv.setText("新密码");
        telPhoneTv.setTextColor(0xff535f56);
        telPhoneTv.setGravity(Gravity.CENTER_VERTICAL);
        telPhoneTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        telPhoneCon.addView(telPhoneTv,rlp);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // This left margin leaves room for the "新密码" label, which sits at 40 inside the same row.
        rlp.leftMargin = Utils.getRealPixel3(220);
        telPhoneInput = new PasswordEditext(getContext(), R.drawable.myself_userinfo308,R.drawable.myself_userinfo309);
        telPhoneInput.setPadding(0,0, Utils.getRealPixel3(40),0);
        telPhoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        telPhoneInput.setTextColor(0xbf535f56);
        telPhoneInput.setHintTextColor(0x4c535f56);
        telPhoneInput.setHint("请输入新密码");
        // Typing is capped at 20 characters, the same upper bound the commit check enforces.
        telPhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        telPhoneInput.setCursorDrawable(R.drawable.userinfo_16);
        telPhoneCon.addView(telPhoneInput,rlp);

        // The separator is 40 wide and 1 pixel tall, in the same colour as the row.
        LayoutParams layoutParams1 = new LayoutParams(Utils.getRealPixel3(40), 1);
        telPhoneSeparation = new ImageView(getContext());
        telPhoneSeparation.setScaleType(ImageView.ScaleType.FIT_XY);
        telPhoneSeparation.setBackgroundColor(mItemColor);
        addView(telPhoneSeparation,layoutParams1);

    }


    @Override
    public void onClose() {

    }

    @Override
    public void onRestore() {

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
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Null by default; it is called only after a successful reset.
     */
    EditPhoneCallBack editPhoneCallBack = null;
    public void  setEditPhoneCallBack(EditPhoneCallBack back){
        editPhoneCallBack = back;
    }
    public interface EditPhoneCallBack{
          void sucessEditPhone(String phone);
    }
    /**
     * A non-null, unrecycled bitmap becomes both the background and mScreenBmp. Otherwise the
     * default resource is shown and mScreenBmp keeps any earlier value. phoneNum is overwritten in
     * both cases.
     */
    public void  setEffectData(Bitmap bmp,String phone){
        if(bmp != null && !bmp.isRecycled()){
            mScreenBmp = bmp;
            BitmapDrawable tempBd = new BitmapDrawable(getContext().getResources(), mScreenBmp);
            setBackgroundDrawable(tempBd);
        }else{
            setBackgroundResource(R.drawable.framework_bk_0);
        }
        phoneNum = phone;
    }

    /**
     * Supplies the three values resetPassword sends or passes on; it should be called before the
     * user can commit.
     */
    public void setPhoneNumAndVerityCode(String phoneNum,String verityCode,String userId){
        this.phoneNum = phoneNum;
        this.verityCode = verityCode;
        this.userId = userId;
    }
}
