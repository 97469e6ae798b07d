/*
 * Receives the outcome of an operation, either success or a failure carrying its Throwable.
 */
package billing3;

public interface ResultCallback {

    void onSuccess();

    void onError(Throwable error);
}
