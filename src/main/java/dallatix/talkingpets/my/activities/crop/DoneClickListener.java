/*
 * Handles the Done button: starts the activity's asynchronous crop save and stores the returned
 * file URI, or null on failure, in imageUri.
 */
package dallatix.talkingpets.my.activities.crop;

import android.view.View;

public class DoneClickListener implements View.OnClickListener {

    private ImageCropActivity activity;

    DoneClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.imageUri = activity.saveCroppedImage();
    }
}
