package app.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

import mask.MaskItem;
import recording.RecordingListener;

import dallatix.talkingpets.my.render.RenderNativeCore;
import dallatix.talkingpets.my.render.ui.RecordableSurfaceView;

/**
 * The talking pet on screen. It hands the picture, mask, tracking params, motions and toggles to
 * the render engine and draws a frame through its FrameRenderer on every frame timestamp. The
 * renderer is detached while paused; the listener hears when the still preview must show.
 */
public class RecordSurfaceView extends RecordableSurfaceView implements SurfaceHolder.Callback {
    private static final String IMAGES_DIR = "assets/images/";
    private static final int IMAGE_FORMAT = 1;

    private final RenderNativeCore core = RenderNativeCore.getInstance();
    private final FrameRenderer renderer;
    private final long startTime = SystemClock.uptimeMillis();
    private RecordingListener callback;
    private String mask;
    private boolean surfaceReady = false;
    private boolean recording = false;
    private boolean previewHidden = false;

    public RecordSurfaceView(Context context) {
        super(context, null);
        core.initialize(context);
        renderer = new FrameRenderer(context);
        getHolder().addCallback(this);
    }

    public void setRenderCallback(RecordingListener callback) {
        this.callback = callback;
    }

    public FrameRenderer getRenderer() {
        return (FrameRenderer) getRendererCallbacks();
    }

    public boolean hasRenderer() {
        return getRendererCallbacks() != null;
    }

    /** Loads a built-in picture from the images assets; returns the engine's pitch level for it. */
    public double loadImage(String name) {
        try (InputStream in = getContext().getAssets().open(IMAGES_DIR + name)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            renderer.setImage(image, null);
            core.applyDefaultImage(image.getWidth(), image.getHeight(), IMAGE_FORMAT, name);
        } catch (IOException e) {
            Log.e("RecordSurfaceView", "Cannot read " + name, e);
        }
        return core.getPitch(name);
    }

    /** Loads a user photo with its face points (x and mirrored y pairs). */
    public void loadImageWithPoints(String uri, double[] points) {
        Bitmap image = BitmapFactory.decodeFile(Uri.parse(uri).getPath());
        renderer.setImage(image, points);
        core.uploadImage(image.getWidth(), image.getHeight(), IMAGE_FORMAT, points);
    }

    public void setMask(MaskItem mask) {
        this.mask = mask.getName();
        renderer.setMask(mask);
        core.selectMask(this.mask);
    }

    public void setTrackingParams(float[] params) {
        System.arraycopy(params, 0, core.getRenderBuffer().getMatrix(), 0, params.length);
    }

    /** Hands the elapsed time to the engine and draws a frame, unless a movie is being made. */
    public void sendFrameTimestamp() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        core.setElapsed(elapsed / 1000.0);
        if (!recording) {
            drawPreview(elapsed);
        }
    }

    public void startEyeMotion() {
        renderer.eyeMotion = true;
        core.switchNextEffect();
    }

    public void stopEyeMotion() {
        renderer.eyeMotion = false;
        core.switchPrevEffect();
    }

    public void startMouthMotion() {
        renderer.mouthMotion = true;
        core.switchNextFilter();
    }

    public void stopMouthMotion() {
        renderer.mouthMotion = false;
        core.switchPrevFilter();
    }

    public void setTeethVisibility(boolean visible) {
        renderer.teeth = visible;
        core.setTeethShown(visible);
    }

    public void setHeadAnimation(boolean animate) {
        renderer.head = animate;
        core.toggleHeadAnimation(animate);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        core.setRecording(recording);
    }

    /** Attaches the renderer and starts a new mask session for the selected mask. */
    public void resume() {
        setRendererCallbacks(renderer);
        if (mask != null) {
            core.selectMask(mask);
        }
    }

    /** Detaches the renderer, ends the engine session and shows the still preview. */
    public void pause() {
        setRendererCallbacks(null);
        core.release();
        showPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawPreview(SystemClock.uptimeMillis() - startTime);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        showPreview();
    }

    private void drawPreview(long elapsed) {
        FrameRenderer r = getRenderer();
        if (r == null || !surfaceReady) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            r.drawFrame(canvas, elapsed);
        } finally {
            getHolder().unlockCanvasAndPost(canvas);
        }
        if (!previewHidden) {
            previewHidden = true;
            callback.onPreviewHidden();
        }
    }

    private void showPreview() {
        if (previewHidden) {
            previewHidden = false;
            callback.onPreviewShown();
        }
    }
}
