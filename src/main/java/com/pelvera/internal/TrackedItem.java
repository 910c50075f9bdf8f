package com.pelvera.internal;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something to report to the server; record() queues it with its manager and freezes it.
 */
abstract class TrackedItem {

    private final Date mDate;
    private boolean mRecorded;

    TrackedItem(Date date) {
        mDate = date;
    }

    Date getDate() {
        return mDate;
    }

    synchronized boolean getRecorded() {
        return mRecorded;
    }

    void record() {
        synchronized (this) {
            if (mRecorded) {
                return;
            }
            mRecorded = true;
        }
        getTrackedItemManager().add(this);
    }

    abstract TrackedItemManager getTrackedItemManager();

    public abstract JSONObject toJson() throws JSONException;
}
