/*
 * Static entry points for usage statistics, all sharing context and counter state set by
 * init_TongJi, which must run first. The context passed there must be an Activity, since it is
 * cast when the counter is built. add_using_count translates an id through TJCode.map before
 * counting, while add_using_id_count counts the id as given. add_http_count forwards URLs to the
 * HTTP counter, and iamlive sends a liveness signal.
 */
package cn.garmevio.janeplus;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.config.TJCode;
import cn.garmevio.statistics.CountCoreV2;

import java.util.Map;

public class TongJi {
	private static Context mcontext=null;
	private static CountCoreV2 m_count=null;
	private static TongJiHttp m_countHttp = null;
	public static Map<String, String> map;

	public static void init_TongJi(Context context){
		mcontext=context;
		if (mcontext!=null) {
			m_count = new CountCoreV2((Activity) mcontext);
		}
		m_countHttp = new TongJiHttp();
		TJCode.init();
	}


	public static void add_using_count(String id){
		// Before init, or with a null context, these calls return without recording anything.
		if (mcontext!=null&&m_count!=null) {
			if (id!=null) {
				String idd=TJCode.map.get(id);
				// Ids with no mapping or an empty mapping are skipped.
				if(idd!=null&&!idd.equals("")){
					System.out.println("tongji:"+ id +","+idd);
					// The timestamp is whole seconds: 1700000000123 ms becomes "1700000000".
					m_count.AddCount(idd, System.currentTimeMillis() / 1000 + "");
				}
			}
		}
	}

	public static void add_http_count(String url){
		if (url!=null) {
			// Relies on init_TongJi having created the HTTP counter; it does not check the
			// context.
			m_countHttp.AddHttpCount(url);
		}
	}

	public static void add_using_id_count(String id){
		if (mcontext!=null&&m_count!=null){
			if (id!=null&&id!=null&&!id.equals("")) {
				m_count.AddCount(id, System.currentTimeMillis() / 1000 + "");
			}
		}
	}

	public static void iamlive(){
		if (mcontext!=null&&m_count!=null) {
			m_count.IAmLive();
		}
	}
}
