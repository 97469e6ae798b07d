/*
 * Base unchecked exception that carries the fragment involved, so callers can catch one type and
 * read getFragment().
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public abstract class FragmentException extends RuntimeException {
    private final Fragment fragment;

    public final Fragment getFragment() {
        return this.fragment;
    }

    public FragmentException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
