package sessions.config;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

/**
 * An object which may retrieve configuration data for sessions.
 *
 * If a particular source does not provide a value, it returns `null` instead.
 */
public interface SessionConfigSource {
    Boolean getSessionEnabled();

    Duration getRestartTimeout();

    Double getSamplingRate();

    Object refresh(Continuation<? super Unit> callOnRefreshCompleted);

    /**
     * Shared refresh for sources whose values never change: it returns at once without using the
     * continuation.
     */
    public final class DefaultImpls {
        public static Object refresh(final SessionConfigSource sessionConfigSource, final Continuation<? super Unit> callOnRefreshCompleted) {
            return Unit.INSTANCE;
        }
    }
}
