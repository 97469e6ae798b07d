/*
 * Click handler for the new-photo tile. Unless a transition is already under way, it marks the
 * activity as transitioning and not loaded, then fades out the grid and opens the title screen.
 */
package dallatix.talkingpets.my.activities.templates;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    final TemplateSelectionActivity activity;

    ExitClickListener(TemplateSelectionActivity templateSelectionActivity) {
        this.activity = templateSelectionActivity;
    }

    @Override
    public final void onClick(View view) {

        if (!activity.transitioning) {
            activity.loaded = false;
            activity.transitioning = true;
            TemplateSelectionActivity.fadeOutAndRun(activity, new NavigateToTitleRunnable(this));
        }
    }
}
