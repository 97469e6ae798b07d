package exceptions;

import kotlin.NoWhenBranchMatchedException;

/**
 * Thrown when a switch over a Kotlin-style exhaustive set meets a value no branch handles.
 */
public class UnmatchedBranchException extends NoWhenBranchMatchedException {
    public UnmatchedBranchException() {
        super();
    }
}
