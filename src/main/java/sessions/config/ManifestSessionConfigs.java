package sessions.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import h8.j_2;

import u7.s_2;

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
            // With no manifest metadata the bundle is empty, so every getter below returns null
            // instead of failing.
            bundle = metaData == null ? Bundle.EMPTY : metaData;
        } catch (Throwable thrown) {
            // Rethrows the original exception, including the checked NameNotFoundException,
            // without wrapping or declaring it.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Boolean getSessionEnabled() {
        // containsKey is checked first because getBoolean gives false for a missing key, which
        // would look like an explicit false.
        return bundle.containsKey("firebase_sessions_enabled")
                ? Boolean.valueOf(bundle.getBoolean("firebase_sessions_enabled")) : null;
    }

    @Override
    public r8.a_2 getRestartTimeout() {
        // The manifest value is whole seconds; a missing key yields null, meaning this source
        // gives no timeout.
        return bundle.containsKey("firebase_sessions_sessions_restart_timeout")
                ? r8.a_2.b(r8.c_2.h(bundle.getInt("firebase_sessions_sessions_restart_timeout"), r8.d_2.SECONDS))
                : null;
    }

    @Override
    public Double getSamplingRate() {
        return bundle.containsKey("firebase_sessions_sampling_rate")
                ? Double.valueOf(bundle.getDouble("firebase_sessions_sampling_rate")) : null;
    }

    @Override
    public Object refresh(x7.d_2<? super s_2> continuation) {
        return SessionConfigSource.DefaultImpls.refresh(this, continuation);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class Companion {
        public Companion(j_2 marker) {
            this();
        }

        private Companion() {}
    }
}
