package com.calvovio.evertrack;

import invoke.Invokable;

public final class TrackingIssueSupplier implements Invokable {

    public final ActivityErrorMonitor tracker;

    public TrackingIssueSupplier(ActivityErrorMonitor detector) {
        tracker = detector;
    }

    @Override
    public final Object invoke() {
        // Returns false when any activity error flag is set, and true otherwise.
        if (tracker.transitionError || tracker.tripError || tracker.stepError) return false;
        return true;
    }
}
