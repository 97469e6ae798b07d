/*
 * Success and failure notification pair for a clearing operation; the failure carries its error.
 */
package billing3;

public interface ClearResultListener {

    void onSuccess();

    void onFailure(Throwable error);
}
