/*
 * Routes debounced clicks on the reset page. Back hides the keyboard and pops the page. Next
 * checks that the phone and code are non-empty, then calls verifyCode. The code button requests a
 * code through fetchCode. It shares canResend, savedPhone and resendTimer with the page and with
 * ResetCountDownTimer, which sets canResend again when its countdown ends.
 */
package cn.garmevio.pageAbout;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

class ResetPageClickListener extends NoDoubleClickListener
{
    UserResetPswPage2 page;

    @Override
    public void onValidClick(View v)
    {
        if (v == page.backLayout) {
            Utils.hideKeyboard(page.context, page.getApplicationWindowToken());
            MainActivity.activity.onBackPressed();
        } else if (v == page.nextButton) {
            Utils.hideKeyboard(page.context, page.getApplicationWindowToken());

            String phone = page.phoneEdit.getText().toString().trim();
            // Inner spaces are stripped too, so "123 456" becomes "123456"; only emptiness is
            // checked, not the number's format.
            phone = phone.replace(" ", "");
            if (phone.length() != 0) {
                String verifyCode = page.codeEdit.getText().toString();
                if (verifyCode.length() != 0) {
                    // canResend is false from a code request until the countdown finishes, so the
                    // timer is cancelled in that state before the code is verified.
                    if (!page.canResend) {
                        page.resendTimer.cancel();
                    }
                    page.verifyCode(phone, verifyCode);
                } else {
                    ToastUtils.showToast(page.getContext(), "请填写验证码");
                }
            } else {
                ToastUtils.showToast(page.getContext(), "请正确填写手机号码");
            }
        } else if (v == page.getCodeButton) {
            // While canResend is false the click is ignored entirely, which blocks repeated code
            // requests.
            if (page.canResend) {
                Utils.hideKeyboard(page.context, page.getApplicationWindowToken());

                String phone = page.phoneEdit.getText().toString().trim();
                phone = phone.replace(" ", "");
                if (phone.length() != 0) {
                    page.savedPhone = phone;
                    if (NetWorkUtils.isNetworkAvailable(page.getContext())) {
                        // The flag is cleared before fetchCode so a second tap cannot start
                        // another request; without network it stays true and the user can retry.
                        page.canResend = false;
                        page.getCodeButton.setFocusable(false);
                        page.fetchCode(page.savedPhone, page.codeType);
                    } else {
                        ToastUtils.showToast(page.getContext(), "无网络连接");
                    }
                } else {
                    Toast toast = Toast.makeText(page.getContext(), "请正确填写手机号码", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        }
    }
}
