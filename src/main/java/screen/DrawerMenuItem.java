/*
 * The short constructor leaves visible at its inherited true; the long one delegates to it and
 * then sets visible. The two take title and iconRes in opposite order.
 */
package screen;

/** A drawer row with an icon and a title; id tells DrawerMenuAdapter what a tap does. */
public final class DrawerMenuItem extends DrawerMenuEntry {
    public final int iconRes;
    public final String title;
    public final int id;

    public DrawerMenuItem(String title, int iconRes, int id, boolean visible) {
        this(iconRes, title, id);
        this.visible = visible;
    }

    public DrawerMenuItem(int iconRes, String title, int id) {
        this.iconRes = iconRes;
        this.title = title;
        this.id = id;
    }
}
