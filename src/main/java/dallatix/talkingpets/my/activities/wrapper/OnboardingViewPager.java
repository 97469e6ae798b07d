/*
 * Extends ViewPager with a flag that, once cleared, makes both touch hooks return false. Swipes
 * then never change the page, while taps still reach child views and setCurrentItem keeps working.
 */
package dallatix.talkingpets.my.activities.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class OnboardingViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    public OnboardingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
