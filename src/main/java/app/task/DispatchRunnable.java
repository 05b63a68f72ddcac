/*
 * Carries one unit of work that is chosen by an integer kind and run on the main thread or by a
 * dispatcher. The types of target and payload depend on that kind and are cast inside run. Kind 0
 * finishes a BackgroundTask by calling the loader's cancel or completion callback. Other kinds
 * deliver fonts, consumer values and doze records, show server replies as toasts or dialogs, and
 * perform activity recreation steps. Kind 9 drains batches from a LimitedQueue, and kind 10 saves
 * an availability type, whose outcome returns to the UI thread through AvailabilityResultRunnable.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.DialogUtils;
import com.calvovio.evertrack.model.AvailabilityTypeSelectItem;
import com.calvovio.evertrack.service.DataSenderService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Method;

import app.availability.AvailabilityCallback;
import app.availability.AvailabilityFragment;
import app.availability.AvailabilityResultRunnable;

import app.common.ValueHolder;

import kotlin.coroutines.EmptyCoroutineContext;

import app.data.EventType;
import app.data.PackageNumberEncoder;
import app.data.RequestSender;

import app.dispatch.ErrorHandling;
import app.dispatch.TaskDispatcher;

import app.format.DurationFormatter;

import app.helpers.ServerReply;

import app.recreation.RecreationCallbacks;
import app.recreation.RecreationMethods;

import app.scheduling.LimitedQueue;

import app.status.StatusFragment;

import app.tools.LocationUtils;

import app.ui.AvailabilityTypeFragment;
import app.ui.BusinessRegistrationFragment;
import app.ui.MainScreenFragment;
import app.ui.PersonalRegistrationCallback;
import app.ui.ServerResponseCallback;

public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch in run: 0 through 12 have their own cases, and every other value,
     * negative ones included, goes to the default registration-error handler.
     */
    public final int kind ;

    public final Object target;
    /**
     * Not final because kind 9 replaces it with each next queued task, so the same runnable can be
     * handed back to the dispatcher.
     */
    public  Object payload;


    public DispatchRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }  public DispatchRunnable(Object target, int kind, Object payload, boolean dummy) {
        this.kind = kind;
        this.target = payload;
        this.payload = target;
    }

@Override
    public void run() {
        // Each case casts target and payload to the types its caller must have supplied, and a
        // mismatch throws ClassCastException here.
        switch(this.kind) {
            case 0:
                BackgroundTask task = (BackgroundTask) this.target;
                Object result = this.payload;

                // The cancelled flag decides which loader callback receives the result; the worker
                // also sets it when the background load throws, so failures are routed to the
                // cancel callback.
                if (task.cancelled.get()) {
                    task.loader.dispatchOnCancelled(task, result);
                } else {
                    task.loader.dispatchOnLoadComplete(task, result);
                }

                // Set only after the callback returns, so code inside the callback still sees the
                // earlier status.
                task.status = Status.FINISHED;
                break;
            case 1:
                ValueHolder callbackWrapper = (ValueHolder) this.payload;
                Typeface typeface = (Typeface)this.target;
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback)callbackWrapper.value;
                // If the holder has no callback, the font is dropped without notice.
                if (callback != null) {
                    callback.onFontRetrieved(typeface);
                }
                break;
            case 2:
                Consumer consumer = (Consumer) this.target;
                Object value = this.payload;
                consumer.accept(value);
                break;
            case 3:
                Context context = (Context) this.target;
                String mode = (String) this.payload;
                EventType dozeState;
                // Any mode other than "start" is treated as a stop, and a null mode throws
                // NullPointerException here.
                if (mode.equals("start")) {
                    dozeState = EventType.DOZE_START;
                } else {
                    dozeState = EventType.DOZE_STOP;
                }

                String devId = DataSenderService.getDeviceId();
                Location location = LocationUtils.getLastLocation(context);

                long timestamp = System.currentTimeMillis();
                // Without a last known location no record is stored and nothing is sent. Records
                // are sent only after a stop record.
                if (location != null) {
                    DataSenderService.storeRecord(DataSenderService.buildRecord(dozeState, context, location, devId, 0, timestamp, ""), context.getContentResolver());
                    if (dozeState != EventType.DOZE_START) {
                        DataSenderService.sendRecords(context);
                    }
                }
                break;
            case 4:
                AvailabilityCallback availabilityCallback = (AvailabilityCallback) this.target;
                MainScreenFragment mainScreenFragment = availabilityCallback.fragment;
                int fragmentState = AvailabilityFragment.state;

                // Shows the server message when the wrapper holds a response and passes null text
                // otherwise; after that the activity's progress indicator is hidden.
                Toast.makeText(
                        mainScreenFragment.activity,
                        ((ApiResponseWrapper)this.payload).apiResponse != null ? ((ApiResponseWrapper) payload).apiResponse.message : null,
                        Toast.LENGTH_SHORT
                ).show();

                mainScreenFragment.activity.hideProgress();
                break;
            case 5:
                ValueHolder holder = (ValueHolder) this.target;
                StatusFragment statusFragment = (StatusFragment) holder.value;
                int statusState = StatusFragment.state;

                // Handles the reply the same way as kind 4, but takes the fragment from a
                // ValueHolder instead of a callback.
                Toast.makeText(
                        statusFragment.activity,
                        ((ApiResponseWrapper)this.payload).apiResponse != null ? ((ApiResponseWrapper) payload).apiResponse.message : null,
                        Toast.LENGTH_SHORT
                ).show();

                statusFragment.activity.hideProgress();
                break;
            case 6:
                RecreationCallbacks recreationCallbacks = (RecreationCallbacks) this.target;
                Object state = this.payload;
                // Hands the captured state to the callbacks object by overwriting its target
                // field.
                recreationCallbacks.target = state;
                break;
            case 7:
                Application application = (Application) this.payload;
                RecreationCallbacks lifecycleCallback = (RecreationCallbacks) this.target;
                // Detaches the callbacks from the application so they receive no further activity
                // lifecycle events.
                application.unregisterActivityLifecycleCallbacks(lifecycleCallback);
                break;
            case 8:
                Object activity = this.target;
                Object activityThread = this.payload;

                try {
                    // Uses the stop method that takes a reason string when it was found, and
                    // otherwise falls back to the two-argument form on the same activity thread
                    // object.
                    Method method = RecreationMethods.performStopWithReason;
                    if (method != null) {
                        Object[] args = new Object[]{activity, false, "AppCompat recreation"};
                        method.invoke(activityThread, args);
                    } else {
                        Object[] args = new Object[]{activity, false};
                        RecreationMethods.performStop.invoke(activityThread, args);
                    }
                } catch (RuntimeException e) {
                    // only the platform's own "Unable to stop" failure is rethrown
                    if (e.getClass() == RuntimeException.class) {
                        // Subclasses such as NullPointerException skip this check. Like plain
                        // RuntimeExceptions with any other message, they are swallowed without
                        // logging.
                        String msg = e.getMessage();
                        if (msg != null && msg.startsWith("Unable to stop")) {
                            throw e;
                        }
                    }
                } catch (Throwable e) {
                    // Checked reflection failures, such as InvocationTargetException or
                    // IllegalAccessException, and errors are logged and not rethrown.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                }
                break;
            case 9:
                // Runs queued tasks on the current thread. Each failure goes to ErrorHandling, so
                // one failing task does not stop the rest of the batch.
                LimitedQueue queue = (LimitedQueue) this.target;
                TaskDispatcher dispatcher = queue.dispatcher;
                int count = 0;

                // run queued tasks; after 16 of them, hand back to the dispatcher if it asks for it
                do {
                    try {
                        ((Runnable)this.payload).run();
                    } catch (Throwable e) {
                        ErrorHandling.handle(EmptyCoroutineContext.INSTANCE, e);
                    }

                    Runnable next = queue.nextTask();
                    if (next == null) {
                        return;
                    }
                    // The next task is kept in payload so that a redispatch resumes with it
                    // instead of repeating the task just run.
                    this.payload = next;

                    // Example: with 20 tasks in a row and a dispatcher that asks to redispatch,
                    // tasks 1 to 16 run, payload then holds task 17 and the loop exits. If the
                    // dispatcher never asks, the loop runs until the queue is empty.
                    ++count;
                } while(count < 16 || !dispatcher.shouldRedispatch());

                // Hands this same runnable back to the dispatcher together with its queue, so the
                // remaining tasks continue in a later pass.
                dispatcher.dispatch(queue, this);
                return;
            case 10:
                AvailabilityTypeFragment fragment = (AvailabilityTypeFragment) this.target;

                // Stays false unless the server reply confirms the save.
                boolean saved = false;

                try {
                    // The encoded package number is written to every row of the package_no table,
                    // because the update passes no where clause.
                    String encodedPackageNo = PackageNumberEncoder.encode(DurationFormatter.getPackageNo());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("package_no", encodedPackageNo);
                    try {
                        CorvusApplication.dbHelper.getWritableDatabase().update("package_no", contentValues, null, null);
                    } catch (Exception e) {
                        // A database failure is only reported to Crashlytics, and the request is
                        // still sent.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    String mPackageNo = DurationFormatter.getPackageNo();
                    String dataToSend = AvailabilityTypeFragment.buildRequest(fragment.activity, mPackageNo, ((AvailabilityTypeSelectItem)this.payload).availabilityType);
                    // Sends the request built from the activity, the package number and the
                    // selected availability type with request code 3, and keeps the returned reply
                    // string.
                    String writeResult = RequestSender.INSTANCE.send(fragment.activity, 3, dataToSend);
                    // a valid reply has six fields, the fifth being the status
                    if (!ServerReply.isEmpty(writeResult)) {
                        String[] splitResult = ServerReply.split(writeResult, true);
                        if (splitResult.length == 6) {
                            // Example: a reply that splits into six fields with "OK" as the fifth
                            // marks the save as done. Five fields, or any other fifth value,
                            // leaves saved false.
                            if (splitResult[4].equals("OK")) {
                                saved = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception along the way reports failure to the UI thread and ends this
                    // case without rethrowing.
                    Activity mActivity2 = fragment.activity;
                    if (mActivity2 != null) {
                        mActivity2.runOnUiThread(   new AvailabilityResultRunnable(this,5, false)    );
                    }
                    return;
                } catch (Throwable e) {
                    // Errors also report failure to the UI thread first and then propagate.
                    Activity mActivity2 = fragment.activity;
                    if (mActivity2 != null) {
                        mActivity2.runOnUiThread(   new AvailabilityResultRunnable(this,5, false)    );
                    }
                    throw e;
                }

                Activity mActivity = fragment.activity;
                // When no activity is attached, the outcome is not reported at all.
                if (mActivity == null) {
                    return;
                }

                // Delivers the outcome through an AvailabilityResultRunnable of kind 5 on the UI
                // thread.
                mActivity.runOnUiThread(   new AvailabilityResultRunnable(this,5, saved)    );
                return;

            case 11:
                BusinessRegistrationFragment businessFragment = (BusinessRegistrationFragment) this.target;
                // Closes the progress dialog, then shows the payload string as the error text.
                businessFragment.progressDialog.dismiss();
                DialogUtils.showMessage(businessFragment.context, businessFragment.context.getString(R.string.registration_business_error_title), (String) payload);

                break;
            case 12:
                PersonalRegistrationCallback personalCallback = (PersonalRegistrationCallback)target;
                personalCallback.fragment.progressDialog.dismiss();
                // Uses the same error title string as the business registration case.
                DialogUtils.showMessage(personalCallback.fragment.context, personalCallback.fragment.context.getString(R.string.registration_business_error_title), (String) payload);

                break;
            default:
                // Reached by every kind without its own case above.
                ServerResponseCallback serverCallback = (ServerResponseCallback)this.target;
                serverCallback.owner.progressDialog.dismiss();
                // Re-enables the sign-up button so it can be pressed again after the error.
                serverCallback.owner.signUpButton.setEnabled(true);
                String title = serverCallback.owner.context.getString(R.string.registration_business_error_title);
                String msg = ((ApiResponseWrapper)this.payload).getError();
                // Falls back to the generic server-error text when the response carries no error
                // message.
                if (msg == null) {
                    msg = serverCallback.owner.context.getString(R.string.registration_business_error_server_error);
                }
                DialogUtils.showMessage(serverCallback.owner.context,title,msg);




        }
    }

}
