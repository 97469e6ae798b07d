/*
 * Builds one onboarding page from the page number stored in its arguments and reports button taps
 * to OnboardingActivity through local broadcasts. Page 0 shows an intro layout whose button
 * broadcasts the page-changed action carrying 0. Any other page shows a payment layout whose
 * button broadcasts the push-subscribe action.
 */
package dallatix.talkingpets.my.activities.wrapper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import dallatix.talkingpets.my.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OnboardingPageFragment extends Fragment {

    private int pageNumber;
    Bundle extras = new Bundle();
    /**
     * The page number goes into the arguments Bundle so it survives when the framework recreates
     * the fragment; onCreate reads it back.
     */
    static OnboardingPageFragment newInstance(int page) {
        OnboardingPageFragment pageFragment = new OnboardingPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    private void sendPushSubscribe() {
        Intent pushSubcribeIntent = new Intent(OnboardingActivity.PUSH_SUBSCRIBE_ACTION);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(pushSubcribeIntent);
    }

    private void sendPageChanged(int pageNumber) {
        Intent pageChangedIntent = new Intent(OnboardingActivity.PAGE_CHANGED_ACTION);
        // OnboardingActivity reads this extra with a default of 0 and moves its pager to the
        // following page.
        pageChangedIntent.putExtra(OnboardingActivity.EXTRA_PAGE_NUMBER,pageNumber);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(pageChangedIntent);
    }

    private void onPageNextClicked(View target) {
        sendPageChanged(pageNumber);
    }
    private void onSubscribeClicked(View target) {
        sendPushSubscribe();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onPageReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which branches on pageNumber; the fragment lifecycle calls
        // onCreate first.
        pageNumber = getArguments().getInt("arg_page_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (pageNumber == 0) {
            view = inflater.inflate(R.layout.fragment_light_onboarding, null);
            Button nextButton = view.findViewById(R.id.next_button);
            nextButton.setOnClickListener(
                    originalView -> onPageNextClicked(originalView)
            );
        } else {
            // Every page other than 0 takes this branch; with the activity's two-page adapter that
            // means page 1.
            view = inflater.inflate(R.layout.fragment_light_payment, null);
            Button nextButton = view.findViewById(R.id.next_button);
            nextButton.setOnClickListener(
                    originalView -> onSubscribeClicked(originalView)
            );
        }

        return view;

    }

    private void onPageReady() {
    }

}
