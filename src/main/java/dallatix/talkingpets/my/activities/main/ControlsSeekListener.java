/*
 * Reports pitch changes from a seek bar to MainActivity only when the user lets go of the thumb.
 */
package dallatix.talkingpets.my.activities.main;

import android.widget.SeekBar;

public final class ControlsSeekListener implements SeekBar.OnSeekBarChangeListener {
        private ControlsView controls;

        ControlsSeekListener(ControlsView controls) {
            this.controls = controls;
        }

        /**
         * Intermediate progress values are ignored, so the engine is not updated while the thumb
         * is still moving.
         */
        @Override final
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override final
        public void onStartTrackingTouch(SeekBar seekBar) { }

        /**
         * The final progress is sent as the pitch with speedChanged set to true, and the context
         * cast requires a MainActivity host.
         */
        @Override final
        public void onStopTrackingTouch(SeekBar seekBar) {
            ((MainActivity)this.controls.getContext()).onPitchChanged(seekBar.getProgress(), true);
        }
    }
