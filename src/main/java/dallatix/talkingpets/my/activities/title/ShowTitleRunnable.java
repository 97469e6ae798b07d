/*
 * Runnable that calls takePhoto on the title activity held by the second button's click listener.
 */
package dallatix.talkingpets.my.activities.title;

final class ShowTitleRunnable implements Runnable {

    private SecondButtonClickListener owner;

    ShowTitleRunnable(SecondButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.takePhoto();
    }
}
