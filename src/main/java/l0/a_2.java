package l0;

import java.io.IOException;

/**
 * The datastore's CorruptionException: stored data could not be read back.
 */
public final class a_2 extends IOException {
    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
