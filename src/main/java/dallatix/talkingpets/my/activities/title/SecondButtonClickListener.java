package dallatix.talkingpets.my.activities.title;

import android.view.View;

final class SecondButtonClickListener implements View.OnClickListener {

    final TitleActivity activity;

    SecondButtonClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the photo capture to hideViewsAndRun as a runnable instead of calling it directly.
     */
    @Override
    public final void onClick(View view) {
        TitleActivity.Companion.hideViewsAndRun(activity, new ShowTitleRunnable(this));
    }
}
