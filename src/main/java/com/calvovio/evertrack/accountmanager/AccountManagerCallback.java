/*
 * Receives the outcome of one account-manager API request and stores it in the static lists shared
 * by every BaseAccountManagerFragment. The list it fills depends on the kind given at
 * construction. A loader in the fragment sets its loading flag and hands a new callback to the
 * request. onResult then writes the list, onError passes the response to the fragment, and
 * onFinished clears that loader's flag and asks the fragment to drain its pending tasks. Device
 * and tracker results go through excludeEvertrackDevices first, so the cache holds a new filtered
 * list.
 */
package com.calvovio.evertrack.accountmanager;

import com.calvovio.evertrack.ApiResponseCallback;
import com.calvovio.evertrack.ApiResponseWrapper;

import java.util.List;

/**
 * {@link ApiResponseCallback} shared by the account-manager loaders; the kind selects which list a
 * response fills and which loading flag is cleared.
 */
public final class AccountManagerCallback implements ApiResponseCallback {
	/**
	 * Each value matches the loader that built the callback; any kind other than 0, 1 or 2 is
	 * handled as trackers by the default branches.
	 */
	static final int KIND_GROUPS = 0;
	static final int KIND_USERS = 1;
	static final int KIND_DEVICES = 2;
	static final int KIND_TRACKERS = 3;

	/**
	 * The instance that started the request; the lists and flags written are static, so every
	 * fragment instance sees the result.
	 */
	public final BaseAccountManagerFragment fragment;
	public final int kind;

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(ApiResponseWrapper response) {
		switch (kind) {
			case KIND_GROUPS:
				// The unchecked cast assumes the result is a list of this item type; because of
				// erasure, a mismatch only fails when an element is read.
				BaseAccountManagerFragment.groups = (List<BaseAccountManagerFragment.GroupListItem>) response.getResult();
				break;
			case KIND_USERS:
				BaseAccountManagerFragment.users = (List<BaseAccountManagerFragment.UserListItem>) response.getResult();
				break;
			case KIND_DEVICES:
				BaseAccountManagerFragment.devices = BaseAccountManagerFragment
						.excludeEvertrackDevices((List<BaseAccountManagerFragment.DeviceListItem>) response.getResult());
				break;
			// Also reached by any unknown kind, which is then stored as trackers.
			default:
				BaseAccountManagerFragment.trackers = BaseAccountManagerFragment
						.excludeEvertrackDevices((List<BaseAccountManagerFragment.DeviceListItem>) response.getResult());
				break;
		}
	}

	@Override
	public void onError(ApiResponseWrapper response) {
		// Every kind forwards to the same handler, and the cached list keeps its previous value.
		switch (kind) {
			case KIND_GROUPS:
				fragment.handleApiError(response);
				break;
			case KIND_USERS:
				fragment.handleApiError(response);
				break;
			case KIND_DEVICES:
				fragment.handleApiError(response);
				break;
			default:
				fragment.handleApiError(response);
				break;
		}
	}

	@Override
	public void onFinished() {
		switch (kind) {
			case KIND_GROUPS:
				finishGroupsLoad();
				break;
			case KIND_USERS:
				finishUsersLoad();
				break;
			case KIND_DEVICES:
				finishDevicesLoad();
				break;
			default:
				finishTrackersLoad();
				break;
		}
	}

	/**
	 * Each loader clears its own flag and then runs the pending queue, which only happens once no
	 * loader is running any more.
	 */
	private void finishGroupsLoad() {
		// The flag must be cleared before draining, because drainPendingTasks checks isIdle; with
		// it still set, the queue would wait for another load to finish.
		BaseAccountManagerFragment.groupsLoading.set(false);
		fragment.drainPendingTasks();
	}

	private void finishUsersLoad() {
		BaseAccountManagerFragment.usersLoading.set(false);
		fragment.drainPendingTasks();
	}

	private void finishDevicesLoad() {
		BaseAccountManagerFragment.devicesLoading.set(false);
		fragment.drainPendingTasks();
	}

	private void finishTrackersLoad() {
		BaseAccountManagerFragment.trackersLoading.set(false);
		fragment.drainPendingTasks();
	}

	public AccountManagerCallback(BaseAccountManagerFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
}
