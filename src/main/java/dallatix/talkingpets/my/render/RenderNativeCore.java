package dallatix.talkingpets.my.render;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import renderdata.RenderBuffer;
import mask.MaskItem;

import utils.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the native core of the render engine
 */
public class RenderNativeCore {

    // Static instance of the current RenderNativeCore object
    private static RenderNativeCore instance = null;
    
    // Context passed on initialization
    private Context context;

    // List of the masks provided by the render engine
    private List<MaskItem> masks = new ArrayList<>();

    // The current selected mask
    private String currentMask = null;

    // Whether the render engine is active
    private boolean active = false;
    
    // Render buffer instance
    private RenderBuffer renderBuffer = new RenderBuffer();

    /**
     * renderFrame draws this stored value, not its own argument; it is set through setTextureId.
     */
    int textureId = 0;

    /**
     * Retrieves the current instance of RenderNativeCore
     */
    public static RenderNativeCore getInstance() {
        // Initialize instance when it is null
        // Stays null if loading the library failed
        if(instance == null) {
            // A failed load leaves instance null, so every later call tries to load the library
            // again and reports again.
            try {
                // Loading the library
                System.loadLibrary("render_engine_android");
                // Initializing this instance
                instance = new RenderNativeCore();
            }catch(Throwable e){
                // Logs and reports the failure, the instance stays null
                Log.e("RenderNativeCore", "Failed to load render_engine_lib. Message= " + e.getMessage());
                // Callers must handle a null return after this path.
                ErrorReporter.getInstance().report(e);
            }
        }

        // Returns the instance
        return instance;
    }

    /**
     * Selects a mask to be rendered
     *
     * @param mask a string value
     */
    public void selectMask(String mask) {
        // Checks if this is the 1st mask being selected
        if(!active) {
            // The first selection must go through startMaskSession, which sets active, so later
            // selections reach changeMask instead.
            startMaskSession(mask);
        }else{
            changeMask(mask);
            // currentMask is updated only after the native changeMask call returns.
            currentMask = mask;
        }
    }

    /**
     * Releases the engine (by destroying it)
     */
    public void release() {
        // A second release, or a release before any session, does nothing, so destroy runs once
        // per session.
        if(!active){
            return;
        }
        // With active cleared, renderFrame stops drawing and the next selectMask starts a new
        // session.
        active = false;

        destroy();
    }

    /**
     * Retrieves the pitch level from the native side
     *
     * @param face input value
     * @return pitch
     */
    public double getPitch(String face) {
        return getPitchLevel(face);
    }

    /**
     * Calls a method from the native side (lib) to render the next effect
     */
    public void switchNextEffect() {
        nextEffect();
    }

    /**
     * Calls a method from the native side (lib) to render the next filter
     */
    public void switchNextFilter() {
        nextFilter();
    }

    /**
     * Calls a method from the native side (lib) to render the previous effect
     */
    public void switchPrevEffect() {
        prevEffect();
    }

    /**
     * Calls a method from the native side (lib) to render the previous filter
     */
    public void switchPrevFilter() {
        prevFilter();
    }

    /**
     * Sets the texture ID
     *
     * @param textureId Texture ID
     */
    public void setTextureId(int textureId) {
        // Only stored here; it is passed to the native side on the next renderFrame.
        this.textureId = textureId;
    }

    /**
     * Sets the default image
     *
     * @param width Width of the image
     * @param height Height of the image
     * @param c third integer passed to the native side
     * @return value returned by the native side
     */
    public double applyDefaultImage(int width, int height, int c, String value) {
        return setDefaultImage(width, height, c, value);
    }

    /**
     * Sets the elapsed time
     *
     * @param count elapsed time
     */
    public void setElapsed(double count) {
        setElapsedTime(count);
    }



    /**
     * Toggles the head animation
     *
     * @param animate Whether animation should happen
     */
    public void toggleHeadAnimation(boolean animate) {
        setHeadAnimation(animate);
    }
    
    /**
     * Passes an image to the native side
     *
     * @param width image width
     * @param height image height
     * @param format image format
     * @param data image buffer
     */
    public void uploadImage(int width, int height, int format, double[] data) {
        setImage(width, height, format, data);
    }

    /**
     * Toggles the recording status
     *
     * @param recording Whether recording should take place
     */
    public void setRecording(boolean recording) {
        setRecordVideo(recording);
    }

    /**
     * Toggles the teeth visibility
     *
     * @param teethShown Whether the teeth got shown or not
     */
    public void setTeethShown(boolean teethShown) {
        setTeethVisibility(teethShown);
    }

    /**
     * Starts the mask session with the selected mask as a param
     *
     * @param mask the mask
     */
    public void startMaskSession(String mask) {
        // Set before startMask so selectMask sends every later mask to changeMask.
        active = true;
        currentMask = mask;
        startMask(mask);
    }

    /**
     * Gets the current mask
     *
     * @return current mask
     */
    public String getCurrentMask() {
        // Null until initialize loads masks or a session starts.
        return currentMask;
    }

    /**
     * Gets the full list of masks
     *
     * @return list of masks
     */
    public List<MaskItem> getMasks() {
        // This is the same list initialize fills, not a copy.
        return masks;
    }

    /**
     * Gets the render buffer
     *
     * @return Render buffer
     */
    public RenderBuffer getRenderBuffer(){
        return renderBuffer;
    }

    /**
     * The context is stored even when the method returns early. The masks list is never cleared,
     * so once filled, later calls only replace the context.
     */
    public void initialize(Context activity) {
        // Setting the context
        this.context = activity;

        // Skip if the mask list is already loaded
        if (!masks.isEmpty()) {
            // Keeps init and the mask parsing from running twice and adding duplicate entries.
            return;
        }

        // Skips initialization if the remote config flag says so
        if (FirebaseRemoteConfig.getInstance().getString("fini_native_lib").equals("fini")){
            // With the flag set to "fini", native init is skipped and masks stays empty, so the
            // flag is checked again on every call.
            return;
        }

        // Init
        init("", activity.getAssets());

        // Obtain the list of masks
        Object[] maskList = getMaskList();

        //Mask list is split in 2 - 1st is mask name, and 2nd is lock status
        for (int i = 0; i < maskList.length / 2; i++) {
            // Entries come in name/flag pairs. For example, 4 entries give 2 masks: names at 0 and
            // 2, flags at 1 and 3. A trailing odd entry is ignored. Only the string "1" counts as
            // locked.
            boolean lockStatus = maskList[i * 2 + 1].toString().equals("1");
            // The icon path is built from the mask name, e.g. "cat" gives "cat/icon.png".
            masks.add(new MaskItem(maskList[i * 2].toString(), maskList[i * 2].toString() + "/icon.png", lockStatus));
        }

        // Selects the first mask from the list
        currentMask = maskList[0].toString();
    }

    /**
     * Checks if the library is active
     */
    public boolean isActive(){
        return active;
    }

    /**
     * Renders the stored texture and render buffer
     * @param textureId not used, the stored texture ID is rendered
     */
    public void renderFrame(int textureId) {
        // Nothing is drawn until a mask session has started or after release.
        if (!active){
            return;
        }

        // Uses the texture from setTextureId and the current matrix of renderBuffer.
        render(this.textureId, 1,
                renderBuffer.getMatrix());
    }

    // Private and native methods

    /**
     * Native method to change the mask internally
     *
     * @param path The mask
     */
    private native void changeMask(String path);

    /**
     * Native method to destroy the engine
     */
    private native void destroy();

    /**
     * Native method to retrieve a list of masks internally
     */
    private native Object[] getMaskList();

    /**
     * Native method to get the pitch level internally
     *
     * @param face input value
     * @return pitch
     */
    private native double getPitchLevel(String face);

    /**
     * Native method to initialize the engine using params and path
     *
     * @param path the path
     * @param am asset manager (from the Android OS)
     */
    private native void init(String path, AssetManager am);

    /**
     * Native method to switch to next effect internally
     */
    private native void nextEffect();

    /**
     * Native method to switch to next filter internally
     */
    private native void nextFilter();

    /**
     * Native method to switch to previous effect internally
     */
    private native void prevEffect();

    /**
     * Native method to switch to previous filter internally
     */
    private native void prevFilter();

    /**
     * Native method to render the frame
     *
     * @param texId texture id
     * @param format texture format
     * @param matrix render matrix
     */
    private native void render(int texId, int format, float[] matrix);

    /**
     * Native method to set the default image
     *
     * @param w Width of the image
     * @param h Height of the image
     * @param c third integer value
     * @param maskPath string value
     */
    private native double setDefaultImage(int w, int h, int c, String maskPath);

    /**
     * Native method to set the time elapsed
     *
     * @param count total time elapsed
     */
    private native void setElapsedTime(double count);

    /**
     * Native method to toggle the head animation
     *
     * @param animate Animate or not
     */
    private native void setHeadAnimation(boolean animate);

    /**
     * Native method to set image
     *
     * @param width width of the image to be added
     * @param height height of the image to be added
     * @param format image format
     * @param data Image data buffer
     */
    private native void setImage(int width, int height, int format, double[] data);

    /**
     * Native method to set the recording status
     *
     * @param recording Whether recording is on
     */
    private native void setRecordVideo(boolean recording);

    /**
     * Native method to set the teeth visibility
     *
     * @param visible Whether the teeth should be visible or not
     */
    private native void setTeethVisibility(boolean visible);

    /**
     * Native method to start the mask session
     *
     * @param path the mask
     */
    private native void startMask(String path);
}
