/*
 * Linear layout whose drawing is clipped to a rounded rectangle that covers the whole view. The
 * corner radius is 5% of the width and is rebuilt on every size change.
 */
package dallatix.talkingpets.my.activities.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedLinearLayout extends LinearLayout {

    private float cornerRadius = 0;

    private Path clipPath = new Path();


    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring around the clip keeps it from affecting whatever the parent draws
        // after this view.
        canvas.save();
        canvas.clipPath(this.clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Truncated to whole pixels, so a width of 300 gives radius 15 and a width of 210 gives
        // 10.
        cornerRadius = (int)(w  * 0.05);

        RectF rectF = new RectF(0, 0, (float)w, (float)h);
        this.clipPath = new Path();
        this.clipPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        this.clipPath.close();
    }

}
