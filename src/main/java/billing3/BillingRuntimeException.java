/*
 * Root unchecked exception for billing errors; rejects a null message before passing it to
 * RuntimeException.
 */
package billing3;

import kotlin.jvm.internal.Intrinsics;

public class BillingRuntimeException extends RuntimeException {

    public BillingRuntimeException(String message) {
        Intrinsics.checkNotNullParameter(message, "message");

        super(message);

    }

}
