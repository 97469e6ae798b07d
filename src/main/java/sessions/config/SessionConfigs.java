/*
 * Immutable holder for five nullable session settings, with equality, hashing and text form built
 * from all five fields, so two instances with the same values are interchangeable, for example as
 * map keys.
 */
package sessions.config;

import kotlin.jvm.internal.Intrinsics;

/**
 * Configuration values for sessions: whether they are enabled, their sampling rate and restart
 * timeout, and the duration and update time of the cached values.
 */
public final class SessionConfigs {
    private final Boolean sessionEnabled;
    private final Double sessionSamplingRate;
    private final Integer sessionRestartTimeout;
    private final Integer cacheDuration;
    private final Long cacheUpdatedTime;

    /**
     * Values are stored as given, without checks or defaults.
     */
    public SessionConfigs(
            final Boolean sessionEnabled,
            final Double sessionSamplingRate,

            final Integer sessionRestartTimeout,
            final Integer cacheDuration,
            final Long cacheUpdatedTime
    ) {
        this.sessionEnabled = sessionEnabled;
        this.sessionSamplingRate = sessionSamplingRate;
        this.sessionRestartTimeout = sessionRestartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }

    public Integer getCacheDuration() {
        return cacheDuration;
    }

    public Long getCacheUpdatedTime() {
        return cacheUpdatedTime;
    }

    public Boolean getSessionEnabled() {
        return sessionEnabled;
    }

    public Integer getSessionRestartTimeout() {
        return sessionRestartTimeout;
    }

    public Double getSessionSamplingRate() {
        return sessionSamplingRate;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // instanceof also rejects null.
        if (!(o instanceof SessionConfigs)) return false;
        final SessionConfigs that = (SessionConfigs) o;
        // Intrinsics.areEqual compares null-safely: two nulls match, and null never equals a
        // value.
        if (!Intrinsics.areEqual(sessionEnabled, that.sessionEnabled)) return false;
        if (!Intrinsics.areEqual(sessionSamplingRate, that.sessionSamplingRate)) return false;
        if (!Intrinsics.areEqual(sessionRestartTimeout, that.sessionRestartTimeout)) return false;
        if (!Intrinsics.areEqual(cacheDuration, that.cacheDuration)) return false;
        return Intrinsics.areEqual(cacheUpdatedTime, that.cacheUpdatedTime);
    }

    @Override
    public int hashCode() {
        // A null field contributes 0 and each step multiplies by 31: with only sessionEnabled set
        // to true the result is 1231 * 31^4 = 1136854351, since the four null fields add nothing.
        int result = sessionEnabled == null ? 0 : sessionEnabled.hashCode();
        result = 31 * result + (sessionSamplingRate == null ? 0 : sessionSamplingRate.hashCode());
        result = 31 * result + (sessionRestartTimeout == null ? 0 : sessionRestartTimeout.hashCode());
        result = 31 * result + (cacheDuration == null ? 0 : cacheDuration.hashCode());
        result = 31 * result + (cacheUpdatedTime == null ? 0 : cacheUpdatedTime.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the word null.
        return "SessionConfigs(sessionEnabled=" + sessionEnabled + ", sessionSamplingRate=" + sessionSamplingRate + ", sessionRestartTimeout=" + sessionRestartTimeout + ", cacheDuration=" + cacheDuration + ", cacheUpdatedTime=" + cacheUpdatedTime + ")";
    }
}
