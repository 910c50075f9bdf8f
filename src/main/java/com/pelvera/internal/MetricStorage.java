package com.pelvera.internal;

import org.json.JSONException;
import org.json.JSONObject;

// exposes stored metrics only for serialization
interface MetricStorage {
    /**
     * This is the only operation; serialization failures surface as JSONException.
     */
    public JSONObject serialize() throws JSONException;
}
