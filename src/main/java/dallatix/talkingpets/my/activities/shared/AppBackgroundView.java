/*
 * Fills this layout with a full-size image decoded from the file in ImageSaver's stored image
 * state, or paints a black background when there is no image or no file. Both constructors call
 * setupBackground, so the choice is made once, when the view is created, and is not refreshed
 * later.
 */
package dallatix.talkingpets.my.activities.shared;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import images.ImageSaver;
import images.ImageState;

import dallatix.talkingpets.my.R;

/**
 * LinearLayout composed of an image that is set to be full bleed
 * and measures the same size as its parent
 */
public class AppBackgroundView extends LinearLayout {

    /**
     * Set only when a background file was found; it stays null in both black-background cases.
     */
    private ImageView imageView = null;

    public AppBackgroundView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupBackground(context);
    }

    public AppBackgroundView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setupBackground(context);
    }

    private void setupBackground(Context context) {
        ImageState imageState = new ImageSaver(context).load();

        if (imageState.hasImage()) {
            File file = imageState.getFile();
            if (file != null) {
                // Passing null options decodes the whole file at full resolution while the view is
                // being constructed.
                BitmapDrawable backgroundImage = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getAbsolutePath(), null));
                this.imageView = new ImageView(context);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setAdjustViewBounds(true);
                // CENTER_CROP scales the image to cover both dimensions and trims the overflow, so
                // the picture reaches every edge without distortion.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageDrawable(backgroundImage);
                addView(imageView);
            } else {
                // A state that reports an image but gives no file falls back to the same black
                // background as having no image.
                setBackgroundResource(R.color.black);
            }

        } else {
            setBackgroundResource(R.color.black);
        }
    }

}
