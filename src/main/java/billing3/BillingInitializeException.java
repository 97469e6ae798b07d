/*
 * Billing initialization failure that carries a numeric error code and the raw message. Two
 * instances are equal when both the code and the message match.
 */
package billing3;

import kotlin.jvm.internal.Intrinsics;

public final class BillingInitializeException extends BillingException {

    private final int errorCode;
    private final String message;

    public BillingInitializeException(
            int errorCode,
            String message
    ) {
        Intrinsics.checkNotNullParameter(message, "message");

        // The superclass gets a combined text: code 3 with "timeout" becomes "errorCode = 3,
        // message = timeout". getMessage below still returns only the raw message.
        super("errorCode = " + errorCode + ", message = " + message);

        this.errorCode = errorCode;
        this.message = message;

    }

    public int hashCode() {
        // Combines the same two fields that equals compares, as code × 31 + message hash: code 3
        // with message "m" gives 93 + 109 = 202.
        return Integer.hashCode(this.errorCode) * 31 + this.message.hashCode();
    }

    public String toString() {
        return "BillingInitializeException(errorCode=" + this.errorCode + ", message=" + this.message + ")";
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof BillingInitializeException)) {
            return false;
        } else {
            BillingInitializeException other = (BillingInitializeException) obj;
            if (this.errorCode != other.errorCode) {
                return false;
            } else if (!Intrinsics.areEqual(this.message, other.message)) {
                return false;
            } else {
                return true;
            }
        }
    }
}
