/*
 * Click debouncer for TextAndImageButton: a tap reaches the wrapped listener only when more than
 * 100 ms have passed since the previous handled tap, whose time is kept on the owner.
 */
package dallatix.talkingpets.my.activities.ui;

import android.view.View;

final class TextAndImageButtonClickListener implements View.OnClickListener {

    private TextAndImageButton owner;

    private View.OnClickListener delegate;

    TextAndImageButtonClickListener(TextAndImageButton owner, View.OnClickListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        if ((System.currentTimeMillis() - owner.lastClickTime) > 100) {
            delegate.onClick(view);
            // Recorded after the delegate returns, so time spent in the handler counts toward the
            // window.
            owner.lastClickTime = System.currentTimeMillis();
        };
    }
}
