/*
 * Runnable that redraws a TextAndImageButton from its stored resource ids; setContent runs it
 * after the zoom-out animation.
 */
package dallatix.talkingpets.my.activities.ui;

final class RefreshTextAndImageButtonRunnable implements Runnable {

    private TextAndImageButton owner;

    RefreshTextAndImageButtonRunnable(TextAndImageButton owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.updateViews();
    }
}
