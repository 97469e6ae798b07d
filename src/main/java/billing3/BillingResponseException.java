package billing3;

/**
 * A store answer other than OK, with its response code and debug message.
 */
public final class BillingResponseException extends BillingException {

    public BillingResponseException(int responseCode, String message) {
        h8.r_2.e(message, "message");

        super("responseCode = " + responseCode + ", message = " + message);
    }
}
