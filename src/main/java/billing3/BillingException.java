/*
 * Unchecked billing error whose message must be non-null; base for the package's specific billing
 * exceptions.
 */
package billing3;

import kotlin.jvm.internal.Intrinsics;

public class BillingException extends BillingRuntimeException {

    public BillingException(String message) {
        Intrinsics.checkNotNullParameter(message, "message");

        super(message);

    }

}
