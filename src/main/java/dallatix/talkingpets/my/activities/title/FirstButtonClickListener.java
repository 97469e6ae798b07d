package dallatix.talkingpets.my.activities.title;

import android.view.View;

final class FirstButtonClickListener implements View.OnClickListener {

    final TitleActivity activity;

    FirstButtonClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the gallery action to hideViewsAndRun as a runnable instead of calling it directly.
     */
    @Override
    public final void onClick(View view) {
        TitleActivity.Companion.hideViewsAndRun(activity, new FirstButtonActionRunnable(this));
    }
}
