package recording;

/**
 * Callbacks of the pet view (preview image shown or hidden) and of the movie creator (progress and
 * end of a recording). The recording callbacks come from the movie thread's posts on the UI thread.
 */
public interface RecordingListener {
    void onPreviewShown();

    void onPreviewHidden();

    void updateRecordingProgress(int progress);

    void onRecordingFinished(boolean started, String path);
}
