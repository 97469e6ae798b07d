/*
 * Image view that ignores the size its parent offers and always measures as a square whose side is
 * the crop size from ImageCropActivity.
 */
package dallatix.talkingpets.my.activities.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import dallatix.talkingpets.my.activities.crop.ImageCropActivity;

public class FixedSizeImageView extends AppCompatImageView {
    public FixedSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY with the same value, so neither the parent's constraints nor the
        // drawable's aspect ratio change the measured size.
        int size = ImageCropActivity.getCropSize(getContext());
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        );
    }
}
