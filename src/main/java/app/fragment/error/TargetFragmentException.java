/*
 * Abstract grouping for target-fragment errors, passing fragment and message straight to
 * FragmentException.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public abstract class TargetFragmentException extends FragmentException {

    public TargetFragmentException(Fragment fragment, String message) {
        super(fragment, message);
    }
}
