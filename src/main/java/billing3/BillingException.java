package billing3;

/**
 * Billing error with a message. Parent of the specific billing exceptions.
 */
public class BillingException extends BillingRuntimeException {

    public BillingException(String message) {
        h8.r_2.e(message, "message");

        super(message);

    }

}
