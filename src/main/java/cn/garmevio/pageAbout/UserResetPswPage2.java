/*
 * Holds the state of the password-reset page, where a phone number and a code are entered.
 * ResetPageClickListener, ResetPageTouchListener and ResetCountDownTimer read and write its
 * package-private fields. verifyCode shows a loading dialog and starts a thread that builds a JSON
 * object of the phone and the code. fetchCode sets the code button to a fetching label and starts
 * its own thread.
 */
package cn.garmevio.pageAbout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.LoadingDialogV1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页面(这个只是一个简单手机号和验证码的输入页面,没有其他业务逻辑)
 */
public class UserResetPswPage2 extends RelativeLayout implements IPage
{
    Context context;
    private Bitmap leftBitmap, rightBitmap;

    RelativeLayout backLayout;
    RelativeLayout nextButton;
    TextView getCodeButton;
    EditTextWithDel phoneEdit;
    EditTextWithDel codeEdit;

    /**
     * savedPhone holds the number from the last code request; codeType is passed to fetchCode with
     * it.
     */
    String savedPhone;
    String codeType;

    /**
     * Cleared by ResetPageClickListener on a code request and by each timer tick; set true again
     * only by ResetCountDownTimer.onFinish.
     */
    boolean canResend; //用来标示是否可以再次获取验证码
    /**
     * Cancelled by ResetPageClickListener before verifying while canResend is false.
     */
    CountDownTimer resendTimer;

    private LoadingDialogV1 loadingDialog;

    protected UserResetPswPage2()
    {
        super(null);
    }

    void verifyCode(final String phone, final String code)
    {
        // Dismissing any open dialog first keeps only one on screen.
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.showWithMessage("请稍后...");

        // The JSON object is built on a new thread, with the values stored under the keys phone
        // and verify_code.
        submitThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject param = new JSONObject();
                try
                {
                    param.put("phone", phone);
                    param.put("verify_code", code);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
        submitThread.start();
    }

    void fetchCode(final String phone, final String type)
    {
        // The fetching label remains until ResetCountDownTimer's ticks or finish overwrite the
        // button text.
        getCodeButton.setText("正在获取...");

        fetchThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
        fetchThread.start();
    }

    private Thread fetchThread;
    private Thread submitThread;

    /**
     * The isRecycled check and nulling let both onBack and onClose call this without recycling a
     * bitmap twice.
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

    @Override
    public void onClose()
    {
        // Closing frees the side bitmaps.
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

    @Override
    public boolean onBack()
    {
        // Going back also frees the side bitmaps before returning false.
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
