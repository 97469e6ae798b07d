package sessions.config;

import u7.s_2;

/**
 * An object which may retrieve configuration data for sessions.
 *
 * If a particular source does not provide a value, it returns `null` instead.
 */
public interface SessionConfigSource {
    Boolean getSessionEnabled();

    r8.a_2 getRestartTimeout();

    Double getSamplingRate();

    Object refresh(x7.d_2<? super s_2> callOnRefreshCompleted);

    /**
     * Shared refresh for sources whose values never change: it returns at once without using the
     * continuation.
     */
    public final class DefaultImpls {
        public static Object refresh(final SessionConfigSource sessionConfigSource, final x7.d_2<? super s_2> callOnRefreshCompleted) {
            return s_2.a;
        }
    }
}
