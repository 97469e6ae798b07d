/*
 * Loads the selection view's source image, drawing state and model off the UI thread, in that
 * order. Back on the UI thread it hides the progress bar, runs the optional callback and redraws
 * the view. The progress bar is shown before the work starts, and every progress bar step is
 * skipped while the bar is null.
 */
package dallatix.talkingpets.my.activities.features;

import android.os.AsyncTask;
import android.view.View;

final class ViewLoadTask extends AsyncTask {

    private Runnable callback;
    private FeatureSelectionView view;

    ViewLoadTask(FeatureSelectionView view, Runnable callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    protected final void onPreExecute() {
        if (view.progressBar != null) {
            view.progressBar.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected final void onPostExecute(Object o) {
        if (view.progressBar != null) {
            view.progressBar.setVisibility(View.INVISIBLE);
        }

        if (callback != null) {
            callback.run();
        }

        view.invalidate();
    }
    @Override
    protected final Object doInBackground(Object[] p1) {
        FeatureSelectionView.loadSourceImage(view);
        FeatureSelectionView.initDrawing(view);
        FeatureSelectionView.setupModel(view);
        return null;
    }
}
