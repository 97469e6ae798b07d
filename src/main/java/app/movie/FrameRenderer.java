package app.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import facepoints.FacePoints;
import facepoints.Point2;
import mask.MaskItem;
import renderdata.RenderBuffer;

import dallatix.talkingpets.my.render.RenderNativeCore;
import dallatix.talkingpets.my.render.ui.RecordableSurfaceView;

/**
 * Draws the talking pet: the picture, the head swing, blinking eyes (from the tracking params or the
 * eye motion), the mouth the engine answers for each frame, the teeth and the selected mask. Used by the pet view for its preview and by
 * MovieCreator for the movie frames.
 */
public class FrameRenderer implements RecordableSurfaceView.RendererCallbacks {
    /** Largest side of a movie frame; kept to a multiple of 16 for the encoder. */
    private static final int MAX_FRAME_SIZE = 480;
    /** Tracking params the pitch tracker fills: head roll in degrees and blink (1 = eyes shut). */
    private static final int ROLL = 4;
    private static final int BLINK = 6;

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap image;
    /** x,y pairs with y down: leftHead, topHead, rightHead, chin, leftEye, rightEye, leftMouth, centreMouth, rightMouth. */
    private final float[] points = new float[18];
    private Bitmap maskIcon;
    boolean teeth;
    boolean head;
    boolean eyeMotion;
    boolean mouthMotion;

    public FrameRenderer(Context context) {
        this.context = context;
    }

    /**
     * Face points come as the pet view gets them (y mirrored against the picture height); a
     * built-in picture without points gets the default face layout.
     */
    void setImage(Bitmap image, double[] mirroredPoints) {
        this.image = image;
        int h = image.getHeight();
        if (mirroredPoints == null) {
            FacePoints f = new FacePoints(image.getWidth(), h, image.getWidth() / 200f);
            Point2[] p = {f.leftHead, f.topHead, f.rightHead, f.chin, f.leftEye, f.rightEye,
                    f.leftMouth, f.centreMouth, f.rightMouth};
            for (int i = 0; i < p.length; i++) {
                points[2 * i] = p[i].x;
                points[2 * i + 1] = p[i].y;
            }
        } else {
            for (int i = 0; i < points.length; i += 2) {
                points[i] = (float) mirroredPoints[i];
                points[i + 1] = h - (float) mirroredPoints[i + 1];
            }
        }
    }

    void setMask(MaskItem mask) {
        maskIcon = MaskView.loadIcon(context, mask);
    }

    /** Side of the square movie frames. */
    int getFrameSize() {
        return Math.min(MAX_FRAME_SIZE, Math.max(image.getWidth(), image.getHeight())) / 16 * 16;
    }

    /** Renders one engine frame and draws it, fitted into the canvas, at the given time. */
    public void drawFrame(Canvas canvas, long timeMs) {
        RenderNativeCore core = RenderNativeCore.getInstance();
        core.renderFrame(0);
        float[] params = core.getRenderBuffer().getMatrix();
        float level = params[RenderBuffer.MOUTH_SLOT];

        canvas.drawColor(Color.BLACK);
        if (image == null) {
            return;
        }
        float scale = Math.min(canvas.getWidth() / (float) image.getWidth(), canvas.getHeight() / (float) image.getHeight());
        canvas.save();
        canvas.translate((canvas.getWidth() - image.getWidth() * scale) / 2, (canvas.getHeight() - image.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        if (head) {
            canvas.rotate(params[ROLL] + (float) (6 * Math.sin(timeMs * 2 * Math.PI / 2000)), points[6], points[7]);
        }
        canvas.drawBitmap(image, 0, 0, null);
        drawEyes(canvas, params[BLINK] > 0.5f || (eyeMotion && timeMs % 1500 < 200));
        drawMouth(canvas, level, timeMs);
        if (maskIcon != null) {
            float w = points[4] - points[0];
            canvas.drawBitmap(maskIcon, null, new RectF(points[0], points[3] - w * 0.5f, points[4], points[3] + w * 0.1f), null);
        }
        canvas.restore();
    }

    private void drawEyes(Canvas canvas, boolean shut) {
        if (!shut) {
            return;
        }
        float r = Math.abs(points[10] - points[8]) * 0.2f;
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(r / 3);
        for (int i = 8; i <= 10; i += 2) {
            canvas.drawLine(points[i] - r, points[i + 1], points[i] + r, points[i + 1], paint);
        }
    }

    private void drawMouth(Canvas canvas, float level, long timeMs) {
        float open = level / 9f;
        if (mouthMotion) {
            open = Math.max(open, (float) (0.25 * (1 + Math.sin(timeMs * 2 * Math.PI / 800))));
        }
        if (open <= 0) {
            return;
        }
        float half = Math.max(Math.abs(points[16] - points[12]) / 2, 4);
        float cx = points[14];
        float cy = points[15];
        RectF mouth = new RectF(cx - half, cy, cx + half, cy + half * 1.2f * open);
        paint.setColor(Color.rgb(90, 20, 30));
        canvas.drawOval(mouth, paint);
        if (teeth) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(cx - half * 0.6f, cy, cx + half * 0.6f, cy + mouth.height() * 0.25f, paint);
        }
    }
}
