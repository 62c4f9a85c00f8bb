/*
 * Forwards page start and end events to Baidu's StatService and logs each call. A null context or
 * page name skips the report and only logs.
 */
package cn.garmevio.statistics;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;

public class ThirdStatistics {

    public static void startPage(Context context, String pageName){
        // Both arguments must be non-null. Otherwise StatService is not called, and only the log
        // line records the pageName.
        if(context != null && pageName != null){
            StatService.onPageStart(context, pageName);
            Log.i("ThirdStatistics", "onPageStart: pageName = "+pageName);
        }else {
            Log.i("ThirdStatistics", "onPageStart: context == null pageName = "+pageName);
        }
    }

    public static void endPage(Context context, String pageName){
        if(context != null && pageName != null){
            StatService.onPageEnd(context, pageName);
            Log.i("ThirdStatistics", "onPageEnd: pageName = "+pageName);
        }else {
            Log.i("ThirdStatistics", "onPageEnd: context == null pageName = "+pageName);
        }
    }
}
