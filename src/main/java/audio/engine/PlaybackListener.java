package audio.engine;

import media.FrameBuffer;

/**
 * onData and onPlaybackFinished run on whichever thread drives playback, which need not be the UI thread.
 */
public interface PlaybackListener {
    public abstract void onPlaybackStarted();
    public abstract void onPlaybackFinished();
    public abstract void onData(FrameBuffer buffer);
}
