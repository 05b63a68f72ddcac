package com.calvovio.evertrack.accountmanager;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.BaseFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseAccountManagerFragment extends BaseFragment {
	/**
	 * Shared by every fragment instance. A null list means not loaded yet or dropped, and onStart
	 * then starts a load for it.
	 */
	public static List<GroupListItem> groups;
	public static List<UserListItem> users;
	public static ArrayList<DeviceListItem> devices;
	public static ArrayList<DeviceListItem> trackers;
	/**
	 * Set only when drainPendingTasks runs while idle. AccountTypeFragment treats lists older than
	 * one minute from this time as stale.
	 */
	public static long lastUpdateTime;
	public static boolean forceRefresh;

	/**
	 * One flag per list. A load method sets its flag with compareAndSet and the callback's
	 * onFinished clears it, so at most one request per kind runs across all instances.
	 */
	public static final AtomicBoolean groupsLoading = new AtomicBoolean(false);
	public static final AtomicBoolean usersLoading = new AtomicBoolean(false);
	public static final AtomicBoolean devicesLoading = new AtomicBoolean(false);
	public static final AtomicBoolean trackersLoading = new AtomicBoolean(false);
	// Tasks waiting until no background loader is running.
	public static final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();

	/** Drops devices of type "evertrack" from a device list. */
	public static ArrayList<DeviceListItem> excludeEvertrackDevices(List<DeviceListItem> source) {
		// Returns a new list and leaves the source unchanged. An item whose deviceType is null is
		// kept.
		ArrayList<DeviceListItem> result = new ArrayList<DeviceListItem>();
		for (DeviceListItem dli : source) {
			if (!"evertrack".equals(dli.deviceType)) {
				result.add(dli);
			}
		}
		return result;
	}

	/** Queues a task to run on the UI thread once no background loader is running. */
	public final synchronized void postWhenIdle(Runnable task) {
		// Queue first, then try to drain. If nothing is loading, the task is posted right away;
		// otherwise it waits for the last loader to finish.
		pendingTasks.add(task);
		drainPendingTasks();
	}

	public final synchronized boolean isIdle() {
		// True only when all four flags are clear.
		return !groupsLoading.get() && !usersLoading.get() && !devicesLoading.get()
				&& !trackersLoading.get();
	}

	/** Starts a devices load if no devices are cached. */
	public final synchronized void ensureDevicesLoaded() {
		if (devices == null) {
			loadDevices();
		}
	}

	/** Starts a users load if no users are cached. */
	public final synchronized void ensureUsersLoaded() {
		if (users == null) {
			loadUsers();
		}
	}

	/** Starts a trackers load if no trackers are cached. */
	public final synchronized void ensureTrackersLoaded() {
		if (trackers == null) {
			loadTrackers();
		}
	}

	/** Kick off whichever account data isn't already cached. */
	@Override
	public void onStart() {
		super.onStart();

		// Groups have no ensure method, so the null check is done here under the same lock.
		synchronized (this) {
			if (groups == null) {
				loadGroups();
			}
		}
		ensureUsersLoaded();
		ensureDevicesLoaded();
		ensureTrackersLoaded();
	}

	public final synchronized void loadDevices() {
		// If a load of this kind is already running, this call does nothing.
		if (devicesLoading.compareAndSet(false, true)) {
			ApiParams.manageDevices().execute(new AccountManagerCallback(this, AccountManagerCallback.KIND_DEVICES));
		}
	}

	public final synchronized void loadUsers() {
		if (usersLoading.compareAndSet(false, true)) {
			ApiParams.manageUsers().execute(new AccountManagerCallback(this, AccountManagerCallback.KIND_USERS));
		}
	}

	public final synchronized void loadTrackers() {
		if (trackersLoading.compareAndSet(false, true)) {
			ApiParams.manageTrackers().execute(new AccountManagerCallback(this, AccountManagerCallback.KIND_TRACKERS));
		}
	}

	public final synchronized void loadGroups() {
		if (groupsLoading.compareAndSet(false, true)) {
			ApiParams.manageUserGroups().execute(new AccountManagerCallback(this, AccountManagerCallback.KIND_GROUPS));
		}
	}

	/** Runs queued tasks only once every load has completed; otherwise they stay for next time. */
	public final synchronized void drainPendingTasks() {
		// Tasks stay queued. Each finishing loader calls this again, so the last one to finish
		// runs them.
		if (!isIdle()) {
			return;
		}

		Runnable task;
		while ((task = pendingTasks.poll()) != null) {
			try {
				// On the UI thread, runOnUiThread runs the task at once. An exception it throws is
				// caught below, and the remaining tasks still run.
				activity.runOnUiThread(task);
			} catch (Exception ex) {
				// A task that fails or cannot be posted is dropped and recorded.
				FirebaseCrashlytics.getInstance().recordException(ex);
			}
		}

		lastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * A non-static inner class, so each item holds a reference to an enclosing fragment instance.
	 */
	public class GroupListItem {
		public int gid;
		public String name;
	}

	public class UserListItem {
		public int uid;
		public String name;
		public String email;
		public String loginLevel;
		public long lastLoginTime;
		public String userType;
		public int did;
		public int isActive;
		public ArrayList<Integer> groupMember;
		public ArrayList<Integer> groupViewer;
	}

	public class DeviceListItem {
		public int did;
		public String uniqueID;
		public String trackerID;
		public String guard;
		public String deviceType;
		public String name;
		public Float lastValidLatitude;
		public Float lastValidLongitude;
		public String lastKnownAddress;
		public Long lastGPSTimestamp;
		public Double odometerKM;
		public Float temperature;
		public Float humidity;
		public Integer lastBatteryLevel;
		public Float airPressure;
		public ArrayList<Integer> groupMember;
		public int isActive;
	}
}
