/*
 * Backs the drawer's ListView with the entries whose visible flag is set, filtering items again on
 * every call. Dividers render as lines or blank spacers and can't be tapped. Items render with an
 * icon and a title, and a tap closes the drawer and runs the action chosen by the item's id: open
 * a site page, upload logs, push a screen, delete the account, log out or rate the app. The public
 * items, activity and inflater fields must be set before the list is shown.
 */
package screen;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.SettingsFragment;
import com.calvovio.evertrack.accountmanager.AccountTypeFragment;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

import app.session.AuthSession;

import java.util.ArrayList;
import java.util.List;

/** The side drawer's menu: shows the visible entries and acts on a tapped item's id. */
public final class DrawerMenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public DrawerMenuEntry[] items;
    public MainScreenActivity activity;
    public LayoutInflater inflater;

    /**
     * Positions index this filtered list, not items: with items [A, divider, hidden B, C],
     * position 2 is C.
     */
    private List<DrawerMenuEntry> shown() {
        List<DrawerMenuEntry> shown = new ArrayList<>();
        for (DrawerMenuEntry entry : items) {
            if (entry.visible) {
                shown.add(entry);
            }
        }
        return shown;
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public DrawerMenuEntry getItem(int position) {
        return shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Dividers report themselves disabled, so the ListView never delivers their taps and the
        // cast in onItemClick holds.
        return getItem(position) instanceof DrawerMenuItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuEntry entry = getItem(position);
        if (entry instanceof DrawerMenuDivider) {
            View line = inflater.inflate(R.layout.drawer_menu_divider, parent, false);
            // An unset divider flag keeps the row's space but hides the line, so the row acts as a
            // spacer.
            line.setVisibility(((DrawerMenuDivider) entry).divider ? View.VISIBLE : View.INVISIBLE);
            return line;
        }
        DrawerMenuItem item = (DrawerMenuItem) entry;
        View row = inflater.inflate(R.layout.drawer_menu_item, parent, false);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.iconRes);
        ((TextView) row.findViewById(R.id.title)).setText(item.title);
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer closes before any action, also for ids with no case below.
        activity.toggleDrawer(false);
        // The switch is on the item's id, not its position, so hiding rows doesn't shift the
        // actions.
        switch (((DrawerMenuItem) getItem(position)).id) {
            case 0:
                openPage("/about/");
                break;
            case 1:
                UserSession.uploadDeviceLogs(false);
                break;
            case 2:
                openPage("/credits-and-plans/");
                break;
            case 3:
                activity.showFragment(new AccountTypeFragment(), true);
                break;
            case 4:
                AuthSession.confirmDeleteAccount(activity);
                break;
            case 5:
                // Reuses the main screen's type-3 listener to open the site's guard page.
                new MainScreenClickListener(activity, 3).onClick(view);
                break;
            case 6:
                activity.showFragment(new InfoConsoleFragment(), true);
                break;
            case 7:
                AuthSession.logoutLocal(activity, true, true);
                break;
            case 8:
                openPage("/pricing/");
                break;
            case 9:
                new RatingDialog(activity).show(false);
                break;
            case 10:
                activity.showFragment(new SettingsFragment(), true);
                break;
        }
    }

    /** A page of the server's site, in the browser. */
    private void openPage(String path) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CorvusApplication.getBaseUrl() + path)));
    }
}
