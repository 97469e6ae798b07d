/*
 * Handles the continue button on the feature screen. A click does nothing until a model is loaded.
 * For a freshly cropped image it shows an error dialog until the features have been moved;
 * otherwise it advances to the next step.
 */
package dallatix.talkingpets.my.activities.features;

import android.view.View;

import dialogs.DialogHelper;
import dallatix.talkingpets.my.R;

final class FeatureContinueListener implements View.OnClickListener {
    FeatureSelectionActivity activity;

    FeatureContinueListener(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (null == this.activity.selectionView.model) return;
        // isModified stays false until an eye or mouth handle is dragged after loadFeatures.
        if (this.activity.fromNewImageCrop &&!this.activity.selectionView.isModified()) {
            DialogHelper.showErrorDialog(
                    this.activity.getString(R.string.error_title_move_features),
                    this.activity.getString(R.string.error_message_move_features), this.activity
                            , false);
        } else {
            this.activity.proceedToNextStep();
        }
    }
}
