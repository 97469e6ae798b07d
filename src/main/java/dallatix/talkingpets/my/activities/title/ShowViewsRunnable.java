/*
 * When run, makes the title screen's logo, take-photo button and choose-photo button visible
 * again, reaching each view through the activity's getters.
 */
package dallatix.talkingpets.my.activities.title;

import android.view.View;

final class ShowViewsRunnable implements Runnable {

    private TitleActivity activity;

    ShowViewsRunnable(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.getLogoImageView().setVisibility(View.VISIBLE);
        activity.getTakePhotoButton().setVisibility(View.VISIBLE);
        activity.getChoosePhotoButton().setVisibility(View.VISIBLE);
    }
}
