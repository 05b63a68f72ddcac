/*
 * Shows one list kind, chosen by the "kind" argument, from the lists cached by the base fragment.
 * Each row shows the item's name and a delete button. Deleting asks for confirmation, sends
 * manageDelete for the item's resource type and id, and on success reloads. reload clears the
 * cached list, starts its load and posts showItems. showItems reapplies the typed filter, so it
 * survives every refresh.
 */
package com.calvovio.evertrack.accountmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.ApiResponseCallback;
import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.R;

import java.util.List;

/**
 * The list of users, GPS trackers or groups (an AccountManagerCallback kind): shows the cached
 * list once the loads are done, filters it by the typed text and deletes an item after confirmation.
 */
public class AccountListFragment extends BaseAccountManagerFragment {
	public FilterableListAdapter adapter;
	public EditText filterInput;

	/**
	 * The kind travels in the arguments Bundle, which Android restores when it recreates the
	 * fragment, so kind() still works then.
	 */
	public static AccountListFragment of(int kind) {
		AccountListFragment fragment = new AccountListFragment();
		Bundle args = new Bundle();
		args.putInt("kind", kind);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads the arguments each time; it fails if the fragment was not made through of.
	 */
	public final int kind() {
		return requireArguments().getInt("kind");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any kind other than users or trackers is titled as groups.
		activity.setTitle(getString(kind() == AccountManagerCallback.KIND_USERS ? R.string.accountmanager_users
				: kind() == AccountManagerCallback.KIND_TRACKERS ? R.string.accountmanager_trackers : R.string.accountmanager_groups));
		View root = inflater.inflate(R.layout.fragment_accountmanager_list, container, false);
		filterInput = root.findViewById(R.id.filter_input);
		// The adapter gets the inflated root before it is set on the list below.
		adapter = new FilterableListAdapter(inflater, root) {
			@Override
			public String labelOf(Object item) {
				// An item that is neither a user nor a device item is cast as a group item.
				return item instanceof UserListItem ? ((UserListItem) item).name
						: item instanceof DeviceListItem ? ((DeviceListItem) item).name : ((GroupListItem) item).name;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Object item = getItem(position);
				// A fresh row is inflated for every position, so no row keeps another item's
				// listener.
				View row = inflater.inflate(R.layout.accountmanager_list_item, parent, false);
				((TextView) row.findViewById(R.id.name)).setText(labelOf(item));
				// item and its label are captured per row, so the button deletes the item shown on
				// it.
				row.findViewById(R.id.delete).setOnClickListener(v -> confirmDelete(item, labelOf(item)));
				return row;
			}
		};
		((ListView) root.findViewById(R.id.list)).setAdapter(adapter);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Posted, not called directly, so the lists can be ready first.
		postWhenIdle(this::showItems);
	}

	/** Shows the kind's cached list, filtered by the text typed so far. */
	public final void showItems() {
		// Any kind but users and trackers shows groups.
		adapter.setItems(kind() == AccountManagerCallback.KIND_USERS ? users
				: kind() == AccountManagerCallback.KIND_TRACKERS ? trackers : groups);
		// Filtering with the current text keeps an entered filter after a reload swaps the items.
		adapter.getFilter().filter(filterInput.getText());
	}

	public final void confirmDelete(Object item, String label) {
		DeleteConfirmDialog dialog = new DeleteConfirmDialog();
		dialog.message = getString(R.string.accountmanager_delete_confirm, label);
		// The resource type and id follow the same instanceof order as labelOf: uid for users, did
		// for trackers, gid for groups.
		dialog.onConfirm = () -> ApiParams.manageDelete(
				item instanceof UserListItem ? "users" : item instanceof DeviceListItem ? "trackers" : "groups",
				item instanceof UserListItem ? ((UserListItem) item).uid
						: item instanceof DeviceListItem ? ((DeviceListItem) item).did : ((GroupListItem) item).gid)
				.execute(new ApiResponseCallback() {
					@Override
					public void onResult(ApiResponseWrapper response) {
						// Success reloads the whole list, not just the removed row.
						reload();
					}

					@Override
					public void onError(ApiResponseWrapper response) {
						handleApiError(response);
					}

					@Override
					public void onFinished() {
					}
				});
		dialog.show(getParentFragmentManager(), null);
	}

	/** Loads the kind's list again and shows it when it is in. */
	public final synchronized void reload() {
		// Nulling the cached list first makes the load fetch it anew.
		if (kind() == AccountManagerCallback.KIND_USERS) {
			users = null;
			loadUsers();
		} else if (kind() == AccountManagerCallback.KIND_TRACKERS) {
			trackers = null;
			loadTrackers();
		} else {
			groups = null;
			loadGroups();
		}
		// Shows the list after the load started above.
		postWhenIdle(this::showItems);
	}
}
