/*
 * A FrameLayout whose measured height is forced to equal the width its parent offers.
 */
package dallatix.talkingpets.my.activities.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class myFrameLayout extends FrameLayout {

    public myFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Keeps the layout square, sized by its width.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the width spec for both axes, so they get a square bound. The
        // measured size is then replaced with the spec's size, whatever its mode. For example, a
        // 720-pixel width spec gives 720x720.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width;
        setMeasuredDimension(width, height);
    }

    public myFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
