package g8;

import kotlin.jvm.functions.Function4;

/**
 * Kotlin's Function4 under its obfuscated name; implementations write h, and invoke hands on to it.
 */
public interface r_2<P1, P2, P3, P4, R> extends Function4<P1, P2, P3, P4, R> {
    R h(P1 first, P2 second, P3 third, P4 fourth);

    @Override
    default R invoke(P1 first, P2 second, P3 third, P4 fourth) {
        return h(first, second, third, fourth);
    }
}
