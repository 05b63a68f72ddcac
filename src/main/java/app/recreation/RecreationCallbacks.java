/*
 * Implements every activity lifecycle callback as an empty method, so registering it on its own
 * changes no behaviour. target is its only state, and none of these callbacks reads or writes it.
 */
package app.recreation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Lifecycle callbacks watching an activity being recreated; target is its token. */
public class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object target;

    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
