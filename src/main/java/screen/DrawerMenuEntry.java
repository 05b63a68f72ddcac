package screen;

/** A row of the side drawer's menu. */
public abstract class DrawerMenuEntry {
    /** False leaves the row out of the menu (admin-only rows for other users). */
    public boolean visible = true;
}
