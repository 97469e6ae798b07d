/*
 * Holds render settings for a SurfaceView: an atomic render mode and a weakly held callbacks
 * object, each with a getter and setter. The atomic fields let another thread read or change the
 * render mode without locking.
 */
package dallatix.talkingpets.my.render.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordableSurfaceView extends SurfaceView {

    public interface RendererCallbacks {
    }

    /**
     * Shared starting value for each new view's render mode; changing it affects only views
     * created afterwards, since the field below copies it at construction.
     */
    public static int defaultRenderMode = 1;
    private AtomicInteger renderMode = new AtomicInteger(defaultRenderMode);

    /**
     * Held weakly, so this view does not keep the callbacks object alive.
     */
    private WeakReference<RendererCallbacks> rendererCallbacks;

    private int width = 0;
    private int height = 0;

    private boolean recording = false;

    private AtomicBoolean surfaceReady = new AtomicBoolean(false);
    private AtomicBoolean sizeChanged = new AtomicBoolean(false);
    private AtomicBoolean renderRequested = new AtomicBoolean(false);
    private AtomicBoolean stopped = new AtomicBoolean(false);

    public RecordableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RecordableSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getRenderMode(){
        return renderMode.get();
    }

    /**
     * Returns null both when no callbacks were ever set and when the set object has been
     * garbage-collected.
     */
    public RendererCallbacks getRendererCallbacks() {
        if(rendererCallbacks != null){
            return rendererCallbacks.get();
        }else {
            return null;
        }
    }

    public void setRenderMode(int renderMode){
        this.renderMode.set(renderMode);
    }

    public void setRendererCallbacks(RendererCallbacks callbacks){
        this.rendererCallbacks =  new WeakReference<RendererCallbacks>(callbacks);
    }
}
