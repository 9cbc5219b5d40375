/*
 * Registered as the application's lifecycle callbacks, this class reacts to one event only: each
 * time any activity resumes, it calls MainActivity.showAdOnOpen. The six other callbacks are left
 * empty.
 */
package ixveto.com.socksip;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixveto.vpn2share.MainActivity;

/**
 * Shows the app-open ad that is waiting, if any, whenever an activity comes to the front.
 */
public class activityCicleCheck implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        // No check is made here, so whether an ad actually appears is decided wholly inside
        // showAdOnOpen.
        MainActivity.showAdOnOpen();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
