/*
 * Forwards a switch's checked state to the activity's selection view, turning its extended mode on
 * when checked and off when unchecked.
 */
package dallatix.talkingpets.my.activities.features;

import android.widget.CompoundButton;

final class FeatureSwitchListener implements CompoundButton.OnCheckedChangeListener {

    FeatureSelectionActivity activity;

    FeatureSwitchListener(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.selectionView.setExtended(isChecked);
    }
}
