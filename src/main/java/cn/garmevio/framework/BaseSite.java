/*
 * Base for page descriptors that carry a type code and a parameter map and build their IPage on
 * request.
 */
package cn.garmevio.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class BaseSite 
{	
	public int type;
	public HashMap<String, Object> params;
	
	static public BaseSite newSite(Class<? extends BaseSite> cl)
	{
		// Stays null if reflective construction fails, so callers must check the result.
		BaseSite ret = null;
		
		try {
			ret = (BaseSite)cl.newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public abstract IPage createPage(Context context);
}
