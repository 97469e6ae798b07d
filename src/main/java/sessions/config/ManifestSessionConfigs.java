/*
 * Reads the application's manifest meta-data bundle once, in the constructor, and answers each
 * getter from that bundle, returning null for any key that is absent.
 */
package sessions.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.time.Duration;
import kotlin.time.DurationUnit;

/**
 * An implementation of {@link SessionConfigSource} which reads its values from the
 * application's manifest metadata. As this information is not expected to change, refreshing
 * does nothing.
 */
public final class ManifestSessionConfigs implements SessionConfigSource {
    private static final Companion Companion = new Companion(null);
    private final Bundle bundle;

    public ManifestSessionConfigs(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Without meta-data an empty bundle is used, so every getter returns null instead of
            // failing.
            bundle = metaData == null ? Bundle.EMPTY : metaData;
        } catch (Throwable thrown) {
            // Any failure, such as an unknown package name, is rethrown unchanged and unchecked;
            // throwing the returned value tells the compiler this path ends, so bundle needs no
            // assignment here.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Boolean getSessionEnabled() {
        // containsKey separates a missing key, giving null, from a stored false.
        return bundle.containsKey("firebase_sessions_enabled")
                ? Boolean.valueOf(bundle.getBoolean("firebase_sessions_enabled")) : null;
    }

    @Override
    public Duration getRestartTimeout() {
        // The value is read as whole seconds: 1800 gives a 30-minute Duration.
        return bundle.containsKey("firebase_sessions_sessions_restart_timeout")
                ? Durations.toDuration(bundle.getInt("firebase_sessions_sessions_restart_timeout"), DurationUnit.SECONDS)
                : null;
    }

    @Override
    public Double getSamplingRate() {
        return bundle.containsKey("firebase_sessions_sampling_rate")
                ? Double.valueOf(bundle.getDouble("firebase_sessions_sampling_rate")) : null;
    }

    @Override
    public Object refresh(Continuation<? super Unit> continuation) {
        return SessionConfigSource.DefaultImpls.refresh(this, continuation);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates with its own
        // type.
        throw (T) thrown;
    }

    private static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
