/*
 * Activity lifecycle callbacks that feed FrameworkApp: they count started activities to detect
 * foreground and background moves, start and end sessions from the stored stop time, and track the
 * resumed activity and framework. The app field must be set before any callback runs.
 */
package cn.garmevio.framework2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class FrameworkAppLifecycle implements Application.ActivityLifecycleCallbacks {

    FrameworkApp app;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(app.activityCount == 0) {
            app.getFirstRunTime();
        }
    }
    @Override
    public void onActivityStarted(Activity activity) {
        // Count zero means the app is coming to the foreground.
        if (app.activityCount == 0) {
            long now = System.currentTimeMillis();

            long stop = app.getStopRunTime();
            // A new session begins when the background gap beats the timeout and the stop was not
            // already closed by timeoutHandler, which sets lastRunTime to this same stop; for
            // example, a stop 60 seconds ago with a 40-second timeout starts a new session.
            if (stop != 0 && (now - stop) > app.getSessionTimeout() && stop != app.getLastRunTime()) {
                app.setLastRunTime(stop);
                app.onSessionEnd(true);
                app.saveVersionCode();
                app.setCurRunTime(0);
            }

            if (app.getCurRunTime() == 0) {
                app.setCurRunTime(now);
            }

            app.onEnterForeground();
        }
        app.activityCount ++;
        // Any start cancels a pending background timeout.
        app.timeoutHandler.removeMessages(500);
    }
    @Override
    public void onActivityResumed(Activity activity) {
        app.currentActivity = activity;
        if(app.currentActivity instanceof IFramework) {
            app.currentFramework = (IFramework)app.currentActivity;
        }
    }
    @Override
    public void onActivityPaused(Activity activity) {

    }
    @Override
    public void onActivityStopped(Activity activity) {
        app.activityCount --;
        // Clamped so an unbalanced stop cannot push the count below zero.
        if(app.activityCount < 0) {
            app.activityCount = 0;
        }
        if (app.activityCount == 0) {
            app.recordStopTime();
            app.timeoutHandler.removeMessages(500);
            // Rearms the session timeout from the latest background move.
            app.timeoutHandler.sendEmptyMessageDelayed(500, app.getSessionTimeout());
            app.onEnterBackground();
        }
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (app.currentActivity == activity) {
            app.currentActivity = null;
        }
        if (app.currentFramework == activity) {
            app.currentFramework = null;
        }
        // A configuration change recreates the activity, so it is not treated as the app closing.
        if (app.activityCount == 0 && !activity.isChangingConfigurations()) {
            app.onAppDestroy();
            app.firstRun = false;
            app.saveVersionCode();
        }
    }
}
