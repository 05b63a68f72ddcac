/*
 * Hosts the signed-in main screen: a toolbar with its own title and subtitle views, a start-side
 * navigation drawer, a fragment area whose root is a MainScreenFragment, and a status strip for
 * disabled location providers or lost connectivity. onCreate builds the views and the drawer menu,
 * shows the root fragment on a fresh start, and on that start leads into the issue dialogs or the
 * issue list held by the shared issue reporter. onResume registers three local broadcast
 * receivers, which onPause and onDestroy unregister, and refreshes the status strip, guard alert,
 * account dialogs and rating prompt. Fragments call the public helpers to swap screens, set titles
 * and set up the shared toolbar switch.
 */
package com.calvovio.evertrack.mainscreen

import android.app.Dialog
import android.content.Context
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import broadcast.LocalBroadcasts

import issues.IssueListFragment

import screen.BackStackListener
import screen.DrawerMenuAdapter
import screen.DrawerMenuDivider
import screen.DrawerMenuEntry
import screen.DrawerMenuItem
import screen.MainScreenClickListener
import screen.MainScreenReceiver
import screen.MainScreenRunnable
import screen.RatingDialog

import com.calvovio.evertrack.CorvusApplication
import com.calvovio.evertrack.MainActivity
import com.calvovio.evertrack.R
import com.calvovio.evertrack.TrackingController
import com.calvovio.evertrack.config.TrackingModeStateType
import com.calvovio.evertrack.helper.ApplicationUpdateHelper
import com.calvovio.evertrack.helper.UserSession
import com.calvovio.evertrack.notification.NotificationPlayServiceError
import com.calvovio.evertrack.TaskRegistry
import com.calvovio.evertrack.service.DozeChangedService
import com.calvovio.evertrack.service.WalkingDetectorService
import com.calvovio.systemissues.ChargingStatusDialogFragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import common.EditionFlags
import util.DeviceChecks
import issue.NextIssueCallback
import app.ui.MainScreenFragment

import dialogs.AccountInactiveDialog
import dialogs.UserInactiveDialog

class MainScreenActivity : AppCompatActivity() {

	/**
	 * Set in onCreate from supportActionBar; updateActionBar dereferences it with !!, so it must
	 * not be called before onCreate has run.
	 */
	@JvmField var actionBar: ActionBar? = null
	/**
	 * Container of the three status bars below; updateProviderStatus hides it when nothing is off.
	 */
	@JvmField var providerStatusLayout: RelativeLayout? = null
	@JvmField var gpsStatusLayout: LinearLayout? = null
	@JvmField var wirelessStatusLayout: LinearLayout? = null
	@JvmField var networkStatusLayout: LinearLayout? = null
	@JvmField var drawerLayout: DrawerLayout? = null
	/**
	 * Registered in onResume for GPS_PROVIDER_CHANGE and NETWORK_CHANGE and unregistered in
	 * onPause, so it only receives while the screen is in the foreground.
	 */
	@JvmField val providerChangeReceiver = MainScreenReceiver(this, 0)
	/**
	 * Assigned in onCreate, from assets or system defaults if loading fails; reading it before
	 * onCreate throws UninitializedPropertyAccessException.
	 */
	lateinit var regularFont: Typeface
	lateinit var mediumFont: Typeface
	@JvmField var sendButton: View? = null

	/**
	 * Registered in onResume for reload and logged-out broadcasts; unlike the other two receivers
	 * it is unregistered only in onDestroy.
	 */
	@JvmField val sessionReceiver = MainScreenReceiver(this, 1)
	@JvmField val notificationReceiver = MainScreenReceiver(this, 2)
	@JvmField var titleView: TextView? = null
	@JvmField var subtitleView: TextView? = null

	/**
	 * A MainScreenFragment is swapped in without animation and never goes on the back stack, so it
	 * stays the root that popToRoot returns to. Any other fragment slides in from the right and,
	 * if addToBackStack is set, gets an entry named after its class; every fragment is tagged with
	 * its simple class name. Exceptions from the transaction are recorded in Crashlytics instead
	 * of propagating.
	 */
	fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
		try {
			val fm = supportFragmentManager
			val ft = fm.beginTransaction()
			if (fragment !is MainScreenFragment) {
				ft.setCustomAnimations(R.anim.slide_in_right, 0)
				if (addToBackStack) {
					ft.addToBackStack(fragment.javaClass.simpleName)
				}
			} else {
				ft.setCustomAnimations(0, 0)
			}

			ft.replace(R.id.fragmentSpace, fragment, fragment.javaClass.simpleName)
			ft.commit()

			updateActionBar()
		} catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
		}

	}

	/** Logs that a screen was opened (OdometerFragment). */
	fun trackScreen(screenName: String) {
		val params = Bundle()
		params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
		FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
	}

	/**
	 * Rechecks tracking after the issue flow or for a plain start. Because && binds tighter than
	 * ||, the fallback runs only when tracking permissions are missing and either the stored
	 * "tracking-permissions-allowed" flag is false, or tracking is stopped and the activity was
	 * opened from the login screen. It then switches to battery-saving mode and starts the walking
	 * detector. Dispatchers and a missing user skip this part, but every attached
	 * MainScreenFragment still refreshes its issue bar.
	 */
	fun checkTrackingState() {
		TrackingController.reportTrackingIssues()
		val currentUser = UserSession.getCurrentUser()
		if (currentUser != null && !currentUser.isDispatcher()) {
			val currentTrackingMode = TrackingController.getCurrentMode()
			val isStopped = TrackingModeStateType.MODE_STOP == currentTrackingMode
			var locationAvailable = DeviceChecks.hasPermissions(this, DeviceChecks.trackingPermissions())
			var isFinishedTutorial = false
			if (intent != null) {
				isFinishedTutorial = intent.getBooleanExtra("comesFromLoginScreen", false)
			}
			if (!CorvusApplication.settings.getBoolean("tracking-permissions-allowed", false) && !locationAvailable || !locationAvailable && isStopped && isFinishedTutorial) {
				ApplicationUpdateHelper.setTrackingMode(TrackingModeStateType.MODE_BATTERY_SAVING)
				WalkingDetectorService.start()
			}
		}
		for (fragment in supportFragmentManager.fragments) {
			if (fragment is MainScreenFragment) {
				fragment.updateIssueBar()
			}
		}
	}

	/**
	 * A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the root MainScreenFragment was
	 * never added to the back stack, so it is what remains.
	 */
	fun popToRoot() {
		supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
	}

	/**
	 * The alert shows only when the guard is not installed and the user has not set
	 * "guard-hide-state"; a missing view or failed cast is recorded, not thrown.
	 */
	fun updateGuardAlert() {
		try {
			val isGuardInstalled = UserSession.isGuardInstalled()
			val relativeLayoutGuardAlert = this.findViewById<View>(R.id.relativeLayoutGuardAlert) as RelativeLayout
			if (!isGuardInstalled && !CorvusApplication.settings.getBoolean("guard-hide-state", false)) {
				relativeLayoutGuardAlert.visibility = View.VISIBLE
				this.findViewById<View>(R.id.button_check_guard)!!.setOnClickListener(MainScreenClickListener(this, 3))
			} else {
				relativeLayoutGuardAlert.visibility = View.GONE
			}
		} catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
		}

	}

	/**
	 * Counts how many of three conditions are off: GPS provider disabled, network provider
	 * disabled, no active connected network. Each off condition shows its bar with weight 100 /
	 * count. For example, GPS off and no connection gives count 2 and weight 50 for both bars.
	 * With all three off the integer division gives 33 each; equal weights still split the width
	 * evenly.
	 */
	fun updateProviderStatus() {
		val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
		var gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
		var numberOfOffProviders = if (gpsEnabled) 0 else 1
		var networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
		numberOfOffProviders += if (networkEnabled) 0 else 1
		var networkConnected = true
		// If the connectivity check throws, networkConnected stays true, so a failed check never
		// shows the network bar.
		try {
			val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
			if (cm != null && cm.activeNetworkInfo != null) {
				val activeNetwork = cm.activeNetworkInfo
				if (activeNetwork != null) {
					networkConnected = activeNetwork.isConnectedOrConnecting()
				} else {
					networkConnected = false
				}

			} else {
				networkConnected = false
			}
		} catch (e: Exception) {
			networkConnected = true
			FirebaseCrashlytics.getInstance().recordException(e)
		}

		numberOfOffProviders += if (networkConnected) 0 else 1
		if (numberOfOffProviders > 0) {
			providerStatusLayout!!.visibility = View.VISIBLE
			// the visible status bars share the full width equally
			val width = 100 / numberOfOffProviders
			if (!gpsEnabled) {
				gpsStatusLayout!!.visibility = View.VISIBLE
				val params = gpsStatusLayout!!.layoutParams as LinearLayout.LayoutParams
				params.weight = width.toFloat()
				gpsStatusLayout!!.layoutParams = params
			} else {
				gpsStatusLayout!!.visibility = View.GONE
			}
			if (!networkEnabled) {
				wirelessStatusLayout!!.visibility = View.VISIBLE
				val params = wirelessStatusLayout!!.layoutParams as LinearLayout.LayoutParams
				params.weight = width.toFloat()
				wirelessStatusLayout!!.layoutParams = params
			} else {
				wirelessStatusLayout!!.visibility = View.GONE
			}
			if (!networkConnected) {
				networkStatusLayout!!.visibility = View.VISIBLE
				val params = networkStatusLayout!!.layoutParams as LinearLayout.LayoutParams
				params.weight = width.toFloat()
				networkStatusLayout!!.layoutParams = params
			} else {
				networkStatusLayout!!.visibility = View.GONE
			}
		} else {
			providerStatusLayout!!.visibility = View.GONE
		}
	}

	/**
	 * Needs a signed-in user: several calls below dereference UserSession.getCurrentUser() with !!
	 * and would throw otherwise.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main_screen)
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		try {
			// Only regularFont and mediumFont are kept in fields; if any asset fails to load, the
			// catch block falls back to system typefaces so the lateinit fields are always
			// assigned.
			regularFont = Typeface.createFromAsset(assets, "Roboto-Regular.ttf")
			val boldFont = Typeface.createFromAsset(assets, "Roboto-Bold.ttf")
			val thinFont = Typeface.createFromAsset(assets, "Roboto-Thin.ttf")
			mediumFont = Typeface.createFromAsset(assets, "Roboto-Medium.ttf")
		} catch (ex: Exception) {
			FirebaseCrashlytics.getInstance().recordException(ex)
			regularFont = Typeface.defaultFromStyle(Typeface.NORMAL)
			val boldFont = Typeface.defaultFromStyle(Typeface.BOLD)
			val thinFont = Typeface.defaultFromStyle(Typeface.NORMAL)
			mediumFont = Typeface.defaultFromStyle(Typeface.BOLD)
		}

		// setSupportActionBar above must have run with the toolbar; without an action bar the
		// activity cannot continue, so it fails here.
		val bar = supportActionBar
				?: throw IllegalStateException()
		this.actionBar = bar
		this.actionBar!!.setDisplayShowTitleEnabled(false)
		this.actionBar!!.setDisplayShowHomeEnabled(true)
		this.actionBar!!.setDisplayHomeAsUpEnabled(true)
		drawerLayout = findViewById<View>(R.id.drawerLayout) as DrawerLayout
		titleView = findViewById<View>(R.id.main_screen_titlebar_title) as TextView
		titleView!!.setTypeface(mediumFont)

		subtitleView = findViewById<View>(R.id.main_screen_titlebar_subtitle) as TextView
		subtitleView!!.setTypeface(regularFont)
		val menuListView = findViewById<View>(R.id.listViewMenu) as ListView
		val menuAdapter = DrawerMenuAdapter()

		// The first three entries also receive the current user's isAdmin flag; order in the array
		// below is the order shown in the drawer.
		val item1 = DrawerMenuItem("Admin menu", R.drawable.ic_tune_black_24dp, 3, UserSession.getCurrentUser()!!.isAdmin())
		val item2 = DrawerMenuItem("Pricing", R.drawable.ic_credit_card_black_24dp, 8, UserSession.getCurrentUser()!!.isAdmin())
		val item3 = DrawerMenuItem("Credits and Plans", R.drawable.ic_stars_black_24dp, 2, UserSession.getCurrentUser()!!.isAdmin())
		val item4 = DrawerMenuItem(R.drawable.slide_menu_settings_24dp, "EverTrack Settings", 10)
		val item5 = DrawerMenuItem(R.drawable.guard_icon, "Advanced Protection with Guard", 5)
		val item6 = DrawerMenuItem(R.drawable.slide_menu_exit_to_app_24dp, "Log out", 7)
		val item7 = DrawerMenuDivider()
		item7.divider = true
		val item71 = DrawerMenuItem(R.drawable.slide_menu_star_half_24dp, "Rate the app", 9)
		val info = DrawerMenuItem(R.drawable.slide_menu_perm_device_info_24dp, "Info Console", 6)


		val item8 = DrawerMenuItem(R.drawable.ic_bug_report, "Bug report", 1)
		val item9 = DrawerMenuItem(R.drawable.ic_delete, "Delete my account", 4)
		val item10 = DrawerMenuItem(R.drawable.slide_menu_business_24dp, "About CalvoVio.com", 0)
		// Registered as both adapter and item click listener, so the adapter handles taps on its
		// own entries; it needs activity and inflater set before the list draws.
		menuAdapter.items = arrayOf<DrawerMenuEntry>(item1, item2, item3, item4, item5, item6, item7, item71, info, item8, item9, item10)
		menuAdapter.activity = this@MainScreenActivity
		menuAdapter.inflater = getLayoutInflater()
		menuListView.setAdapter(menuAdapter)
		menuListView.setOnItemClickListener(menuAdapter)

		val mainScreenFragment: Fragment
		// On recreation the FragmentManager restores the existing fragments, so the root is added
		// only on a fresh start to avoid stacking a second copy.
		if (savedInstanceState == null) {
			mainScreenFragment = MainScreenFragment()
			showFragment(mainScreenFragment, false)
		}
		val currentFragmentlistener = BackStackListener(this@MainScreenActivity)
		supportFragmentManager.addOnBackStackChangedListener(currentFragmentlistener)
		val user = UserSession.getCurrentUser()
		val textViewEmail = findViewById<View>(R.id.textViewEmail) as TextView
		textViewEmail.setTypeface(regularFont)
		textViewEmail.text = user!!.email
		val textViewUsername = findViewById<View>(R.id.textViewName) as TextView
		textViewUsername.setTypeface(regularFont)
		textViewUsername.text = user.name
		sendButton = findViewById<View>(R.id.send)
		providerStatusLayout = findViewById<View>(R.id.relativeLayoutProviderStatus) as RelativeLayout
		gpsStatusLayout = findViewById<View>(R.id.linearLayoutGPSStatus) as LinearLayout
		gpsStatusLayout!!.setOnClickListener(MainScreenClickListener(this, 0))
		val textViewGPS = findViewById<View>(R.id.textViewGPSStatus) as TextView
		textViewGPS.setTypeface(regularFont)
		wirelessStatusLayout = findViewById<View>(R.id.linearLayoutWirelessStatus) as LinearLayout
		wirelessStatusLayout!!.setOnClickListener(MainScreenClickListener(this, 1))
		val textViewWireless = findViewById<View>(R.id.textViewWirelessStatus) as TextView
		textViewWireless.setTypeface(regularFont)
		networkStatusLayout = findViewById<View>(R.id.linearLayoutNetworkStatus) as LinearLayout
		networkStatusLayout!!.setOnClickListener(MainScreenClickListener(this, 2))
		val textViewNetwork = findViewById<View>(R.id.textViewNetworkStatus) as TextView
		textViewNetwork.setTypeface(regularFont)
		updateActionBar()

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		// Logs doze starts and stops until logout stops it.
		startService(android.content.Intent(this, DozeChangedService::class.java))
		val intent = getIntent()
		val userChecked = UserSession.getCurrentUser()
		if (userChecked != null && !userChecked.isDispatcher()) {
			val isFinishedTutorial = intent != null && intent.getBooleanExtra("comesFromLoginScreen", false)
			try {
				val granted = TrackingController.canTrack()
				CorvusApplication.settings.setBoolean("tracking-permissions-allowed", granted)
				// The reporter is shared application-wide, so it is pointed at this activity's
				// fragment manager before any issue dialog is shown from it.
				CorvusApplication.issueReporter.fragmentManager = supportFragmentManager
				val issueReporter = CorvusApplication.issueReporter

				if (savedInstanceState == null) {
					// True when a critical issue is unresolved, or when some issue is and the stored
					// issue_dialog_last_index (default 0) is still below tutorialIssues.size.
					val hasAnyIssue = issueReporter.hasCriticalIssues() || issueReporter.unresolvedIssues.isNotEmpty() && issueReporter.sharedPreferences.getInt("issue_dialog_last_index", 0) < issueReporter.tutorialIssues.size

					// Branches are tried in order. From login while charging with an issue: the
					// charging dialog shows first and hands on through its callback. From login
					// with an issue: the issue dialogs. Otherwise, critical issues open the issue
					// list, except when the launching notification carried action
					// NOTIFICATION_ACTION_104. From login with no critical issue, only the
					// tracking check runs.
					if (isFinishedTutorial && DeviceChecks.isCharging() && hasAnyIssue) {
						val batteryIssueDialogFragment = ChargingStatusDialogFragment()
						batteryIssueDialogFragment.callback = MainScreenRunnable(this@MainScreenActivity, 0)
						batteryIssueDialogFragment.show(CorvusApplication.issueReporter.fragmentManager, null)
					} else if (isFinishedTutorial && hasAnyIssue) {
						showIssueDialogs()
					} else if (issueReporter.hasCriticalIssues() && "com.calvovio.evertrack.NOTIFICATION_ACTION_104" != MainActivity.notificationIntent?.action) {
						showFragment(IssueListFragment(), true)
					} else {
						if (isFinishedTutorial && !issueReporter.hasCriticalIssues()) {
							checkTrackingState()
						}
					}
				}
			} catch (e: Exception) {
				FirebaseCrashlytics.getInstance().recordException(e)
			}

		}

		// openDrawer with animate false shows the drawer already open on a first login.
		if (intent != null && intent.getBooleanExtra("isFirstLogin", false)) {
			drawerLayout!!.openDrawer(Gravity.START, false)
		}
	}

	/**
	 * The UserInactiveDialog instance is shared across activities through its companion field, so
	 * it is dismissed here before this activity's fragment manager goes away.
	 */
	override fun onDestroy() {
		super.onDestroy()
		val dialog = UserInactiveDialog.instance
		if (dialog != null) {
			dialog.dismiss()
		}
		LocalBroadcasts.getInstance(CorvusApplication.appContext).unregister(sessionReceiver)
	}

	/**
	 * The menu key only closes the drawer, never opens it, and is always consumed. Back is
	 * consumed only when it actually closed an open drawer; otherwise toggleDrawer returns false
	 * and default back handling runs.
	 */
	override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleDrawer(false)
			return true
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return if (toggleDrawer(false)) {
				true
			} else super.onKeyUp(keyCode, event)
		}
		return if (keyCode != KeyEvent.KEYCODE_BACK) {
			super.onKeyUp(keyCode, event)
		} else super.onKeyUp(keyCode, event)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			// With an empty back stack, home toggles the drawer, otherwise it pops to the root.
			// updateActionBar uses the same test to choose the menu or arrow icon.
			if (supportFragmentManager.backStackEntryCount == 0) {
				toggleDrawer(null)
			} else {
				popToRoot()
			}
		}
		return true
	}

	/**
	 * Sets needsRatingCheck so the next onResume counts a return from the background toward the
	 * rating prompt.
	 */
	override fun onPause() {
		super.onPause()
		try {
			LocalBroadcasts.getInstance(CorvusApplication.appContext).unregister(notificationReceiver)
			LocalBroadcasts.getInstance(CorvusApplication.appContext).unregister(providerChangeReceiver)
		} catch (ex: Exception) {
			FirebaseCrashlytics.getInstance().recordException(ex)
		}

		needsRatingCheck = true
	}

	override fun onResume() {
		super.onResume()

		// Actions and categories are added to one filter, so a broadcast matches only if its
		// action is one of those listed and every category it carries is in the filter.
		val intentFilter = IntentFilter()
		intentFilter.addCategory("com.calvovio.evertrack.NOTIFICATION_CATEGORY")
		intentFilter.addCategory("com.calvovio.evertrack.NOTIFICATION_CATEGORY_OPEN")
		intentFilter.addAction("com.calvovio.evertrack.NOTIFICATION_ACTION_106")
		intentFilter.addAction("com.calvovio.evertrack.NOTIFICATION_ACTION_107")
		intentFilter.addAction("com.calvovio.evertrack.NOTIFICATION_ACTION_108")
		intentFilter.addAction("com.calvovio.evertrack.NOTIFICATION_ACTION_105")
		intentFilter.addAction("com.calvovio.evertrack.NOTIFICATION_ACTION_110")
		intentFilter.addAction("com.calvovio.evertrack.NOTIFICATION_ACTION_112")
		intentFilter.addAction("com.calvovio.evertrack.BROADCAST_USER_ACTIVE")
		LocalBroadcasts.getInstance(CorvusApplication.appContext).register(notificationReceiver, intentFilter)

		val sessionIntent = IntentFilter()
		sessionIntent.addAction("com.calvovio.evertrack.BROADCAST_RELOAD_ACTIVITY")
		sessionIntent.addAction("com.calvovio.evertrack.BROADCAST_LOGGED_OUT")
		LocalBroadcasts.getInstance(CorvusApplication.appContext).register(sessionReceiver, sessionIntent)

		val providerIntent = IntentFilter()
		providerIntent.addAction("GPS_PROVIDER_CHANGE")
		providerIntent.addAction("NETWORK_CHANGE")
		LocalBroadcasts.getInstance(CorvusApplication.appContext).register(providerChangeReceiver, providerIntent)

		// At most one UserInactiveDialog is shown: the shared instance is created and stored only
		// when none exists, so repeated resumes don't stack copies.
		if (CorvusApplication.settings.getBoolean("reloginRequired", false)) {
			val fm = supportFragmentManager
			var dialog = UserInactiveDialog.instance
			if (dialog == null) {
				dialog = UserInactiveDialog()
				UserInactiveDialog.instance = dialog
				dialog.show(fm, "UserInactiveDialog")
			}
		}

		val currentUser = UserSession.getCurrentUser()
		if (currentUser != null) {
			// States compare case-insensitively; "inactive" shows the account dialog unless one is
			// already visible, while "trial" or "active" dismiss a visible one. Any other state
			// leaves it as it is.
			if ("inactive".equals(currentUser.accountState, true)) {
				if (AccountInactiveDialog.instance == null || AccountInactiveDialog.instance!!.isHidden) {
					AccountInactiveDialog.showDialog(supportFragmentManager)
				}
			}
			if ("trial".equals(currentUser.accountState, true) || "active".equals(currentUser.accountState, true)) {
				if (AccountInactiveDialog.instance != null && !AccountInactiveDialog.instance!!.isHidden) {
					AccountInactiveDialog.instance!!.dismiss()
				}
			}
		}

		// Runs once per return from pause. 1000 * 60 * 60 * 24 is one day in milliseconds and
		// seven times that a week. The counter grows only after a first rating request, when the
		// app was installed or updated over a day ago and the last request is over a week old. If
		// getPackageInfo fails, lastUpdateTime stays 0 and the day test passes.
		if (needsRatingCheck) {
			var lastUpdateTime: Long = 0
			try {
				val packageInfo = packageManager.getPackageInfo(packageName, 0)
				lastUpdateTime = packageInfo!!.lastUpdateTime
			} catch (e: Exception) {
			}

			val lastRequestTime = CorvusApplication.settings.getRatingLastRequestTime()
			if (lastUpdateTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 && lastRequestTime != 0L) {
				if (lastRequestTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7) {
					val counter = CorvusApplication.settings.getRatingBackgroundCounter()
					CorvusApplication.settings.setRatingBackgroundCounter(counter + 1)
				}
			}
			needsRatingCheck = false
		}

		// Skipped entirely when "skiprating" is set. The first prompt comes once the install or
		// update is over a day old and no request was ever made. Later prompts need the last
		// request to be over a week old and the counter to reach 10. For example, with the counter
		// at 9, a pause and resume raises it to 10 above and the dialog shows here. Showing resets
		// the counter to 0 and stores now as the request time.
		try {
			if (!CorvusApplication.settings.getPrivateSharedPreference().getBoolean("skiprating", false)) {
				var lastUpdateTime: Long = 0
				try {
					val packageInfo = packageManager.getPackageInfo(packageName, 0)
					lastUpdateTime = packageInfo!!.lastUpdateTime
				} catch (e: Exception) {
				}

				val lastRequestTime = CorvusApplication.settings.getRatingLastRequestTime()
				val counter = CorvusApplication.settings.getRatingBackgroundCounter()
				var rate = lastUpdateTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 && lastRequestTime == 0L
				if (lastRequestTime != 0L) {
					if (lastRequestTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7 && counter >= 10) {
						rate = true
					}
				}
				if (rate) {
					RatingDialog(this@MainScreenActivity).show(true)
					CorvusApplication.settings.setRatingBackgroundCounter(0)
					CorvusApplication.settings.setRatingLastRequestTime(System.currentTimeMillis())
				}
			}
		} catch (ex: Exception) {
			FirebaseCrashlytics.getInstance().recordException(ex)
		}

		updateProviderStatus()
		updateGuardAlert()
		// Editions that skip the check never query Play services and never clear the Play services
		// error notification.
		if (!EditionFlags.isPlayServicesCheckSkipped()) {
			var instance = GoogleApiAvailability.getInstance()
			var status = instance.isGooglePlayServicesAvailable(CorvusApplication.appContext)
			// Only on success is the Play services error notification cleared.
			if (status != ConnectionResult.SUCCESS) {
				if (instance.isUserResolvableError(status) && (googleErrorDialog == null || !googleErrorDialog!!.isShowing)) {
					googleErrorDialog = instance.getErrorDialog(this, status, 2404)
				}
			} else {
				TaskRegistry.removeAll(NotificationPlayServiceError::class.java)
			}
		}
		UserSession.checkGuardVersion()
		updateActionBar()

		// The runnable is posted 100 ms later on the main thread rather than run inline during
		// onResume.
		val handler = Handler()
		val delay = 100 //milliseconds
		handler.postDelayed(MainScreenRunnable(this@MainScreenActivity, 1), delay.toLong())
	}

	/**
	 * With null the drawer flips; with true or false it is forced to that state. Returns true only
	 * when the drawer actually changed, for example false with the drawer already closed returns
	 * false, which onKeyUp uses to decide whether back was consumed.
	 */
	fun toggleDrawer(state: Boolean?): Boolean {
		try {
			var show: Boolean
			if (state == null) {
				show = !this@MainScreenActivity.drawerLayout!!.isDrawerOpen(Gravity.START)
			} else {
				show = state
			}
			// open the start drawer when it is closed
			if (show) {
				if (!this@MainScreenActivity.drawerLayout!!.isDrawerOpen(Gravity.START)) {
					this@MainScreenActivity.drawerLayout!!.openDrawer(Gravity.START, true)
					return true
				}
			}
			// close the start drawer when it is open
			if (!show) {
				if (this@MainScreenActivity.drawerLayout!!.isDrawerOpen(Gravity.START)) {
					this@MainScreenActivity.drawerLayout!!.closeDrawer(Gravity.START, true)
					return true
				}
			}
		} catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
		}

		return false
	}

	/**
	 * Lists issues not marked skipInTutorial whose resolveCheck reports unresolved, and starts
	 * NextIssueCallback at index 0 to show them one after another. The skip flag is tested first,
	 * so resolveCheck, which must be non-null here, is only called for issues that are not
	 * skipped. With nothing to show, the finish step runs at once.
	 */
	fun showIssueDialogs() {
		val reporter = CorvusApplication.issueReporter
		// Runs after the last dialog: marks the walk done, then continues as after a plain login.
		val onFinish = Runnable {
			// Storing tutorialIssues.size makes the index test in onCreate false, so unresolved
			// non-critical issues alone no longer restart this flow on later logins.
			reporter.sharedPreferences.edit().putInt("issue_dialog_last_index", reporter.tutorialIssues.size).apply()
			checkTrackingState()
		}
		val resolvableIssues = reporter.allIssues.filter { !it.skipInTutorial && !it.resolveCheck!!(reporter.context) }
		if (!resolvableIssues.isEmpty()) {
			val issue = resolvableIssues[0]
			reporter.showIssueDialog(issue, NextIssueCallback(issue, reporter, resolvableIssues, 0, onFinish, 0))
		} else {
			onFinish.run()
		}
	}

	/**
	 * At the root it shows the menu icon and resets the title and subtitle to their defaults; on a
	 * pushed screen it only swaps to the arrow and leaves the title to that fragment.
	 */
	fun updateActionBar() {
		if (supportFragmentManager.backStackEntryCount == 0) {
			this.actionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_24dp)
			setTitle("EverTrack " + (if (EditionFlags.isBusiness()) "Business" else "Personal"))
			setSubtitle("by CalvoVio.com")
		} else {
			this.actionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_24dp)
		}
	}

	fun setSubtitle(subtitle: String?) {
		if (subtitle == null) {
			subtitleView!!.visibility = View.GONE
		} else {
			subtitleView!!.visibility = View.VISIBLE
			subtitleView!!.setText(subtitle)
		}
	}

	/**
	 * Despite the name, it sets only the title and hides the subtitle.
	 */
	fun setTitleAndSubtitle(title: String) {
		setTitle(title)
		setSubtitle(null)
	}

	fun setTitle(title: String?) {
		if (title == null) {
			titleView!!.visibility = View.GONE
		} else {
			titleView!!.visibility = View.VISIBLE
			titleView!!.setText(title)
		}
	}

	/**
	 * The switch lives in the shared toolbar, so each screen that uses it reconfigures visibility,
	 * listener, text and tint here. In each ColorStateList the checked state is listed first and
	 * the empty state array matches any state, so it acts as the unchecked default.
	 */
	fun setupOnOffSwitch(always: Boolean, listener: CompoundButton.OnCheckedChangeListener): SwitchCompat {
		val buttonSwitch = findViewById<View>(R.id.onoffswitch) as SwitchCompat
		if (always) {
			buttonSwitch.visibility = View.VISIBLE
		} else {
			buttonSwitch.visibility = View.GONE
		}
		buttonSwitch.setOnCheckedChangeListener(listener)
		// Another screen's click listener and text don't stay on the shared switch.
		buttonSwitch.setOnClickListener(null)
		buttonSwitch.text = null
		buttonSwitch.thumbDrawable.setTintList(
				ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(Color.parseColor("#00E676"), Color.parseColor("#FFFFFF"))))
		buttonSwitch.trackDrawable.setTintList(
				ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(Color.parseColor("#FFFFFF"), Color.parseColor("#CCCCCC"))))
		return buttonSwitch
	}

	// Host members of the live-tracking screen (ReportingModeFragment): the toolbar switch
	// answers clicks, so setting its state from code doesn't switch tracking.
	fun showToolbarSwitch(show: Boolean, listener: View.OnClickListener?): SwitchCompat {
		// The no-op listener passed to setupOnOffSwitch is cleared straight away, leaving clicks
		// as the only handled input.
		val buttonSwitch = setupOnOffSwitch(show, CompoundButton.OnCheckedChangeListener { _, _ -> })
		buttonSwitch.setOnCheckedChangeListener(null)
		buttonSwitch.setOnClickListener(listener)
		return buttonSwitch
	}

	fun setSwitchText(text: String) {
		(findViewById<View>(R.id.onoffswitch) as SwitchCompat).text = text
	}

	/**
	 * Only the View overload is overridden; a call with a layout id, as in onCreate, does not
	 * attach this listener.
	 */
	override fun setContentView(view: View) {
		super.setContentView(view)
		// The system bars' insets become the content's padding.
		ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
			val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			// Returning the insets unconsumed lets child views still receive them.
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
			insets
		}
	}

	companion object {
		/**
		 * Companion fields are shared by every instance of the activity, so their values outlive a
		 * recreated activity.
		 */
		@JvmField var googleErrorDialog: Dialog? = null
		/**
		 * Set in onPause and cleared in onResume after the rating counter is updated, so each
		 * return from the background counts once.
		 */
		@JvmField var needsRatingCheck = false
		@JvmField var savedTitle: String? = null
	}

	/** The progress an availability change shows until its answer comes. */
	@JvmField
	var progressDialog: android.app.ProgressDialog? = null

	/** Hides the progress the availability change shows (DispatchRunnable cases 4 and 5). */
	fun hideProgress() {
		// Safe to call when nothing is shown; clearing the field makes a second call a no-op as
		// well.
		progressDialog?.dismiss()
		progressDialog = null
	}
}
