package com.calvovio.evertrack;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.calvovio.evertrack.mainscreen.MainScreenActivity;

/** A screen of MainScreenActivity. The fragments name their host activity in three ways. */
public abstract class BaseFragment extends Fragment {
    public MainScreenActivity activity;
    public MainScreenActivity mainActivity;
    public MainScreenActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = mainActivity = host = (MainScreenActivity) context;
    }
}
