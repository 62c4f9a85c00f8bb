/*
 * Sends every click to the page activity's onBackPressed; the page field must be set before any
 * click arrives.
 */
package cn.garmevio.ImageBrowserPage;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    ImageBrowserPage page;

    @Override
    public void onClick(View v) {
        page.activity.onBackPressed();
    }
}
