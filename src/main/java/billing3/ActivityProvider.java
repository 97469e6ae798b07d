package billing3;

import android.app.Activity;

/**
 * Gives the activity a purchase flow can be launched from, or null when there is none.
 */
public interface ActivityProvider {

    Activity getActivity();
}
