/*
 * Page base that turns a full back-key press into onBack: the key-down is consumed and flagged,
 * and only a matching key-up fires the callback.
 */
package cn.garmevio.framework;

import android.view.KeyEvent;

import java.util.HashMap;

public abstract class IPage extends BasePage
{
	protected boolean backPressed;
	
	protected IPage()
	{
		super(null, null);
	}
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			ret = true;
			// Remembers the press so a lone key-up, such as one whose down went to another page,
			// is not treated as back.
			backPressed = true;
		}
		else
		{
			backPressed = false;
			ret = super.handleKeyDown(keyCode, event);
		}
		
		return ret;
	}
	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret;
		
		// Any other key-up clears the flag, so a stale press cannot fire onBack later.
		if(backPressed && keyCode == KeyEvent.KEYCODE_BACK)
		{
			ret = true;
			backPressed = false;
			onBack();
		}
		else
		{
			backPressed = false;
			ret = super.handleKeyUp(keyCode, event);
		}
		
		return ret;
	}
	
	public void onEnter(int type, HashMap<String, Object> params)
	{
	}
	public void onExit(int type, HashMap<String, Object> params)
	{
	}
	/**
	 * 初始化页面内容
	 * @param params 页面初始化参数
	 */
	public abstract void initPage(HashMap<String, Object> params);
	/**
	 * 返回键被按下事件
	 */
	public abstract void onBack();
}
