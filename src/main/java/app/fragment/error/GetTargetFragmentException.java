/*
 * Raised when a fragment's target fragment is requested; being a TargetFragmentException, either
 * type catches it.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class GetTargetFragmentException extends TargetFragmentException {

    public GetTargetFragmentException(Fragment fragment) {
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }
}
