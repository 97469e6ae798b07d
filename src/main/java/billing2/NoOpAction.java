package billing2;

/**
 * A shared do-nothing callback, used when a caller supplies no onSuccess.
 */
final class NoOpAction extends h8.s_2 implements g8.a_2 {
    public static final NoOpAction instance = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return u7.s_2.a;
    }
}
