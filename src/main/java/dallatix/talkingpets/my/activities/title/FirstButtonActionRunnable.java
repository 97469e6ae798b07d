/*
 * Runnable that calls chooseFromGallery on the title activity held by the click listener that
 * created it.
 */
package dallatix.talkingpets.my.activities.title;

final class FirstButtonActionRunnable implements Runnable {

    private FirstButtonClickListener owner;

    FirstButtonActionRunnable(FirstButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.chooseFromGallery();
    }
}
