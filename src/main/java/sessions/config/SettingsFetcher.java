package sessions.config;

import g8.p_2;

import java.util.Map;

import org.json.JSONObject;

import u7.s_2;

/**
 * Fetches settings and reports the results through the given suspending callbacks.
 */
public interface SettingsFetcher {
    /**
     * The settings JSON goes to callOnSettings and a string to onCacheMetadata; both callbacks
     * take a continuation.
     */
    Object fetch(
            Map<String, String> cacheMetadata,
            p_2<? super JSONObject, ? super x7.d_2<? super s_2>, ? extends Object> callOnSettings,
            p_2<? super String, ? super x7.d_2<? super s_2>, ? extends Object> onCacheMetadata,
            x7.d_2<? super s_2> continuation
    );
}
