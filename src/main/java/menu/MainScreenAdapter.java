/*
 * Supplies the main menu rows from items and handles their taps. Each row's text comes from a
 * string array indexed by the item type's ordinal, and a tap maps the same type to a screen opened
 * through MainScreenActivity.showFragment, except SOS, which sends a report at once. items is
 * public, so after it changes the ListView needs notifyDataSetChanged to redraw.
 */
package menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.tools.LocationUtils;
import app.ui.AvailabilityTypeFragment;
import app.ui.MapReportFragment;
import app.ui.MainScreenFragment;
import app.ui.ReportingModeFragment;
import app.ui.OdometerFragment;
import app.ui.TemperatureFragment;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.ReportEventType;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.model.MainScreenItem;

import java.util.ArrayList;

/** The main menu's rows, one per MainScreenItem, titled from R.array.main_screen_items. */
public final class MainScreenAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public ArrayList<MainScreenItem> items;
    private final MainScreenActivity activity;

    public MainScreenAdapter(MainScreenActivity activity, MainScreenFragment fragment, ArrayList<MainScreenItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MainScreenItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a click's id equals its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast needs the root of main_screen_item to be a
        // TextView.
        TextView row = (TextView) (convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.main_screen_item, parent, false));
        // The string array must follow the enum's declaration order: a type with ordinal 3 takes
        // the fourth string, and a type past the array's end throws.
        row.setText(activity.getResources().getStringArray(R.array.main_screen_items)[getItem(position).mainScreenItemType.ordinal()]);
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Types with no case here do nothing on tap.
        switch (getItem(position).mainScreenItemType) {
            case START_STOP_REPORTING:
                activity.showFragment(new ReportingModeFragment(), true);
                break;
            case ODOMETER:
                activity.showFragment(new OdometerFragment(), true);
                break;
            case TEMPERATURE:
                activity.showFragment(new TemperatureFragment(), true);
                break;
            case AVAILABILITY:
                activity.showFragment(new AvailabilityTypeFragment(), true);
                break;
            case MAP:
                // The map alone; the event and support rows add a report form under it.
                activity.showFragment(MapReportFragment.newInstance(null), true);
                break;
            case REPORT_AN_EVENT:
                activity.showFragment(MapReportFragment.newInstance(ReportEventType.EVENT), true);
                break;
            case SUPPORT:
                activity.showFragment(MapReportFragment.newInstance(ReportEventType.SUPPORT), true);
                break;
            case SOS:
                // Reported at once, at the last known position.
                MapReportFragment.sendReport(activity, ReportEventType.SOS, "", LocationUtils.getLastLocation(activity));
                break;
        }
    }
}
