/*
 * Keeps the server's config in a JSON file in the service's files directory and feeds it into
 * ConfigManager. updateConfig merges the incoming keys over the stored file, writes it back and
 * then applies only the incoming keys, while loadConfigManagerFromDisk applies the whole stored
 * file. Both are synchronized on the class, so two read-merge-write cycles of the file never
 * interleave. A service instance must exist, since the file path comes from it.
 */
package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the server's config answers in a file and applies them over the defaults.
 */
class ConfigManagerHelper {

    private static final String TAG = "ConfigManagerHelper";
    private static final String CONFIG_FILE = "xone_config.json";

    static synchronized void loadConfigManagerFromDisk() {
        apply(read());
    }

    static synchronized void updateConfig(JSONObject config) {
        JSONObject stored = read();
        try {
            // An incoming key replaces a stored key of the same name, and stored keys missing from
            // the incoming config are kept.
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                stored.put(key, config.get(key));
            }
            try (OutputStream out = new FileOutputStream(file())) {
                out.write(stored.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | IOException e) {
            // A failed write is recorded, but the incoming values are still applied in memory.
            new TrackedError(e).record();
        }
        // Only the incoming keys are applied; the current in-memory config supplies the rest.
        apply(config);
    }

    private static void apply(JSONObject config) {
        Map<String, Object> values = new HashMap<>();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt keeps JSONObject.NULL values as they are, so a JSON null reaches setValues as
            // that marker.
            values.put(key, config.opt(key));
        }
        try {
            ConfigManager.getInstance().setValues(values);
        } catch (ConfigManager.ConfigException e) {
            new TrackedError(e).record();
        }
    }

    private static JSONObject read() {
        File file = file();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                // A single read may return fewer bytes than asked for, so it loops until the
                // buffer is full.
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
                return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                // A missing or unreadable file yields an empty object, which changes nothing when
                // applied.
                DebugLog.e(TAG, "Could not read stored config", e);
            }
        }
        return new JSONObject();
    }

    private static File file() {
        return new File(XoneService.getInstance().getFilesDir(), CONFIG_FILE);
    }
}
