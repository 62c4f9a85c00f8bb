/*
 * Gives press feedback on the commit page: the back area or submit button drops to half opacity on
 * finger down and returns to full opacity on finger up.
 */
package cn.garmevio.pageAbout;

import android.view.MotionEvent;
import android.view.View;

class ResetCommitTouchListener implements View.OnTouchListener
{
    UserResetPswCommitPage2 page;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(v == page.backLayout)
            {
                page.backLayout.setAlpha(0.5f);
            }
            else if(v == page.submitButton)
            {
                page.submitButton.setAlpha(0.5f);
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            if(v == page.backLayout)
            {
                page.backLayout.setAlpha(1.0f);
            }
            else if(v == page.submitButton)
            {
                page.submitButton.setAlpha(1.0f);
            }
        }
        // Returning false leaves the touch unconsumed, so the view's click handling, and with it
        // ResetCommitClickListener, still runs.
        return false;
    }
}
