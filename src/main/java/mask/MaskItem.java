package mask;

/**
 * One mask the render engine offers: its name, its icon inside the masks asset folder and whether
 * it is premium (locked for users without a subscription).
 */
public class MaskItem {
    private final String name;
    private final String iconPath;
    private final boolean locked;

    public MaskItem(String name, String iconPath, boolean locked) {
        this.name = name;
        this.iconPath = iconPath;
        this.locked = locked;
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isPremium() {
        return locked;
    }
}
