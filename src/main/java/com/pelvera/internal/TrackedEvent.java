/*
 * Holds a named event with a date and a JSON data object, recorded through TrackedEventsManager.
 * The constructors default the date to now and the data to an empty object. addParam fills the
 * data until the event is recorded, and toJson produces the payload with the date in seconds.
 */
package com.pelvera.internal;

import android.location.Location;

import com.pelvera.internal.utilities.DebugLog;
import com.pelvera.internal.utilities.Json;
import com.pelvera.internal.utilities.SerializationException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class TrackedEvent
        extends TrackedItem {
    
    private final static String TAG = "TrackedEvent";

    private String mName;
    private JSONObject mData;

    public TrackedEvent(String name) {
        this(name, new Date());
    }

    public TrackedEvent(String name, Date date) {
        this(name, date, new JSONObject());
    }

    public TrackedEvent(String name, JSONObject data) {
        this(name, new Date(), data);
    }

    public TrackedEvent(String name, Date date, JSONObject data) {
        super(date);
        mName = name;
        mData = data;
    }

    /**
     * Parameters are frozen once the event is recorded. A Location goes through
     * Json.serializeLocation; any other value that Json.serialize rejects is logged and stored
     * unconverted. putOpt skips the entry when the key or the value is null.
     */
    public TrackedEvent addParam(String key, Object value) {
        if (getRecorded()) {
            throw new IllegalStateException("Cannot change parameters after recording");
        }

        try {
            /* Have some special cased serialization */
            if (value instanceof Location) {
                value = Json.serializeLocation((Location) value);
            } else {
                try {
                    value = Json.serialize(value);
                } catch (SerializationException e) {
                    DebugLog.w(TAG, "Could not serialize parameter for key " + key);
                }
            }
            mData.putOpt(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return this;
    }

    public String getName() {
        return this.mName;
    }

    public JSONObject getData() {
        return this.mData;
    }

    @Override
    TrackedItemManager getTrackedItemManager() {
        return TrackedEventsManager.getInstance();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("eventString", mName);
        // Milliseconds are divided down to whole seconds, so 1500 ms becomes 1.
        result.put("eventDate", getDate().getTime() / 1000);
        // Data is omitted only when null was passed to the three-argument constructor.
        if (mData != null) {
            result.put("data", mData);
        }
        return result;
    }

    private static JSONObject toJson(Location location)
            throws JSONException {
        return null;
    }

}
