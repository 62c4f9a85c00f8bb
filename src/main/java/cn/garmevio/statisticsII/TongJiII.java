package cn.garmevio.statisticsII;

import android.content.Context;
import android.util.Log;

import cn.garmevio.statistics.TongJi;

import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton that sends statistics. sqlHelper is static and shared by every
 * instance.
 */
public class TongJiII {


    private Context context;

    public static TongJiII instance;

    private static TJSqlHelper sqlHelper;

    public static TongJiII getInstance(Context context){
        if(instance == null){
            instance = new TongJiII(context);
        }
        return instance;
    }

    private TongJiII(Context context){
        this.context = context;
        sqlHelper = TJSqlHelper.getInstance(context);
    }


    /**
     * 发送on_live
     */
    public void sendOnLive(){
        Map<String, String> params = new TJParams(context)
                .setType(32896)
                .getParams();
        params.put("log_type", "on_live");
        TJRequest.sendOnline(context, params);
    }

    /**
     * 发送on_dead
     */
    public void sendOnDead(){
        Map<String, String> params = new TJParams(context)
                .setType(32897)
                .getParams();
        params.put("log_type", "on_dead");
        TJRequest.sendOnline(context, params);

    }

    /**
     * 发送off包的数据
     * 发送已记录的事件
     */
    public void sendOff(){
        Log.i("TJSqlHel1111", "sendOff: start");
        // Each queued package is passed to sendOffline. No off_package rows are deleted here.
        // Each query closes the database too, so it runs under the lock like the writes.
        List<Map<String, String>> result;
        synchronized (TongJi.lock){
            result = sqlHelper.queryOffPackage();
        }

        if(result != null){
            for (int i = 0; i < result.size(); i++) {
                TJRequest.sendOffline(context, result.get(i));
            }
        }

        String event;
        synchronized (TongJi.lock){
            event = sqlHelper.queryEvents();
            if(!event.equals("")){
                sqlHelper.clearEvents();
            }
        }
        // An empty string means no recorded events, so no off_click request is sent.
        if(!event.equals("")){
            // Events were cleared before the request, in the same TongJi.lock hold as the query,
            // so the next sendOff does not collect them again.
            Map<String, String> params = new TJParams(context)
                    .setType(32900)
                    .getParams();
            params.put("log_type", "off_click");
            if(event != null){
                params.put("event", event);
            }

            TJRequest.sendOnline(context, params);
        }
        Log.i("TJSqlHel1111", "sendOff: end");
    }


}
