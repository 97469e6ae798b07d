package datastore;

import java.io.IOException;

/**
 * The datastore's CorruptionException: stored data could not be read back.
 */
public final class CorruptionException extends IOException {
    public CorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
