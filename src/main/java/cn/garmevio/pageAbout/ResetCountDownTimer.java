/*
 * Drives the 60-second resend countdown on the reset page's code button, ticking once per second
 * and toggling the page's canResend flag, which ResetPageClickListener reads.
 */
package cn.garmevio.pageAbout;

import android.os.CountDownTimer;

//验证码倒计时
class ResetCountDownTimer extends CountDownTimer
{
    UserResetPswPage2 page;

    protected ResetCountDownTimer(UserResetPswPage2 page)
    {
        super(60000L, 1000L);
        this.page = page;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        page.canResend = false;
        // Integer division floors the seconds, so 59400 ms left shows 59.
        page.getCodeButton.setText((millisUntilFinished / 1000) + "s重新获取");
    }

    @Override
    public void onFinish()
    {
        page.canResend = true;
        page.getCodeButton.setEnabled(true);
        page.getCodeButton.setText("重新获取");
    }
}
