/*
 * Forwards a compound button's checked state to MainActivity.setTeethVisible, reaching the
 * activity through the ControlsView's context, so that context must be a MainActivity or the cast
 * throws.
 */
package dallatix.talkingpets.my.activities.main;

import android.widget.CompoundButton;

public class ControlsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private ControlsView controlsView;

    ControlsCheckedChangeListener(ControlsView controlsView) {
        this.controlsView = controlsView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((MainActivity)this.controlsView.getContext()).setTeethVisible(isChecked);
    }

}
