package x7;

import kotlin.coroutines.Continuation;

/**
 * Kotlin's Continuation under its obfuscated name.
 */
public interface d_2<T> extends Continuation<T> {
}
