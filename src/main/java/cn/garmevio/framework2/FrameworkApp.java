/*
 * Tracks app sessions and run times for the framework, caching each timestamp in a field and
 * persisting it in the "framework2_app" preferences. FrameworkAppLifecycle drives it: it counts
 * started activities, records a stop time when the count reaches zero and arms timeoutHandler,
 * whose message 500 closes the session once the timeout passes in the background. It also keeps a
 * static list of at most five saved Framework2 objects, keyed by string, so an activity can
 * reclaim its framework after being recreated. Subclasses receive the foreground, background,
 * session-end and destroy hooks.
 */
package cn.garmevio.framework2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.tianutils.CommonUtils;

import java.util.ArrayList;

public class FrameworkApp {

    protected static FrameworkApp instance = null;
    protected static ArrayList<FrameworkData> savedData = new ArrayList<FrameworkData>();

    protected Application application;
    protected long lastRunTime;
    protected long stopRunTime;
    protected long curRunTime;
    protected boolean firstRun;
    protected int activityCount = 0;
    protected Activity currentActivity;
    protected IFramework currentFramework;

    /**
     * Built with no Looper argument, so messages run on the thread that created this object.
     */
    protected Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 500:
                    onForeground();
                    break;
            }
        }
    };

    protected FrameworkApp() {
    }

    /**
     * Runs when the app stays in the background past the timeout: the stop time becomes the last
     * run time, the session ends without a new start, and the current run time resets.
     */
    protected void onForeground() {
        setLastRunTime(getStopRunTime());
        onSessionEnd(false);
        setCurRunTime(0);
    }

    public void onEnterForeground() {}
    public void onEnterBackground() {}
    public void onSessionEnd(boolean newStart) {}
    public void onAppDestroy() {}

    public synchronized long getFirstRunTime()
    {
        long ret = 0;
        try {
            SharedPreferences pre = application.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
            if (pre != null) {
                ret = pre.getLong("framework2.first_run_time", 0);
                // A stored value of zero means no first run was ever recorded, so the current time
                // is saved and firstRun is set for this process.
                if(ret == 0) {
                    firstRun = true;
                    ret = System.currentTimeMillis();
                    SharedPreferences.Editor e = pre.edit();
                    if(e != null) {
                        e.putLong("framework2.first_run_time", ret);
                        e.commit();
                    }
                }
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized long getCurRunTime()
    {
        try {
            // Zero doubles as "not loaded", so a stored zero is read again on every call; the
            // stop-time and last-run-time getters use the same rule.
            if (curRunTime == 0) {
                SharedPreferences pre = application.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
                if (pre != null) {
                    curRunTime = pre.getLong("framework2.cur_run_time", 0);
                }
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }

        return curRunTime;
    }

    public synchronized void setCurRunTime(long value)
    {
        try {
            curRunTime = value;
            SharedPreferences pre = application.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
            if (pre != null) {
                SharedPreferences.Editor e = pre.edit();
                if(e != null) {
                    e.putLong("framework2.cur_run_time", curRunTime);
                    e.commit();
                }
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized long getStopRunTime()
    {
        try {
            if (stopRunTime == 0) {
                SharedPreferences pre = application.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
                if (pre != null) {
                    stopRunTime = pre.getLong("framework2.stop_run_time", 0);
                }
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }

        return stopRunTime;
    }

    protected synchronized void recordStopTime()
    {
        try {
            stopRunTime = System.currentTimeMillis();
            SharedPreferences pre = application.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
            if (pre != null) {
                SharedPreferences.Editor e = pre.edit();
                if(e != null) {
                    e.putLong("framework2.stop_run_time", stopRunTime);
                    e.commit();
                }
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public  int getSessionTimeout()
    {
        // Forty seconds in the background ends a session; subclasses may override this.
        return 40 * 1000;//40秒
    }

    public synchronized long getLastRunTime()
    {
        try
        {
            if (lastRunTime == 0) {
                SharedPreferences pre = application.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
                if (pre != null) {
                    lastRunTime = pre.getLong("framework2.last_run_time", 0);
                }
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }

        return lastRunTime;
    }

    protected synchronized void setLastRunTime(long value)
    {
        // Zero is ignored, so a missing stop time cannot overwrite a recorded last run time.
        if (value != 0) {
            try {
                lastRunTime = value;
                SharedPreferences pre = application.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
                if (pre != null) {
                    SharedPreferences.Editor e = pre.edit();
                    if(e != null) {
                        e.putLong("framework2.last_run_time", lastRunTime);
                        e.commit();
                    }
                }
            }
            catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void saveVersionCode()
    {
        try
        {
            SharedPreferences pre = application.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
            if(pre != null) {
                SharedPreferences.Editor e = pre.edit();
                if (e != null) {
                    e.putInt("framework2.last_ver_code", CommonUtils.getVersionCode(application));
                    e.commit();
                }
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }

    public synchronized static int indexOfData(String key) {
        if(key != null) {
            // Returns the position of the first entry with an equal key, or -1 for a null or
            // absent key.
            int found = 0;
            for(FrameworkData data : savedData) {
                if(data.key.equals(key)) {
                    return found;
                }
                found++;
            }
        }
        return -1;
    }
    public synchronized static FrameworkData removeData(String key) {
        FrameworkData ret = null;

        int index = indexOfData(key);
        if(index > -1) {
            ret = savedData.remove(index);
        }

        return ret;
    }
    public synchronized static void saveData(String key, Framework2 value) {
        // Replaces any entry with the same key, then drops the oldest: on a sixth distinct key,
        // the entry at index 0 is removed.
        removeData(key);
        savedData.add(new FrameworkData(key, value));

        while(savedData.size() > 5) {
            savedData.remove(0);
        }
    }

    protected static class FrameworkData {
        public String key;
        public Framework2 framework;

        public FrameworkData(String key, Framework2 framework) {
            this.key = key;
            this.framework = framework;
        }
    }
}
