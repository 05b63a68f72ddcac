/*
 * On click, sends the stripped address of the Sensor stored as the button's tag, together with the
 * text typed in editTextName, to the server. A reply flagged successful reaches
 * SensorAddResponseCallback with code 0, while a failed reply or a request error reaches it with
 * code 1, so the callback only has to handle one success or failure code.
 */
package app.listener;

import android.view.View;
import android.widget.EditText;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.model.Sensor;

import app.ui.AddSensorFragment;
import app.ui.SensorAddResponseCallback;

/** The Add button of a sensor row: registers the button's sensor under the typed name. */
public final class SensorAddClickListener implements View.OnClickListener {

    public final AddSensorFragment fragment;
    public final EditText editTextName;
    public final int kind;

    public SensorAddClickListener(AddSensorFragment fragment, EditText editTextName, int kind) {
        this.fragment = fragment;
        this.editTextName = editTextName;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The clicked view must carry a Sensor as its tag, or the cast throws.
        Sensor sensor = (Sensor) view.getTag();
        // An answer whose body holds an error is an error too.
        ApiParams.registerSensor(sensor.getStrippedAddress(), editTextName.getText().toString())
                .onSuccess(response -> new SensorAddResponseCallback(fragment, response.isSuccess() ? 0 : 1).onResponse(response))
                .onError(new SensorAddResponseCallback(fragment, 1));
    }
}
