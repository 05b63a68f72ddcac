package com.calvovio.evertrack.accountmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvovio.evertrack.R;

public class AccountTypeFragment extends BaseAccountManagerFragment {
	public static final int DEFAULT_TYPE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		synchronized (this) {
			// Drop the cached lists when a refresh is forced or they are older than a minute.
			if (forceRefresh || System.currentTimeMillis() - lastUpdateTime > 60 * 1000) {
				groups = null;
				users = null;
				devices = null;
				trackers = null;
			}

			// The flag is one-shot and is cleared after it has forced one reset.
			if (forceRefresh) {
				forceRefresh = false;
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.setTitle("Manage your Account");

		View fragmentRootView = inflater.inflate(R.layout.fragment_usermanager_type, container, false);
		// One listener handles all three account type buttons.
		// It opens the list of the button tapped.
		View.OnClickListener listener = v -> activity.showFragment(AccountListFragment.of(v.getId() == R.id.type_user
				? AccountManagerCallback.KIND_USERS : v.getId() == R.id.type_gps
				? AccountManagerCallback.KIND_TRACKERS : AccountManagerCallback.KIND_GROUPS), true);
		fragmentRootView.findViewById(R.id.type_user).setOnClickListener(listener);
		fragmentRootView.findViewById(R.id.type_gps).setOnClickListener(listener);
		fragmentRootView.findViewById(R.id.type_group).setOnClickListener(listener);

		return fragmentRootView;
	}

}
