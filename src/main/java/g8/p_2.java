package g8;

import kotlin.jvm.functions.Function2;

/**
 * Kotlin's Function2 under its obfuscated name.
 */
public interface p_2<P1, P2, R> extends Function2<P1, P2, R> {
}
