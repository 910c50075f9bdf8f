package com.pelvera.internal;

import java.util.Map;

/**
 * What the scan cycler reads from the tracker to size its scans.
 */
interface BeaconTrackingState {
    int getPower();
    boolean getPluggedIn();
    Map<Beacon, BeaconStatus> getBeaconsInside();
}
