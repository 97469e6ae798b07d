package tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends events with their parameters to Firebase Analytics.
 */
public final class FirebaseAnalytics2 {
    private final FirebaseAnalytics firebase;

    private FirebaseAnalytics2(FirebaseAnalytics firebase) {
        this.firebase = firebase;
    }

    public static FirebaseAnalytics2 getInstance(Context context) {
        return new FirebaseAnalytics2(FirebaseAnalytics.getInstance(context));
    }

    public void logEvent(String name, Bundle params) {
        firebase.logEvent(name, params);
    }
}
