package cn.garmevio.cloudStorage;

import android.view.View;

import cn.garmevio.janeplus.MainActivity;

class ProgressAlertDialog$4 implements View.OnClickListener {
    ProgressAlertDialog dialog;

    @Override
    public void onClick(View v) {
        // Records the choice, then goes through back so closing always runs onBack and the hide
        // animation.
        if (v == dialog.confirmButton) {
            dialog.confirmed = true;
            MainActivity.activity.onBackPressed();
        } else if (v == dialog.cancelButton) {
            dialog.confirmed = false;
            MainActivity.activity.onBackPressed();
        }
    }
}
