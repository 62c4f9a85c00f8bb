/*
 * Records the dialog choice (true for the upload button, false for the cancel button), then sends
 * a back press, which starts the dialog's exit; clicks on any other view are ignored.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.janeplus.MainActivity;

class ButtonClickListener implements View.OnClickListener {
    UploadFailDialog dialog;
    @Override
    public void onClick(View view) {
        if (view == dialog.uploadButton) {
            dialog.confirmed = true;
            MainActivity.activity.onBackPressed();
        } else if (view == dialog.cancelButton) {
            dialog.confirmed = false;
            MainActivity.activity.onBackPressed();
        }
    }
}
