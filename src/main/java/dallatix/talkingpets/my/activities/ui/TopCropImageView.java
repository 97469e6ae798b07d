/*
 * Image view that scales its drawable uniformly until it fills the padded area and anchors it at
 * the top-left corner, so any overflow is cut off on the right or at the bottom. setFrame
 * recomputes the matrix before the new frame is applied, using the old size, and onLayout
 * recomputes it again once the new size is set. Before the first layout both view sizes are 0, so
 * the scale is 0 until onLayout corrects it.
 */
package dallatix.talkingpets.my.activities.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matrix scale type so the custom image matrix is used
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyTopCropMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        applyTopCropMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void applyTopCropMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            Matrix matrix = getImageMatrix();
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int drawableWidth = d.getIntrinsicWidth();
            int drawableHeight = d.getIntrinsicHeight();

            float scale;
            // Cross-multiplying compares aspect ratios without division; a 400 by 200 drawable in
            // a 100 by 100 view gives 40000 > 20000, so the scale is 100 / 200 = 0.5, which yields
            // 200 by 100 with the right half cut off.
            if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
                // Scale to fit height, crop on left/right
                scale = (float) viewHeight / (float) drawableHeight;
            } else {
                // Scale to fit width, crop on top/bottom
                scale = (float) viewWidth / (float) drawableWidth;
            }

            // Apply the matrix without centering (start from top-left corner)
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
    }

    /**
     * Sets MATRIX like the other constructor; ImageView uses the image matrix only with this scale
     * type.
     */
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }
}
