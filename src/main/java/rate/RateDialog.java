/*
 * Shows a two-button prompt asking the user to rate the app. On construction it starts a Play
 * review-flow request and keeps the ReviewInfo if the request succeeds. Choosing yes turns off the
 * rate-dialog preference, logs an analytics event and sends a local RATE_REQUEST broadcast;
 * choosing no only logs. The dialog closes after either choice.
 */
package rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import constants.AnalyticsEvents;
import utils.AppPreferences;
import utils.IntentKeys;

import dallatix.talkingpets.my.R;

public class RateDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public Button yesButton;
    public Button noButton;
    public AppPreferences prefs;
    public FirebaseAnalytics analytics;
    Bundle bundle = new Bundle();
    ReviewInfo reviewInfo;
    ReviewManager reviewManager;


    /**
     * The review request is asynchronous, so reviewInfo stays null until the task completes and
     * stays null if the task fails.
     */
    public RateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        prefs = AppPreferences.getInstance(activity);
        analytics = FirebaseAnalytics.getInstance(activity);
        reviewManager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request =  reviewManager.requestReviewFlow();
         request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
             @Override
             public void onComplete(Task<ReviewInfo> task) {
                 if (task.isSuccessful())
                   reviewInfo = task.getResult();
             }
            });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(0.6f);
            // The transparent background lets the layout draw its own shape over a 0.6 dim of the
            // activity behind it.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.view_rate_dialog_old);
        // Both buttons must exist in this layout, or setting their listeners throws
        // NullPointerException.
        yesButton = (Button) findViewById(R.id.yesButton);
        noButton = (Button) findViewById(R.id.noButton);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    private void broadcastRateRequest() {
        Intent intent = new Intent(IntentKeys.RATE_REQUEST);
        // Only receivers registered for this action with LocalBroadcastManager in this app process
        // get it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yesButton:
                // Only the yes path changes the preference; no leaves it as it was.
                prefs.setShowRateDialog(false);
                analytics.logEvent(AnalyticsEvents.RATE_YES_CLICK, new Bundle());
                broadcastRateRequest();
                break;
            case R.id.noButton:
                analytics.logEvent(AnalyticsEvents.RATE_NO_CLICK, new Bundle());
        }
        // Runs for either button and for any other view that uses this listener.
        dismiss();
    }
}
