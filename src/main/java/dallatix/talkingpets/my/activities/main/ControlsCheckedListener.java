/*
 * Forwards each change of a compound button's checked state to the hosting MainActivity's
 * setHeadMovement, which requires the ControlsView's context to be a MainActivity.
 */
package dallatix.talkingpets.my.activities.main;

import android.widget.CompoundButton;

public final class ControlsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private ControlsView controls;

    ControlsCheckedListener(ControlsView controls) {
        this.controls = controls;
    }

    @Override final
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((MainActivity)this.controls.getContext()).setHeadMovement(isChecked);
    }
}
