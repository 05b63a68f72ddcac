/*
 * Returns true when the monitor has none of its three error flags set, and false when any one is
 * set. For example, stepError alone gives false. The result comes back as a boxed Boolean.
 */
package com.calvovio.evertrack;

import invoke.Invokable;

public final class TrackingIssueSupplier implements Invokable {

    public final ActivityErrorMonitor monitor;

    public TrackingIssueSupplier(ActivityErrorMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final Object invoke() {
        if (monitor.transitionError || monitor.tripError || monitor.stepError) return false;
        return true;
    }
}
