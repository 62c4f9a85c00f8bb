/*
 * Android service that, each time it is started with a non-null intent, loads configuration and
 * then has the TongJiII instance run sendOff followed by sendOnDead; the static start and stop
 * helpers drive it from any Context.
 */
package cn.garmevio.statisticsII;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.garmevio.config.Configure;

public class TJService extends Service {

    private TongJiII tongJi;
    public static void start(Context context){
        Log.d("TJService","startTJService");
        context.startService(new Intent(context,TJService.class));
    }
    public static void stop(Context context){
        Log.d("TJService","stopTJService");
        context.stopService(new Intent(context,TJService.class));
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is reached only through start
        // and stop.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all work; a failed config load is only printed, so both send calls
        // still run afterwards.
        if (intent != null) {
            try {
                Configure.loadConfig(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tongJi = TongJiII.getInstance(this);
            tongJi.sendOff();
            Log.d("TJService","sendClick");
            tongJi.sendOnDead();
            Log.d("TJService","sendDead");
        }
        // The base return value lets the system restart the service, and such a restart may pass
        // the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }
}
