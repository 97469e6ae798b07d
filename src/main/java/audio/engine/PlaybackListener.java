package audio.engine;

import k1.b_2;

/**
 * onData and onStop run on whichever thread drives playback, which need not be the UI thread.
 */
public interface PlaybackListener {
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onData(b_2 buffer);
}
