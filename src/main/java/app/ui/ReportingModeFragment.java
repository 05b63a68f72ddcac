/*
 * Drives the live tracking settings screen. A toolbar switch starts or stops tracking, and rows
 * toggle accurate (manual) mode and pause on Wi-Fi, or open the schedule screen. Every change
 * writes the tracking mode or configuration through ApplicationUpdateHelper or UserSession and
 * asks TrackingController to update. The info text, switch and mode icon are then redrawn from
 * TrackingController's live state, also on each tracking-change broadcast while resumed. Two flags
 * gate input: viewReady stays false while onViewCreated applies the stored state, and
 * updatingSwitches locks the switch while a live tracking change settles.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import broadcast.LocalBroadcaster;
import app.format.DurationFormatter;

import com.calvovio.evertrack.AccuracyMode;
import com.calvovio.evertrack.BaseFragment;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.ScheduleAlarmManager;
import com.calvovio.evertrack.ScheduledAlarm;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.helper.ApplicationUpdateHelper;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.service.WalkingDetectorService;

import java.util.HashMap;

public class ReportingModeFragment extends BaseFragment {

	public SwitchCompat trackingSwitch;
	public View rootView;

	/**
	 * False while onViewCreated applies stored settings. Until it is set, the switch takes no taps
	 * and setup calls show no warning toast.
	 */
	public boolean viewReady = false;
	/**
	 * True from a live tracking change until refreshTrackingInfo runs or the 5-second timer fires;
	 * user-driven row changes are dropped while it is set.
	 */
	public boolean updatingSwitches = false;
	public TextView trackingInfoText;
	public ImageView reportInfoIcon;

	public ImageView wifiPauseIcon;

	public ImageView manualModeIcon;
	public ImageView scheduledIcon;

	public TextView manualModeStateText;

	public TextView wifiPauseStateText;

	public TextView scheduledStateText;

	/**
	 * Holds the latest toast so that a new one cancels the previous one instead of queueing behind
	 * it.
	 */
	public Toast toast;

	public ReportingModeFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sets the activity title; the views are looked up later, in onViewCreated.
		mainActivity.setTitle("Live Tracking");
		this.rootView = inflater.inflate(R.layout.fragment_reporting_mode_select, container, false);
		return rootView;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// Reset before setup so the initial setLiveTracking, setManualMode and setWifiPauseMode
		// calls are not treated as user taps.
		viewReady = false;
		trackingInfoText = rootView.findViewById(R.id.trackingInfoDescription);
		trackingInfoText.setTypeface(mainActivity.getRegularFont());
		reportInfoIcon = rootView.findViewById(R.id.imageViewReportInfo);

		manualModeIcon = rootView.findViewById(R.id.imageViewManualModeSwitchIcon);
		scheduledIcon = rootView.findViewById(R.id.imageViewScheduledSwitchIcon);

		wifiPauseIcon = rootView.findViewById(R.id.imageViewWifiPauseIcon);

		manualModeStateText = rootView.findViewById(R.id.textViewManualModeSwitchState);
		scheduledStateText = rootView.findViewById(R.id.textViewScheduledSwitchState);
		wifiPauseStateText = rootView.findViewById(R.id.textViewWifiPauseState);

		manualModeStateText.setTypeface(mainActivity.getRegularFont());
		wifiPauseStateText.setTypeface(mainActivity.getRegularFont());
		scheduledStateText.setTypeface(mainActivity.getRegularFont());

		TextView textViewManualModeDescription = rootView.findViewById(R.id.textViewManualModeSwitchDescription);
		textViewManualModeDescription.setTypeface(mainActivity.getRegularFont());
		textViewManualModeDescription.setText(Html.fromHtml(getString(R.string.reporting_mode_select_manual_mode_switch_description)));

		TextView textViewWifiPauseDescription = rootView.findViewById(R.id.textViewWifiPauseDescription);
		textViewWifiPauseDescription.setTypeface(mainActivity.getRegularFont());
		textViewWifiPauseDescription.setText(Html.fromHtml(getString(R.string.reporting_mode_select_wifi_pause_description)));

		TextView howItWorksDrivingDescription = rootView.findViewById(R.id.howitworks_driving_description);
		TextView howItWorksWalkingDescription = rootView.findViewById(R.id.howitworks_walking_description);
		TextView howItWorksChargingDescription = rootView.findViewById(R.id.howitworks_charging_description);
		TextView howItWorksTripLogDescription = rootView.findViewById(R.id.howitworks_triplog_description);
		TextView howItWorksWifiDescription = rootView.findViewById(R.id.howitworks_wifi_description);
		TextView howItWorksScheduledDescription = rootView.findViewById(R.id.howitworks_scheduled_description);
		howItWorksDrivingDescription.setText(Html.fromHtml(getString(R.string.howitworks_driving)));
		howItWorksWalkingDescription.setText(Html.fromHtml(getString(R.string.howitworks_walking)));
		howItWorksChargingDescription.setText(Html.fromHtml(getString(R.string.howitworks_charging)));

		ClickableSpan clickScheduledOff = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				mainActivity.showFragment(new ScheduledFragment(), true);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true); // set to false to remove underline
			}

		};
		SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) Html.fromHtml(getString(R.string.howitworks_scheduled));
		// The span's start is counted back from the end of the formatted text, so only the tail of
		// the sentence opens the schedule screen. The text must be at least that long, or setSpan
		// throws.
		spannableStringBuilder.setSpan(clickScheduledOff, spannableStringBuilder.length() - 34, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what lets the clickable span receive taps.
		howItWorksScheduledDescription.setMovementMethod(LinkMovementMethod.getInstance());
		howItWorksScheduledDescription.setText(spannableStringBuilder);
		howItWorksTripLogDescription.setText(Html.fromHtml(getString(R.string.howitworks_triplog)));
		howItWorksWifiDescription.setText(Html.fromHtml(getString(R.string.howitworks_wifi)));

		// The click arrives after the switch has toggled, so isChecked holds the state the user
		// asked for.
		trackingSwitch = mainActivity.showToolbarSwitch(true, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SwitchCompat switchCompat = (SwitchCompat) view;

				setLiveTracking(switchCompat.isChecked());
			}
		});

		trackingSwitch.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Down and up reach the switch only once the view is ready. Every other action,
				// such as a drag, is consumed, so the switch changes only by tapping.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {

					return !viewReady;
				}
				return true;
			};
		});

		// Any stored mode other than stop shows as on.
		trackingSwitch.setChecked(UserSession.getUserConfiguration().trackingMode != TrackingModeStateType.MODE_STOP);
		trackingSwitch.setEnabled(true);
		
		// Applies the stored state through the normal path, which also sets the switch label and
		// locks the switch until the first refresh.
		setLiveTracking(trackingSwitch.isChecked());

		updateScheduleText();

		RelativeLayout manualmodeLayout = rootView.findViewById(R.id.relativeLayoutManualModeSwitch);
		manualmodeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles accurate mode: when the stored mode is accurate, this passes false and
				// drops to battery saving; otherwise it asks for accurate.
				setManualMode(UserSession.getUserConfiguration().trackingMode != TrackingModeStateType.MODE_ACCURATE, true);
			}
		});

		RelativeLayout scheduledLayout = rootView.findViewById(R.id.relativeLayoutScheduled);
		scheduledLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mainActivity.showFragment(new ScheduledFragment(), true);
			}

		});

		RelativeLayout wifiPauseLayout = rootView.findViewById(R.id.relativeLayoutWifiPause);
		wifiPauseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setWifiPauseMode(!UserSession.getUserConfiguration().autoWifiModeEnabled, true);

			}
		});

		// Passing false only redraws the rows from the configuration and writes nothing.
		setManualMode(UserSession.getUserConfiguration().trackingMode == TrackingModeStateType.MODE_ACCURATE, false);
		setWifiPauseMode(UserSession.getUserConfiguration().autoWifiModeEnabled, false);
		refreshTrackingInfo();

		viewReady = true;
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Removes the toolbar switch that onViewCreated asked for, passing no listener.
		mainActivity.showToolbarSwitch(false, null);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Registered here and removed in onStop, so broadcasts refresh the screen only between
		// those calls.
		LocalBroadcaster.getInstance(mainActivity).registerReceiver(this.trackingReceiver, new IntentFilter("INTENT_TRACKING_CHANGED"));
		
		if (trackingSwitch != null)
			this.trackingSwitch.setVisibility(View.VISIBLE);
		
		final Handler handler = new Handler();

		// The result refresh is posted through a Handler created here on the calling thread, so it
		// runs on that thread whichever thread reports onDone. The direct refresh below shows the
		// current state in the meantime.
		TrackingController.updateTracking(new TrackingController.TrackingControllerUpdateListenter() {

			@Override
			public void onDone(boolean success) {
				if (success)
					handler.post(new Runnable() {

						@Override
						public void run() {
							refreshTrackingInfo();
						}
					});
			}
		});

		refreshTrackingInfo();
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Hides the switch while stopped; onResume shows it again.
		if (trackingSwitch != null)
			this.trackingSwitch.setVisibility(View.GONE);
		LocalBroadcaster.getInstance(mainActivity).unregisterReceiver(this.trackingReceiver);

	}

	/**
	 * Redraws the accurate-mode row for isEnabled. When updateTracking is true, it also stores the
	 * mode (accurate or battery saving) and updates tracking. User-driven calls are ignored while
	 * the switch is locked, and rejected with a toast while live tracking is off.
	 */
	public final void setManualMode(boolean isEnabled, boolean updateTracking) {

		if (updateTracking && updatingSwitches)
			return;

		if (viewReady && updateTracking && (!trackingSwitch.isChecked())) {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
			toast = (Toast.makeText(mainActivity, "Live Tracking Stopped\n\rPlease Turn it On first!", Toast.LENGTH_SHORT));
			toast.show();
			return;
		}

		String enabledText = null;

		if (isEnabled) {
			enabledText = getString(R.string.reporting_mode_select_manual_mode_switch_enabled);
			manualModeIcon.setColorFilter(getResources().getColor(R.color.reporting_mode_automatic_switch_mode_charger_on));
			manualModeStateText.setText(Html.fromHtml(getString(R.string.reporting_mode_select_manual_mode_switch_state, enabledText)));

		} else {
			enabledText = getString(R.string.reporting_mode_select_manual_mode_switch_disabled);
			manualModeIcon.setColorFilter(getResources().getColor(R.color.reporting_mode_automatic_switch_mode_charger_off));
			manualModeStateText.setText(Html.fromHtml(getString(R.string.reporting_mode_select_manual_mode_switch_state, enabledText)));
		}

		if (updateTracking) {
			ApplicationUpdateHelper.setTrackingMode(isEnabled ? TrackingModeStateType.MODE_ACCURATE : TrackingModeStateType.MODE_BATTERY_SAVING);
			TrackingController.updateTracking(null);
			refreshTrackingInfo();
		}

	}

	/**
	 * Follows the same pattern for the Wi-Fi pause row, but the tracking-off check applies
	 * whenever the view is ready, not only to user-driven calls. When updateTracking is true, it
	 * saves the flag in the user configuration and confirms with a toast before updating tracking.
	 */
	public final void setWifiPauseMode(boolean isEnabled, boolean updateTracking) {

		if (updateTracking && updatingSwitches)
			return;

		if (viewReady && (!trackingSwitch.isChecked())) {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
			toast = (Toast.makeText(mainActivity, "Live Tracking Stopped\n\rPlease Turn it On first!", Toast.LENGTH_SHORT));
			toast.show();
			return;
		}

		String enabledText = null;

		if (isEnabled) {
			enabledText = getString(R.string.enabled);
			wifiPauseIcon.setColorFilter(getResources().getColor(R.color.reporting_mode_automatic_switch_mode_charger_on));
			wifiPauseStateText.setText(Html.fromHtml(getString(R.string.reporting_mode_select_wifi_pause_state, enabledText)));
		} else {
			enabledText = getString(R.string.disabled);
			wifiPauseIcon.setColorFilter(getResources().getColor(R.color.reporting_mode_automatic_switch_mode_charger_off));
			wifiPauseStateText.setText(Html.fromHtml(getString(R.string.reporting_mode_select_wifi_pause_state, enabledText)));
		}

		if (updateTracking) {
			UserSession.getUserConfiguration().autoWifiModeEnabled = isEnabled;
			UserSession.saveUserConfiguration();
			if (toast != null) {
				toast.cancel();
				toast = null;
			}

			toast = (Toast.makeText(mainActivity, getString(R.string.reporting_mode_select_wifi_pause_saved), Toast.LENGTH_SHORT));
			toast.show();
		} else
			return;

		// Reached only when updateTracking is true; the refresh after the update is posted back to
		// this thread.
		final Handler handler = new Handler();

		TrackingController.updateTracking(new TrackingController.TrackingControllerUpdateListenter() {

			@Override
			public void onDone(boolean success) {
				if (success)
					handler.post(new Runnable() {

						@Override
						public void run() {
							refreshTrackingInfo();
						}
					});
			}
		});

		refreshTrackingInfo();
	}

	/**
	 * Maps the switch to a mode: off always stores stop, while on stores battery saving only when
	 * the old mode was battery saving or stop, so an accurate mode is kept. For example, old stop
	 * and on gives battery saving and starts the walking detector; old accurate and on writes no
	 * mode.
	 */
	public final void setLiveTracking(boolean isEnabled) {

		if (updatingSwitches)
			return;

		TrackingModeStateType oldTrackingMode = UserSession.getUserConfiguration().trackingMode;
		
		TrackingModeStateType trackingMode = isEnabled ? TrackingModeStateType.MODE_BATTERY_SAVING : TrackingModeStateType.MODE_STOP;

		if (oldTrackingMode != TrackingModeStateType.MODE_STOP && !isEnabled) {
			ApplicationUpdateHelper.setTrackingMode(trackingMode);
		}
		if(oldTrackingMode == TrackingModeStateType.MODE_BATTERY_SAVING||oldTrackingMode == TrackingModeStateType.MODE_STOP){
			
			ApplicationUpdateHelper.setTrackingMode(trackingMode);
			if(oldTrackingMode == TrackingModeStateType.MODE_STOP&&trackingMode==TrackingModeStateType.MODE_BATTERY_SAVING){
				// Started only on the transition from stop to on.
				WalkingDetectorService.start();
			}
		}

		mainActivity.setSwitchText("Live Tracking - " + (isEnabled ? "On" : "Off"));

		final Handler handler = new Handler();

		// Locks the switch against further taps until refreshTrackingInfo or the delayed release
		// below runs.
		updatingSwitches = true;
		this.trackingSwitch.setClickable(false);

		TrackingController.updateTracking(new TrackingController.TrackingControllerUpdateListenter() {

			@Override
			public void onDone(boolean success) {
				if (success)
					handler.post(new Runnable() {

						@Override
						public void run() {

						}
					});
			}
		});
		// the switch stays locked until this runs
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Fires after 5000 ms; refreshTrackingInfo clears the same flags, so whichever
				// runs first unlocks the switch.
				updatingSwitches = false;
				trackingSwitch.setClickable(true);
				refreshTrackingInfo();
			}
		}, 5000);

		// Redraws the accurate row as disabled without writing a mode.
		setManualMode(false, false);

		// Turning tracking on drops any pending warning toast.
		if (toast != null && isEnabled) {
			toast.cancel();
			toast = null;
		}

	}

	/**
	 * Any tracking-change broadcast redraws the info text, switch and icon.
	 */
	public final BroadcastReceiver trackingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshTrackingInfo();
		}
	};

	/**
	 * Redraws from live state and returns at once when the fragment is not attached. It fills the
	 * info text with TrackingController's reporting cause and both configured intervals as
	 * formatted durations. It sets the switch from TrackingController's current mode rather than
	 * the stored one and updates the mode icon. It also ends any switch lock, so a broadcast
	 * within the 5 seconds unlocks early.
	 */
	public final void refreshTrackingInfo() {

		if (!isAdded())
			return;

		if (trackingInfoText != null) {
			int intervalBatterySaving = UserSession.getUserConfiguration().intervalBatterySaving;
			int intervalAccurate = UserSession.getUserConfiguration().intervalAccurate;
			trackingInfoText.setText(Html.fromHtml(getString(R.string.reporting_event_info_description, TrackingController.getModeReportingCause(),
					DurationFormatter.formatDuration(intervalBatterySaving), DurationFormatter.formatDuration(intervalAccurate))));
			trackingInfoText.setTextSize(15f);
		}

		boolean enabled = TrackingController.getCurrentMode() != TrackingModeStateType.MODE_STOP;
		mainActivity.setSwitchText("Live Tracking - " + (enabled ? "On" : "Off"));
		// setChecked does not fire the click listener, so this does not loop back into
		// setLiveTracking.
		trackingSwitch.setChecked(enabled);
		updateModeIcon(reportInfoIcon, null);
		
		updatingSwitches = false;
		trackingSwitch.setClickable(true);
	}

	/**
	 * Rebuilds the schedule row and the toolbar subtitle from the user configuration: a
	 * dash-joined list of scheduled days, the next scheduled start or stop, and the enabled state.
	 */
	public final void updateScheduleText() {
		HashMap<Integer, ScheduledAlarm> scheduledAlarms = UserSession.getUserConfiguration().scheduledAlarms;
		StringBuilder scheduleString = new StringBuilder();
		String[] dayNames = new String[] { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
		String[] dayShortNames = new String[] { "M", "T", "W", "Th", "F", "Sa", "Su" };

		// Days run from 1 (Monday) to 7 (Sunday), one above their array index. For example, days
		// 1, 3 and 5 scheduled give M-W-F.
		for (int i = 1; i <= 7; i++) {
			if (ScheduleAlarmManager.isDayScheduled(i)) {
				if (scheduleString.length() > 0) {
					scheduleString.append("-" + dayShortNames[i - 1]);
				} else
					scheduleString.append(dayShortNames[i - 1]);
			}
		}

		String nextStartStopString = "";

		if (scheduledAlarms != null && scheduledAlarms.size() > 0) {
			boolean checkStart = false;
			int attempt = 0;
			// The search begins at the day ScheduleAlarmManager.getStartDay returns.
			int i = ScheduleAlarmManager.getStartDay();
			// walks the days at most twice, starting again at Monday after Sunday
			alarm_search_loop: while (i <= 7) {

				// get the next alarm to set
				ScheduledAlarm scheduledAlarm = scheduledAlarms.get(i);

				if (scheduledAlarm != null && ScheduleAlarmManager.isDayScheduled(i)) {
					// A future start wins over a stop on the same day; if today's start has passed
					// but its stop has not, the stop is reported. After the wrap, checkStart is
					// true, so the first scheduled day of the second pass reports its start
					// without a time check.
					if (checkStart || (ScheduleAlarmManager.getTimeInMillis(i, true, scheduledAlarm) > System.currentTimeMillis())) {
						// A null start or end value is formatted as 0.
						nextStartStopString = String.format("Next Scheduled Start: %1$s - %2$s", dayNames[i - 1], ScheduleAlarmManager.formatTime(scheduledAlarm.startValue == null ? 0 : scheduledAlarm.startValue));
						break alarm_search_loop;
					} else if (ScheduleAlarmManager.getTimeInMillis(i, false, scheduledAlarm) > System.currentTimeMillis()) {
						nextStartStopString = String.format("Next Scheduled Stop: %1$s - %2$s", dayNames[i - 1], ScheduleAlarmManager.formatTime(scheduledAlarm.endValue == null ? 0 : scheduledAlarm.endValue));
						break alarm_search_loop;
					}
				}

				if (i == 7) {
					i = 0;
					checkStart = true;
				}

				i++;
				attempt++;

				// Fourteen steps bound the search; if nothing matches, the subtitle stays empty.
				if (attempt == 14)
					break alarm_search_loop;

			}
		}

		// A disabled schedule overrides any time that was found.
		if (!UserSession.getUserConfiguration().scheduledTracking) {
			nextStartStopString = "Scheduled Off";
		}

		mainActivity.setSubtitle(nextStartStopString);

		TextView scheduleDescription = rootView.findViewById(R.id.textViewScheduledDescription);
		scheduleDescription.setTypeface(mainActivity.getRegularFont());
		scheduleDescription.setText(Html.fromHtml(getString(R.string.reporting_mode_scheduled_description, scheduleString)));

		CharSequence enabledText = null;

		if (UserSession.getUserConfiguration().scheduledTracking) {
			enabledText = getString(R.string.enabled);
			scheduledIcon.setColorFilter(getResources().getColor(R.color.reporting_mode_automatic_switch_mode_charger_on));
		} else {
			enabledText = getString(R.string.disabled);
			scheduledIcon.setColorFilter(getResources().getColor(R.color.reporting_mode_automatic_switch_mode_charger_off));
		}

		scheduledStateText.setText(Html.fromHtml(getString(R.string.reporting_mode_select_wifi_pause_state, enabledText)));

	}

	/**
	 * Sets modeIcon for TrackingController's current mode. In accurate mode the icon depends on
	 * trackingReason, and an unmatched reason or mode leaves the previous image. reportInfoText is
	 * optional and, when given, receives the reporting cause.
	 */
	public static void updateModeIcon(ImageView modeIcon, TextView reportInfoText) {
		TrackingModeStateType ms = TrackingController.getCurrentMode();

		if (ms == TrackingModeStateType.MODE_STANDBY) {
			modeIcon.setImageResource(R.drawable.notification_standby);
		} else if (ms == TrackingModeStateType.MODE_STOP) {
			modeIcon.setImageResource(R.drawable.notification_stop);

		} else if (ms == TrackingModeStateType.MODE_BATTERY_SAVING) {
			modeIcon.setImageResource(R.drawable.notification_walking);

		} else if (ms == TrackingModeStateType.MODE_ACCURATE) {
			if (TrackingController.trackingReason == AccuracyMode.ACCURATE_FORCED) {
				modeIcon.setImageResource(R.drawable.notification_forced);
			} else if (TrackingController.trackingReason == AccuracyMode.ACCURATE_CHARGING) {
				modeIcon.setImageResource(R.drawable.notification_charging);
			} else if (TrackingController.trackingReason == AccuracyMode.ACCURATE_DRIVING) {
				modeIcon.setImageResource(R.drawable.notification_driving);
			}

		} else if (ms == TrackingModeStateType.MODE_PAUSE) {
			modeIcon.setImageResource(R.drawable.notification_pause);
		}

		if (reportInfoText != null) {
			reportInfoText.setTextSize(15f);
			reportInfoText.setText(Html.fromHtml(TrackingController.getModeReportingCause()));
		}

	}
}
