/*
 * Creates toasts whose custom view shows a message, a sign and a points line, offset vertically by
 * half of ShareData.screenHeight.
 */
package cn.garmevio.utils;

import cn.garmevio.tianutils.ShareData;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class JiFenToast extends Toast
{
	protected JiFenToast(){
		super(null);
	}
	
	
	@Override
	public void setText(CharSequence s) {
		super.setText(s);
	}


	/**
     * 创建显示三行文字的Toast
     */
    public static Toast makeToast(Context context, String message,String sign,String points, int duration) {
        // A plain Toast is built here, so the protected constructor and the setText override of
        // this subclass play no part.
        Toast result = new Toast(context);
        
        JiFenToastView v = new JiFenToastView(context);
		v.setMessage(message);
		v.setSign(sign);
		v.setPoints(points);

		result.setView(v);
        // The y offset is minus half of ShareData.screenHeight.
        result.setGravity(Gravity.CENTER_HORIZONTAL, 0, -ShareData.screenHeight/2);
        result.setDuration(duration);

        return result;
    }


}
