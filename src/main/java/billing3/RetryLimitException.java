/*
 * Billing exception with a fixed message about exceeding the billing client's retry count.
 */
package billing3;

public final class RetryLimitException extends BillingException {

    public RetryLimitException() {
        super("Too many retry counts for billing client");
    }
}
