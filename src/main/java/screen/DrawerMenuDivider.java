/*
 * Drawn by DrawerMenuAdapter, which keeps it from being tapped.
 */
package screen;

/** A separator between groups of drawer rows; it draws a line when divider is set. */
public final class DrawerMenuDivider extends DrawerMenuEntry {
    public boolean divider;
}
