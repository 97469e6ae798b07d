package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Transition;
import android.transition.TransitionSet;

/**
 * Message and error dialogs shared by the screens, the shared-element transition they use and the
 * outlined labels drawn over a photo.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * With finishOnClose the activity finishes once the dialog is dismissed.
     */
    public static void showErrorDialog(String title, String message, Activity activity, boolean finishOnClose) {
        show(title, message, activity, finishOnClose, android.R.drawable.ic_dialog_alert);
    }

    public static void showErrorDialog(int title, int message, Activity activity, boolean finishOnClose) {
        showErrorDialog(activity.getString(title), activity.getString(message), activity, finishOnClose);
    }

    public static void showMessage(String title, String message, Activity activity, boolean finishOnClose) {
        show(title, message, activity, finishOnClose, 0);
    }

    public static void showMessage(int message, Activity activity) {
        show(null, activity.getString(message), activity, false, 0);
    }

    /**
     * Tells why a denied permission is needed.
     */
    public static void showPermissionExplanation(int message, Activity activity) {
        show(null, activity.getString(message), activity, false, android.R.drawable.ic_dialog_info);
    }

    private static void show(String title, String message, final Activity activity, final boolean finishOnClose, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveButton(android.R.string.ok, null);
        if (finishOnClose) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        builder.show();
    }

    /**
     * A new move-and-resize transition for the shared pet image on each call.
     */
    public static Transition createSharedElementTransition() {
        TransitionSet set = new TransitionSet();
        set.addTransition(new ChangeBounds());
        set.addTransition(new ChangeTransform());
        set.addTransition(new ChangeImageTransform());
        set.setDuration(300);
        return set;
    }

    /**
     * Draws text at (x, y) with a black outline, outline times the text size wide, under the
     * paint's own colour, so it stays readable on any photo. The paint is left as it was.
     */
    public static void drawLabel(Canvas canvas, Paint paint, String text, float outline, int x, int y) {
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        float strokeWidth = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint.getTextSize() * outline);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
    }
}
