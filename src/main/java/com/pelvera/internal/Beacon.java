/*
 * Identifies a beacon by UUID, major and minor, so it can serve as a map key. equals and hashCode
 * use all three, and a null UUID equals only another null UUID. The fields can be changed, so a
 * beacon must not be altered while it is used as a key.
 */
package com.pelvera.internal;

import java.util.UUID;

/**
 * An iBeacon identity: proximity UUID, major and minor.
 */
class Beacon {

    UUID proximityUUID;
    int major;
    int minor;

    Beacon() {
    }

    Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Beacon)) {
            return false;
        }
        Beacon other = (Beacon) o;
        return major == other.major && minor == other.minor
                && (proximityUUID == null ? other.proximityUUID == null : proximityUUID.equals(other.proximityUUID));
    }

    @Override
    public int hashCode() {
        // Example: a null UUID with major 1 and minor 2 gives (0*31+1)*31+2 = 33.
        return ((proximityUUID == null ? 0 : proximityUUID.hashCode()) * 31 + major) * 31 + minor;
    }

    @Override
    public String toString() {
        return "Beacon[" + proximityUUID + " " + major + "/" + minor + "]";
    }
}
