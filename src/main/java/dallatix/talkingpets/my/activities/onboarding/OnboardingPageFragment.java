/*
 * Builds one onboarding page per position and reports taps on its next button by sending the page
 * index as a local ACTION_ONBOARDING_PAGE broadcast. The index travels in the fragment arguments,
 * which newInstance sets and onCreate reads back, so pages must be created through newInstance.
 * onCreateView picks the layout from both the shared RegistrationViewPager.pageCount and the
 * index. Every next handler sends the same broadcast, and the host activity decides what happens
 * next.
 */
package dallatix.talkingpets.my.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import utils.IntentKeys;

import dallatix.talkingpets.my.R;

public class OnboardingPageFragment extends Fragment  {

	private int pageNumber;

	/**
	 * Stores the page under the arg_page_number key that onCreate reads. Fragment arguments are
	 * restored when the framework recreates the fragment, so the index survives recreation.
	 */
	static OnboardingPageFragment newInstance(int page) {
		OnboardingPageFragment pageNumberFragment = new OnboardingPageFragment();

		Bundle args = new Bundle();
		args.putInt("arg_page_number", page);
		pageNumberFragment.setArguments(args);
		
		return pageNumberFragment;
	}

	/**
	 * LocalBroadcastManager delivers only to receivers registered in this process;
	 * RegistrationViewPager listens for this action. getContext() is non-null only while the
	 * fragment is attached.
	 */
	private void broadcastPageNumber(int page) {
		Intent intent = new Intent(IntentKeys.ACTION_ONBOARDING_PAGE);
		intent.putExtra(IntentKeys.EXTRA_PAGE, page);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is null for a fragment built with the plain constructor, so this line
		// needs newInstance to have run.
		pageNumber = getArguments().getInt("arg_page_number");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;

        // With three or more pages, indexes 0 and 1 get their own layouts, and every index from 2
        // up shares the third layout. In these layouts next_button is found as a Button.
        if (RegistrationViewPager.pageCount >= 3) {
            if (pageNumber == 0) {
                // Inflating with a null parent drops the layout root's own layout params; the
                // pager sizes the page view.
                rootView = inflater.inflate(R.layout.onboarding_viewpager_1, null);
                Button nextButton = rootView.findViewById(R.id.next_button);
                nextButton.setOnClickListener(v -> onPage1NextClicked(v));
            } else if (pageNumber == 1) {
                rootView = inflater.inflate(R.layout.onboarding_viewpager_2, null);
                Button nextButton = rootView.findViewById(R.id.next_button);
                nextButton.setOnClickListener(v -> onPage2NextClicked(v));
            } else {
                rootView = inflater.inflate(R.layout.onboarding_viewpager_3, null);
                Button nextButton = rootView.findViewById(R.id.next_button);
                nextButton.setOnClickListener(v -> onPage3NextClicked(v));
            }
        } else {
            // With fewer than three pages, index 0 gets onboarding_1 and every other index gets
            // onboarding_2, where next_button is a LinearLayout. Each layout must contain a
            // next_button view, or setting the listener throws.
            if (pageNumber == 0) {
                rootView = inflater.inflate(R.layout.onboarding_1, null);
                LinearLayout buttonNext = rootView.findViewById(R.id.next_button);
                buttonNext.setOnClickListener(v -> onLegacyPage1NextClicked(v));
            } else {
                rootView = inflater.inflate(R.layout.onboarding_2, null);
                LinearLayout buttonNext = rootView.findViewById(R.id.next_button);
                buttonNext.setOnClickListener(v -> onLegacyPage2NextClicked(v));
            }
        }
		return rootView;
	}

    private void onPage1NextClicked(View v) {
	    broadcastPageNumber(pageNumber);
    }

    private void onPage2NextClicked(View v) {
        broadcastPageNumber(pageNumber);
    }

    private void onPage3NextClicked(View v) {
        broadcastPageNumber(pageNumber);
    }

    private void onLegacyPage1NextClicked(View v) {
	    broadcastPageNumber(pageNumber);
    }

    private void onLegacyPage2NextClicked(View v) {
        broadcastPageNumber(pageNumber);
    }


	@Override
	public void onResume() {
		super.onResume();
	}

}
