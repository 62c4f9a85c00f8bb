/*
 * Holds the state of the reset-password commit page. ResetCommitClickListener and
 * ResetCommitTouchListener read its back area, submit button and password field, and its phone and
 * new password. Its boolean page hooks return false, while closing or going back recycles the side
 * bitmaps.
 */
package cn.garmevio.pageAbout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.ui.PasswordEditext;

public class UserResetPswCommitPage2 extends RelativeLayout implements IPage
{
    private Bitmap leftBitmap, rightBitmap;

    /**
     * The listeners compare these views by identity to tell which control was touched.
     */
    RelativeLayout backLayout;
    RelativeLayout submitButton;
    PasswordEditext passwordEdit;

    /**
     * phone is passed to submitReset; newPassword is set by ResetCommitClickListener just before
     * that call.
     */
    public String phone;
    public String newPassword;

    protected UserResetPswCommitPage2()
    {
        super(null);
    }

    void submitReset(final String newPsw, final String againPsw, final String phone)
    {
    }

    /**
     * The isRecycled check and nulling keep onBack followed by onClose from recycling a bitmap
     * twice.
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
