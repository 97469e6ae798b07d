/*
 * Turns each click into a toggleRecord call on the ControlsView it was built with.
 */
package dallatix.talkingpets.my.activities.main;

import android.view.View;

final class ControlsStopListener implements View.OnClickListener {
    private ControlsView controls;

    ControlsStopListener(ControlsView controls) {
        this.controls = controls;
    }

    @Override final
    public void onClick(View v) {
        this.controls.toggleRecord();
    }
}
