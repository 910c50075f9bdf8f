package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queue of recorded items, in JSON form, waiting for the next server request to carry them.
 */
abstract class TrackedItemManager {

    private static final String TAG = "TrackedItemManager";
    private JSONArray mQueue = new JSONArray();

    synchronized void add(TrackedItem item) {
        try {
            mQueue.put(item.toJson());
        } catch (JSONException e) {
            DebugLog.e(TAG, "Could not queue item", e);
        }
    }

    synchronized JSONArray fetchItemsToSend() {
        JSONArray items = mQueue;
        mQueue = new JSONArray();
        return items;
    }

    synchronized void itemsFailedToSend(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            mQueue.put(items.opt(i));
        }
    }

    synchronized int size() {
        return mQueue.length();
    }

    /**
     * Any server request carries both queues, so this sends one when there is something queued.
     */
    void sendItems() {
        if (size() > 0 && XoneService.getInstance() != null) {
            Mothership.getInstance().sendRequest("trackItems", null, new Mothership.MothershipCallbacks() {
                @Override
                public void onRequestComplete(JSONObject response) {
                }

                @Override
                public void onRequestFailure(Exception e) {
                    DebugLog.e(TAG, "Could not send tracked items", e);
                }
            });
        }
    }
}
