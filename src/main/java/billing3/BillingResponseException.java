package billing3;

import kotlin.jvm.internal.Intrinsics;

/**
 * A store answer other than OK, with its response code and debug message.
 */
public final class BillingResponseException extends BillingException {

    public BillingResponseException(int responseCode, String message) {
        Intrinsics.checkNotNullParameter(message, "message");

        super("responseCode = " + responseCode + ", message = " + message);
    }
}
