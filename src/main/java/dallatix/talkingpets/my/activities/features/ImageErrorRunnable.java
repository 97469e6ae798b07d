/*
 * Shows the image-read-failed error dialog over the activity that owns the given view, using the
 * title and message strings from resources.
 */
package dallatix.talkingpets.my.activities.features;

import android.app.Activity;
import android.content.Context;

import dallatix.talkingpets.my.R;
import dialogs.DialogHelper;

final class ImageErrorRunnable implements Runnable {

    private FeatureSelectionView view;
    private Throwable exception;

    ImageErrorRunnable(FeatureSelectionView view, Throwable exception) {
        this.view = view;
        this.exception = exception;
    }

    @Override
    public final void run() {
        Context context = view.getContext();

        DialogHelper.showErrorDialog(
                context.getString(R.string.error_title_image_read_failed),
                context.getString(R.string.error_message_image_read_failed),
                (Activity)view.getContext(),
                true
        );
    }
}
