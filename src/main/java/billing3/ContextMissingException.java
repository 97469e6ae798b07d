/*
 * NullPointerException subtype carrying a fixed message about a missing Activity context.
 */
package billing3;

public class ContextMissingException extends NullPointerException {

    public ContextMissingException() {
        super("Context missed. Activity is null");
    }
}
