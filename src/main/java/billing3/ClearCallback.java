/*
 * Reports whether a store's clearing of purchases succeeded or failed with an error.
 */
package billing3;

public interface ClearCallback {

    void onCleared();

    void onClearError(Throwable error);
}
