/*
 * Registers for every activity's lifecycle when constructed and acts only on resume, checking that
 * screen's banner against the stored premium flag.
 */
package bootstrap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.ads.MaxAdView;

import dallatix.talkingpets.my.R;
import utils.AppPreferences;

/**
 * Keeps banners away from premium users: a banner still showing when its screen comes back after
 * a purchase is destroyed and hidden.
 */
public class AdsBootstrap implements Application.ActivityLifecycleCallbacks {

    public AdsBootstrap(Application app) {
        // Creating the object is all it takes to start listening; events from before construction
        // are not seen.
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Looked up on each resume; a screen without this view returns null, which the instanceof
        // test turns away.
        View banner = activity.findViewById(R.id.banner_ad_view);
        // The visibility test makes the teardown happen once: afterwards the banner is GONE and
        // later resumes skip it.
        if (banner instanceof MaxAdView && banner.getVisibility() == View.VISIBLE
                && AppPreferences.getInstance(activity.getApplicationContext()).isPremium()) {
            ((MaxAdView) banner).destroy();
            banner.setVisibility(View.GONE);
        }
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
