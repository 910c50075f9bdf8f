package com.pelvera.internal;

/**
 * A beacon's own battery level (percent) and temperature (degrees C), either of which may be
 * unknown.
 */
class BeaconTelemetry {

    Integer batteryLevel;
    Double temperature;

    BeaconTelemetry(Integer batteryLevel, Double temperature) {
        this.batteryLevel = batteryLevel;
        this.temperature = temperature;
    }

    /**
     * Takes the known values of other into this one and returns this.
     */
    BeaconTelemetry update(BeaconTelemetry other) {
        if (other != null) {
            if (other.batteryLevel != null) {
                batteryLevel = other.batteryLevel;
            }
            if (other.temperature != null) {
                temperature = other.temperature;
            }
        }
        return this;
    }
}
