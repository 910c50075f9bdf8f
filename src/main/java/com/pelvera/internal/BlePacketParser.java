package com.pelvera.internal;

import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reads the advertising data structures of a raw scan record: an iBeacon (company 0x004C,
 * 02 15, UUID, major, minor, tx power) of the given proximity UUID, and telemetry (company
 * 0x00F9: battery percent, 0xFF unknown; temperature in signed whole degrees C, 0x80 unknown).
 */
class BlePacketParser {

    private final UUID mEnterpriseId;

    BlePacketParser(UUID enterpriseId) {
        mEnterpriseId = enterpriseId;
    }

    /**
     * Returns null when the record holds neither our beacon nor telemetry.
     */
    Pair<Beacon, BeaconTelemetry> parseBlePacket(byte[] record) {
        Beacon beacon = null;
        BeaconTelemetry telemetry = null;
        int i = 0;
        while (i < record.length) {
            int length = record[i] & 0xff;
            if (length == 0 || i + length >= record.length) {
                break;
            }
            if ((record[i + 1] & 0xff) == 0xff && length >= 3) {
                int company = (record[i + 2] & 0xff) | (record[i + 3] & 0xff) << 8;
                int data = i + 4;
                int dataLength = length - 3;
                if (company == 0x004c && dataLength >= 23 && record[data] == 0x02 && record[data + 1] == 0x15) {
                    ByteBuffer buffer = ByteBuffer.wrap(record, data + 2, 20);
                    UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
                    if (mEnterpriseId == null || mEnterpriseId.equals(uuid)) {
                        beacon = new Beacon(uuid, buffer.getShort() & 0xffff, buffer.getShort() & 0xffff);
                    }
                } else if (company == 0x00f9 && dataLength >= 2) {
                    int battery = record[data] & 0xff;
                    byte temperature = record[data + 1];
                    telemetry = new BeaconTelemetry(battery == 0xff ? null : battery,
                            temperature == (byte) 0x80 ? null : (double) temperature);
                }
            }
            i += length + 1;
        }
        return beacon == null && telemetry == null ? null : new Pair<>(beacon, telemetry);
    }
}
