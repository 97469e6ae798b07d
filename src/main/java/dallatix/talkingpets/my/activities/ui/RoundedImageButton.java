/*
 * Frame layout that inflates a rounded image button layout into itself and loads an image into it
 * through Glide with rounded corners. The constructors inflate the child layout, and
 * onFinishInflate then looks up the image, the lock icon, the inner button and the image
 * container. These child fields stay null until onFinishInflate has run, so loadImage, setEnabled
 * and setOnClickListener must come after inflation. Clicks and the enabled state go to the inner
 * button rather than the frame itself.
 */
package dallatix.talkingpets.my.activities.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import imaging.CornerRadiusTransformation;

import dallatix.talkingpets.my.R;

public class RoundedImageButton extends FrameLayout {

    private ImageView mainImage;
    private ImageView lockImage;
    private AppCompatButton button;
    FrameLayout mainImageContainer;
    /**
     * Written by RoundedImageButtonClickListener after each handled click; starting at 0 means the
     * first click is always handled.
     */
    public long lastClickTime = 0;


    /**
     * The margin of offset on every side insets the image inside the frame, and Glide decodes at
     * size + 100 pixels square, so size 200 requests 300 by 300. locked only shows the lock icon;
     * passing false leaves its visibility as it was.
     */
    public final void loadImage(Uri value, int offset, int size, int corner, int targetDimenSize, boolean locked) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(offset, offset, offset, offset);
        mainImage.setLayoutParams(lp);
        Glide.with(this.getContext())
                .load(value)
                .apply(
                        new RequestOptions()
                                .transform(new CornerRadiusTransformation(corner))
                                .override(size + 100))
                .into(this.mainImage);


        if (locked) {
            this.lockImage.setVisibility(VISIBLE);
        }

    }

    public RoundedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);
    }

    public RoundedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    private void inflateLayout(Context c) {
        // Inflating with this frame as the root attaches the layout's views as children of this
        // view, which is what lets onFinishInflate find them by id.
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) c.getSystemService(infService);
        layoutInflater.inflate(R.layout.view_rounded_image_button, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        lockImage = findViewById(R.id.lock_image);
        button = findViewById(R.id.button1);
        mainImage = findViewById(R.id.main_image);
        mainImageContainer = findViewById(R.id.main_image_container);
    }

    public final ImageView getMainImage() {
        return this.mainImage;
    }

    /**
     * Only the inner button changes; super is not called, so the frame's own enabled flag stays as
     * it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is wrapped so that taps arriving within 100 ms of the last handled one are
        // dropped.
        button.setOnClickListener(new RoundedImageButtonClickListener(this, l));
    }
}
