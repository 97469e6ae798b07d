/*
 * Declares one fetch operation taking cached metadata and two suspending callbacks, one given the
 * settings JSON and one given a metadata string.
 */
package sessions.config;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Fetches settings and reports the results through the given suspending callbacks.
 */
public interface SettingsFetcher {
    /**
     * The trailing Continuation and Object result let Java call it as a Kotlin suspend function.
     */
    Object fetch(
            Map<String, String> cacheMetadata,
            Function2<? super JSONObject, ? super Continuation<? super Unit>, ? extends Object> callOnSettings,
            Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> onCacheMetadata,
            Continuation<? super Unit> continuation
    );
}
