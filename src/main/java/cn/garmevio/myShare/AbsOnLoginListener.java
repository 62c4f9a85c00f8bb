/*
 * Base login listener for sharing. On success it posts a sticky LoginEvent on the default
 * EventBus, so subscribers that register later still receive it, then credits the daily open-app
 * points. Failure does nothing.
 */
package cn.garmevio.myShare;

import android.content.Context;

import cn.garmevio.userCenterPage.LoginEvent;
import cn.garmevio.userCenterPage.UserIntegralManager;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsOnLoginListener implements OnShareLoginListener {
    public Context context;

    public AbsOnLoginListener(Context context) {
        this.context = context;
    }

    @Override
    public void onLoginSuccess() {
        EventBus.getDefault().postSticky(new LoginEvent());

        UserIntegralManager.getInstance(context)
                .incomeIntegral(UserIntegralManager.ActionId.OpenAppEveryday);
    }

    @Override
    public void onLoginFailed() {
    }

}
