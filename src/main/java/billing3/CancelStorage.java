/*
 * Persists a recorded cancellation: its pending flag, whether a cancelled sku exists, that sku,
 * and clearing.
 */
package billing3;

public interface CancelStorage {

    boolean isCancelPending();

    void setCancelPending(boolean cancelPending);

    boolean hasCancelledProduct();

    void clear();

    String getCancelledSku();

}
