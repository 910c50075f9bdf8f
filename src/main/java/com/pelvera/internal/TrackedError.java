/*
 * Wraps a caught Throwable together with the time it was caught, and turns it into the JSON that
 * TrackedErrorsManager queues: class name, message and full stack trace.
 */
package com.pelvera.internal;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exception caught inside the library, sent to the server in loggedErrors.
 */
class TrackedError extends TrackedItem {

    private final Throwable mThrowable;

    TrackedError(Throwable throwable) {
        super(new Date());
        mThrowable = throwable;
    }

    @Override
    TrackedItemManager getTrackedItemManager() {
        return TrackedErrorsManager.getInstance();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // Whole seconds since the epoch, truncated: 1500999 ms becomes 1500.
        result.put("errorDate", getDate().getTime() / 1000);
        result.put("exception", mThrowable.getClass().getName());
        // putOpt leaves the key out when the message is null.
        result.putOpt("message", mThrowable.getMessage());
        result.put("stackTrace", Log.getStackTraceString(mThrowable));
        return result;
    }
}
