/*
 * Inflates one shared layout for every intro page and fills its text view from the page number
 * kept in the fragment's arguments. Pages 0 and 1 get fixed strings. Any other page reads
 * "light_premium" from Firebase Remote Config and shows the premium text only when that value is
 * "yes".
 */
package dallatix.talkingpets.my.activities.wrapper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dallatix.talkingpets.my.R;

public class WrapperPageFragment extends Fragment {

    int pageNumber;

    static WrapperPageFragment newInstance(int pageNumber) {
        WrapperPageFragment pageFragment = new WrapperPageFragment();
        Bundle arguments = new Bundle();
        // Kept in the arguments so the number survives fragment recreation; onCreate copies it
        // into pageNumber before onCreateView branches on it.
        arguments.putInt("arg_page_number", pageNumber);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("arg_page_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_page, null);

        TextView text = view.findViewById(R.id.text_page);

        if (pageNumber == 0) {
            text.setText(R.string.text_for_first_wrapper_screen);
        } else if (pageNumber == 1) {
            text.setText(R.string.text_for_second_wrapper_screen);
        } else {
            String templateStyle = FirebaseRemoteConfig.getInstance().getString("light_premium");
            // An exact, case-sensitive match; any other value falls back to the third screen's
            // text.
            if (templateStyle.equals("yes")) {
                text.setText(R.string.main_text_for_premium);
            } else {
                text.setText(R.string.text_for_third_wrapper_screen);
            }

        }
        return view;

    }

}
