/*
 * Declares a broadcast receiver whose onReceive does nothing with what it receives.
 */
package dallatix.talkingpets.my.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SocialSharerWithFacebookEvent extends BroadcastReceiver {
 @Override
 public void onReceive(Context context, Intent intent) {
 }
}
