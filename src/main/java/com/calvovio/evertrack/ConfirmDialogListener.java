/*
 * Acts on the Yes button of an odometer confirm dialog, chosen by the type given at construction.
 */
package com.calvovio.evertrack;

import android.content.DialogInterface;

import app.ui.OdometerFragment;

/** The Yes button of a confirm dialog; the type tells what is confirmed (2: reset the last lap). */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final OdometerFragment fragment;
    public final int type;

    public ConfirmDialogListener(OdometerFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Types other than 2 do nothing. The last-lap counter is zeroed before the labels refresh,
        // so the screen shows the new value.
        switch (type) {
            case 2:
                CorvusApplication.settings.setDistanceCounter("KEY_DISTANCE_COUNTER_LAST_LAP", 0);
                fragment.updateOdometerLabels();
                break;
        }
    }
}
