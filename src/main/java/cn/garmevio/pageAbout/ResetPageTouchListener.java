/*
 * Gives press feedback on the reset page: the back area, next button or code button dims to half
 * opacity on finger down and returns to full opacity on finger up.
 */
package cn.garmevio.pageAbout;

import android.view.MotionEvent;
import android.view.View;

class ResetPageTouchListener implements View.OnTouchListener
{
    UserResetPswPage2 page;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(v == page.backLayout)
            {
                page.backLayout.setAlpha(0.5f);
            }
            else if(v == page.nextButton)
            {
                page.nextButton.setAlpha(0.5f);
            }
            else if(v == page.getCodeButton)
            {
                page.getCodeButton.setAlpha(0.5f);
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            if(v == page.backLayout)
            {
                page.backLayout.setAlpha(1.0f);
            }
            else if(v == page.nextButton)
            {
                page.nextButton.setAlpha(1.0f);
            }
            else if(v == page.getCodeButton)
            {
                page.getCodeButton.setAlpha(1.0f);
            }
        }
        // The touch is not consumed, so the click listener on the same view still fires.
        return false;
    }
}
