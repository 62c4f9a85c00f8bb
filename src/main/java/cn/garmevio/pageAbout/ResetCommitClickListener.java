/*
 * Handles debounced clicks on the reset-password commit page. The back area hides the keyboard and
 * pops the page through the main activity. The submit button checks the typed password's length
 * and passes it to the page's submitReset. The page field must be assigned before any click
 * arrives, because every branch reads it.
 */
package cn.garmevio.pageAbout;

import android.view.View;

import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

class ResetCommitClickListener extends NoDoubleClickListener
{
    UserResetPswCommitPage2 page;

    @Override
    public void onValidClick(View v)
    {
        if(v == page.backLayout)
        {
            Utils.hideKeyboard(page.getContext(),page.getApplicationWindowToken());
            MainActivity.activity.onBackPressed();
        }
        else if(v == page.submitButton)
        {
            Utils.hideKeyboard(page.getContext(), page.getApplicationWindowToken());

            String newPsw = page.passwordEdit.getText().toString();
            if(newPsw.length() != 0)
            {
                // Both bounds are inclusive: 8 and 20 characters pass, while 7 or 21 show the
                // length toast.
                if(newPsw.length() >= 8 && newPsw.length() <= 20)
                {
                    page.newPassword = newPsw;
                    // The single field's text is passed as both the new and the repeated password.
                    page.submitReset(newPsw, newPsw, page.phone);
                }
                else
                {
                    ToastUtils.showToast(page.getContext(),"密码长度应为8-20位！");
                }
            }
            else
            {
                ToastUtils.showToast(page.getContext(),"请设置新密码！");
            }
        }
    }
}
