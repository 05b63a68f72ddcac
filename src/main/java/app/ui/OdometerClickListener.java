/*
 * Handles the two odometer-screen buttons, chosen by type. Type 0 asks for confirmation before
 * resetting the last lap and hands the yes action to a confirm listener. Type 1 opens a dialog
 * whose text field is prefilled with the stored total distance, converted and rounded, and passes
 * the field and OdometerSumCallback to InputDialogListener for the OK button. Type 1 is refused
 * with a toast while a trip is running.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import callback.OdometerSumCallback;
import listener.DialogButtonListener;

import com.calvovio.evertrack.ConfirmDialogListener;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.InputDialogListener;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.UnitDistanceType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.service.TripManagerService;

public final class OdometerClickListener implements View.OnClickListener {
    // 0: resets the last lap, 1: sets the total distance
    public final int type;
    public final OdometerFragment fragment;

    public OdometerClickListener(OdometerFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        OdometerFragment odometerFragment = this.fragment;
        // Any type other than 0 takes the set-total path.
        switch (this.type) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(odometerFragment.activity);
                builder.setTitle(odometerFragment.getString(R.string.odometer_reset_last_lap_confirm_dialog_title));
                builder.setMessage(odometerFragment.getString(R.string.odometer_reset_last_lap_confirm_dialog_description));
                // Cancelable, so the back button closes the dialog without resetting anything.
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.yes, new ConfirmDialogListener(odometerFragment, 2));
                builder.setNegativeButton(R.string.cancel, new DialogButtonListener(14));
                builder.show();
                return;
            default:
                // The total cannot be edited while a trip is running.
                if (TripManagerService.isTripRunning()) {
                    Toast.makeText(odometerFragment.activity, "You can't change during the trip.", Toast.LENGTH_SHORT).show();
                    return;
                }
                MainScreenActivity mainScreenActivity = odometerFragment.activity;
                OdometerSumCallback sumCallback = new OdometerSumCallback(this);
                View dialogView = LayoutInflater.from(mainScreenActivity).inflate(R.layout.alert_dialog_odometer_set_sum, null);
                EditText editText = dialogView.findViewById(R.id.editTextValue);
                // The stored value is converted for display only: the unit factor and then a
                // division by 1000. A stored 12345 shows as 12 with metric units; with the
                // imperial factor it becomes 7670.8, then 7.67, which rounds to 8.
                double distanceCounter = CorvusApplication.settings.getDistanceCounter("KEY_DISTANCE_COUNTER_SUM");
                if (UserSession.getUserConfiguration().unitType.equals(UnitDistanceType.IMPERIAL)) {
                    distanceCounter *= 0.62137d;
                }
                // Only positive totals are divided, so a stored 0 simply shows as 0.
                if (distanceCounter > 0.0d) {
                    distanceCounter /= 1000.0d;
                }
                // %1$.0f rounds to a whole number, so no fraction is ever prefilled; the replace
                // turns any comma in the formatted text into a dot.
                editText.setText(String.format("%1$.0f", distanceCounter).replace(",", "."));
                AlertDialog.Builder builder2 = new AlertDialog.Builder(mainScreenActivity);
                builder2.setTitle(mainScreenActivity.getString(R.string.odometer_reset_set_sum_dialog_title));
                builder2.setCancelable(true);
                builder2.setView(dialogView);
                String string = mainScreenActivity.getResources().getString(R.string.ok);
                // The callback wraps this listener, and the input listener is given the text field
                // for the OK action.
                InputDialogListener confirmListener = new InputDialogListener(sumCallback, editText, 0);
                builder2.setPositiveButton(string, confirmListener);
                builder2.setNegativeButton(mainScreenActivity.getResources().getString(R.string.cancel), new DialogButtonListener(4));
                builder2.show();
                return;
        }
    }
}
