package app.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import mask.MaskItem;

/**
 * One tile of the mask row: the mask's icon on a ring that shows the selection. A premium mask
 * the user has not unlocked is dimmed and carries a lock badge.
 */
public class MaskView extends AppCompatImageView {
    static final String MASKS_DIR = "assets/masks/";

    private final MaskItem mask;

    public MaskView(Context ctx, MaskItem mask, boolean unlocked) {
        super(ctx);
        this.mask = mask;
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int padding = (int) (6 * density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(loadIcon(ctx, mask));

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, ring(Color.rgb(255, 152, 0), density));
        background.addState(new int[0], ring(Color.rgb(158, 158, 158), density));
        setBackground(background);
        setContentDescription(mask.getName());

        if (mask.isPremium() && !unlocked) {
            setImageAlpha(120);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.rgb(229, 57, 53));
            badge.setCornerRadius(4 * density);
            badge.setSize(size / 3, size / 3);
            setForeground(new InsetDrawable(badge, size * 2 / 3, 0, 0, size * 2 / 3));
        }
    }

    public MaskItem getMask() {
        return mask;
    }

    /** Reads the mask's icon from the masks asset folder; null when it cannot be read. */
    static Bitmap loadIcon(Context ctx, MaskItem mask) {
        try (InputStream in = ctx.getAssets().open(MASKS_DIR + mask.getIconPath())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("MaskView", "No icon for mask " + mask.getName(), e);
            return null;
        }
    }

    private static GradientDrawable ring(int color, float density) {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.argb(60, 255, 255, 255));
        ring.setStroke((int) (3 * density), color);
        return ring;
    }
}
