/*
 * Turns each click into a togglePlay call on the ControlsView it was built with.
 */
package dallatix.talkingpets.my.activities.main;

import android.view.View;

final class ControlsPlayListener implements View.OnClickListener {

    private ControlsView controls;

    ControlsPlayListener(ControlsView controls) {
        this.controls = controls;
    }

    @Override final
    public void onClick(View v) {
        this.controls.togglePlay();
    }
}
