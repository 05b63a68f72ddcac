/*
 * One Runnable for the add-sensor screen's timed work, chosen by mode. Mode 0 reposts the
 * fragment's refreshTask after five seconds, requests sensors and refreshes the list. Mode 1 only
 * refreshes the list, and any other mode pops the screen.
 */
package app.ui;

import com.calvovio.evertrack.service.TemperatureService;

import androidx.fragment.app.FragmentManager;

public final class AddSensorTask implements Runnable {

    public final AddSensorFragment owner;
    public final int mode;

    public AddSensorTask(AddSensorFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            //int mode: 0
            case 0:
                AddSensorFragment addSensorFragment = owner;
                // The handler posts owner.refreshTask, the field, rather than this instance.
                addSensorFragment.handler.postDelayed(addSensorFragment.refreshTask, 5000);
                // The task passed with the request is mode 1, so it refreshes the list without
                // starting a second cycle.
                TemperatureService.requestSensors(false, new AddSensorTask(addSensorFragment, 1));
                addSensorFragment.updateSensorList();
                break;

            //int mode: 1
            case 1:
                owner.updateSensorList();
                break;

            //int mode: 2
            default:
                FragmentManager fragmentManager = owner.getFragmentManager();
                // Pops this screen off the back stack. SensorAddResponseCallback posts this mode.
                fragmentManager.popBackStack();
        }
    }
}
