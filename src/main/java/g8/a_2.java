package g8;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under its obfuscated name.
 */
public interface a_2<R> extends Function0<R> {
}
