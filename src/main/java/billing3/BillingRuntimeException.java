package billing3;

/**
 * Root of the billing errors. It is unchecked, so callers need not declare it.
 */
public class BillingRuntimeException extends RuntimeException {

    public BillingRuntimeException(String message) {
        h8.r_2.e(message, "message");

        super(message);

    }

}
