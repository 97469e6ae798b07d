/*
 * The only state is a weak reference. The constructor seeds it, three lifecycle callbacks replace
 * it, two clear it, and getActivity reads it. Without register, only the constructor's activity is
 * ever returned.
 */
package billing3;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Follows the app's activities once registered: the one last created, started or resumed is
 * current until it stops or is destroyed.
 */
public final class DefaultActivityProvider implements ActivityProvider, Application.ActivityLifecycleCallbacks {

    /**
     * Weak, so a finished activity can still be garbage-collected; get() then returns null.
     */
    private WeakReference<Activity> current;

    public DefaultActivityProvider(Activity activity) {
        this.current = new WeakReference<>(activity);
    }

    // Default-argument form: mask bit 1 starts with no activity.
    public DefaultActivityProvider(Activity activity, int mask, DefaultConstructorMarker marker) {
        // With bit 1 set, the reference starts out holding null.
        this((mask & 1) != 0 ? null : activity);
    }

    public final void register(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public Activity getActivity() {
        // Null after the current activity stops or is destroyed, or once it has been collected.
        return this.current.get();
    }

    private void setCurrent(Activity activity) {
        this.current = new WeakReference<>(activity);
    }

    private void clearIfCurrent(Activity activity) {
        // Identity check: if activity B has started before A stops, A's stop leaves B current.
        if (this.current.get() == activity) {
            this.current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrent(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setCurrent(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrent(activity);
    }

    // A paused activity stays current, and saving state changes nothing.
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        clearIfCurrent(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        clearIfCurrent(activity);
    }
}
