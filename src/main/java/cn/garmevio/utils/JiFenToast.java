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
    public static Toast makeToast(Context context, String text1,String text2,String text3, int duration) {
        // Builds a plain Toast, not a JiFenToast, hosting the three-line view.
        Toast result = new Toast(context);
        
        JiFenToastView v = new JiFenToastView(context);
		v.settext1(text1);
		v.settext2(text2);
		v.settext3(text3);

		result.setView(v);
        // The y offset is minus half of ShareData.screenHeight.
        result.setGravity(Gravity.CENTER_HORIZONTAL, 0, -ShareData.screenHeight/2);
        result.setDuration(duration);

        return result;
    }


}
