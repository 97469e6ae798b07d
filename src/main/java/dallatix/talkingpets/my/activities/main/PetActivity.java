/*
 * Declares an activity subclass that adds nothing to AppCompatActivity.
 */
package dallatix.talkingpets.my.activities.main;

import androidx.appcompat.app.AppCompatActivity;

public class PetActivity extends AppCompatActivity {
}
