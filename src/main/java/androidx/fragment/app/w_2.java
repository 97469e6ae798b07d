package androidx.fragment.app;

/**
 * FragmentPagerAdapter under its obfuscated name: subclasses write e (getCount) and u (getItem).
 */
public abstract class w_2 extends FragmentPagerAdapter {
    public w_2(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public abstract int e();

    public abstract Fragment u(int position);

    @Override
    public int getCount() {
        return e();
    }

    @Override
    public Fragment getItem(int position) {
        return u(position);
    }
}
