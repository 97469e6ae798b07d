/*
 * Frame layout that combines an icon, a text label and a clickable inner button, all configured
 * through resource ids taken from XML attributes or from setContent. The constructors inflate the
 * child layout and read the text colour, source, tint, text and backgroundTint ids.
 * onFinishInflate then finds the children and calls updateViews, which turns the stored ids into a
 * drawable, colours and text. setContent can swap content through a zoom-out, refresh and zoom-in
 * sequence on the icon. Clicks are debounced by TextAndImageButtonClickListener using
 * lastClickTime.
 */
package dallatix.talkingpets.my.activities.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import geometry.TextMetrics;

import dallatix.talkingpets.my.R;

public class TextAndImageButton extends FrameLayout {

    /**
     * readAttributes reads this array by position (0 text colour, 1 icon, 2 tint, 3 text, 4
     * background tint), so reordering it means changing those indexes too.
     */
    public static final int[] ATTRS = new int[] {
        android.R.attr.textColor,
        android.R.attr.src,
        android.R.attr.tint,
        android.R.attr.text,
        R.attr.backgroundTint
    };

    private void readAttributes(Context context, AttributeSet attrs) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) context.getSystemService(infService);
        layoutInflater.inflate(R.layout.view_text_and_image_button, this);

        // An attribute that is absent gives id 0; for backgroundTint, 0 makes updateViews use the
        // theme's selectable item background.
        TypedArray array = getContext().obtainStyledAttributes(attrs, ATTRS);
        iconResId = array.getResourceId(1, 0);
        textResId = array.getResourceId(3, 0);
        textColorResId = array.getResourceId(0, 0);
        tintResId = array.getResourceId(2, 0);
        backgroundTintResId = array.getResourceId(4, 0);
        array.recycle();

    }

    public ImageView imageView;

    private TextView textView;

    public AppCompatButton button;

    private ViewGroup container;

    public long lastClickTime = 0;

    private int iconResId;
    private int textResId;
    private int textColorResId;
    private int tintResId;
    private int backgroundTintResId;

    /**
     * Stores the new ids but keeps backgroundTintResId. When animated, the icon zooms out over 100
     * ms, and the end callback refreshes the views and then zooms the icon back in, so the new
     * content appears while the icon is shrunk. Otherwise the views update at once.
     */
    public final void setContent(int icon, int textColor, int tint, int text, boolean animated) {
        this.iconResId = icon;
        this.textColorResId = textColor;
        this.tintResId = tint;
        this.textResId = text;
        if (animated) {
            YoYo.with(Techniques.ZoomOut)
                    .duration(100)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .onEnd(new ZoomOutEndCallback(this, new RefreshTextAndImageButtonRunnable(this)))
                    .playOn(this.imageView);
        }
        else {
            this.updateViews();
        }
    }

    public TextAndImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);

    }

    public TextAndImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.image_view);
        textView = findViewById(R.id.text_view);
        button = findViewById(R.id.button1);
        container = findViewById(R.id.container);
        this.updateViews();
    }

    /**
     * Applies every stored id to the children, so it needs the fields assigned in onFinishInflate.
     * backgroundTintResId is set only from attributes, so each instance always takes the same
     * background branch here.
     */
    public void updateViews() {
        Context context = this.getContext();
        imageView.setImageDrawable(ContextCompat.getDrawable(context, this.iconResId));
        imageView.setColorFilter(ContextCompat.getColor(context, tintResId));
        textView.setTextColor(ContextCompat.getColor(context, textColorResId));
        textView.setText(this.textResId);
        if (this.backgroundTintResId == 0) {
            TypedArray array = getContext().obtainStyledAttributes(new int[] {
                    R.attr.selectableItemBackground
            });
            int itemBackground = array.getResourceId(0, 0);
            array.recycle();

            button.setBackgroundResource(itemBackground);
        }
        else {
            // setPadding takes raw pixels, so this is 30 px on each side whatever the screen
            // density.
            container.setPadding(30,30,30,30);
            button.setBackgroundResource(R.drawable.title_button_with_ripple);
        }
    }

    public final String getText() {
        return this.getResources().getString(this.textResId);
    }

    /**
     * The children's layout params are cast to LinearLayout params, so the icon and text must sit
     * directly in a LinearLayout in the inflated layout, or this throws ClassCastException.
     */
    public final void setWeights(float icon, float text) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        lp.weight = icon;
        imageView.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)textView.getLayoutParams();
        lp2.weight = text;
        textView.setLayoutParams(lp2);
    }

    public final void setTextSize(int unit, float size) {
        this.textView.setTextSize(unit, size);
    }

    /**
     * Returns the laid-out size, which is 0 before the first layout pass; measureText gives the
     * bounds of the string itself instead.
     */
    public final int getTextWidth() {
        return this.textView.getWidth();

    }

    public final int getTextHeight() {
        return this.textView.getHeight();

    }

    /**
     * Copies the label's typeface and pixel size into a new Paint and takes the tight bounds of
     * the current text, so the result leaves out padding and line spacing and can be smaller than
     * the view.
     */
    public final TextMetrics measureText() {
        Paint p = new Paint();
        Rect result = new Rect();
        p.setTypeface(this.textView.getTypeface());
        p.setTextSize(this.textView.getTextSize());
        p.getTextBounds(this.textView.getText().toString(), 0, this.textView.getText().length(), result);

        return new TextMetrics(result.width(), result.height());
    }

    public final Typeface getTypeface() {
        return this.textView.getTypeface();
    }

    /**
     * Disabled dims the icon and text to half opacity; as in RoundedImageButton, only the inner
     * button's enabled flag is changed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
        imageView.setAlpha(enabled ? 1f : 0.5f);
        textView.setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        button.setOnClickListener(new TextAndImageButtonClickListener(this, l));
    }
}
