package dallatix.talkingpets.my.activities.crop;

import android.view.View;

// Rotate the original image by 90 degrees to the left every time the left rotate button is pressed.
public class RotateLeftClickListener implements View.OnClickListener {

    private ImageCropActivity activity;

    RotateLeftClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes -90 on each press, the opposite sign of RotateRightClickListener.
        activity.cropImageView.rotateImage(-90);
    }
}
