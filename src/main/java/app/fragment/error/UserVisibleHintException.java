/*
 * Signals an attempt to set a fragment's user visible hint; the requested boolean value appears in
 * the message and is kept.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class UserVisibleHintException extends FragmentException {
    private final boolean userVisibleHint;

    public UserVisibleHintException(Fragment fragment, boolean userVisibleHint) {
        super(fragment, "Attempting to set user visible hint to " + userVisibleHint + " for fragment " + fragment);
        this.userVisibleHint = userVisibleHint;
    }
}
