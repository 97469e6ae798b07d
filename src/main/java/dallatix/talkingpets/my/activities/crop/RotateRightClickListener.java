/*
 * Turns the crop view's image by 90 degrees on each press of the right rotate button, the opposite
 * of the left button's -90.
 */
package dallatix.talkingpets.my.activities.crop;

import android.view.View;

public class RotateRightClickListener implements View.OnClickListener {

    private ImageCropActivity activity;

    RotateRightClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.cropImageView.rotateImage(90);
    }
}
