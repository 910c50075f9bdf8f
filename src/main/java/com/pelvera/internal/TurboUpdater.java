package com.pelvera.internal;

import android.net.Uri;

import com.pelvera.internal.utilities.DebugLog;
import com.pelvera.internal.utilities.Json;
import com.pelvera.internal.utilities.SerializationException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the server for turbo updates
 */
class TurboUpdater {

    private static final String TAG = "TurboUpdater";

    /**
     * Called only when the response has html or venueDescription, and either one may be null.
     */
    public static interface Callback {
        void onUpdate(String html, Map<String, String> contentOptions, VenueResponse.VenueInfo venueDescription);
    }

    private String mUpdateUrl;
    private Future<?> mFuture;
    /**
     * Null until a response carries one; it is then sent as the timestamp parameter on every later
     * request.
     */
    private Long mTimestamp = null;
    private Callback mCallback;
    private boolean mStopped = false;
    /**
     * Counts stop() calls; a reply or retry of a loop from before the last stop polls no more.
     */
    private int mRun = 0;

    public TurboUpdater(String updateUrl, Callback callback) {
        if (updateUrl == null || updateUrl.isEmpty() || callback == null) {
            throw new IllegalArgumentException("Update URL and callback are required");
        }

        this.mUpdateUrl = updateUrl;
        this.mCallback = callback;
        this.mFuture = null;
    }

    /**
     * Clears mStopped so the poll loop runs again, and cancels an unfinished request before
     * issuing a new one.
     */
    public void start() {
        mStopped = false;
        if (mFuture != null && !mFuture.isDone()) {
            mFuture.cancel(true);
            mFuture = null;
        }
        issueRequest();
    }

    /**
     * Each request schedules the next. A parsed success polls again at once unless the server set
     * retry to false. A failure polls again after 5 seconds. The mStopped check here and the run
     * checks in the callbacks are what end the loop.
     */
    private void issueRequest() {
        if (!mStopped) {
            final int run = mRun;
            Uri.Builder urlBuilder = Uri.parse(mUpdateUrl).buildUpon();
            urlBuilder.appendQueryParameter(WebContentLoader.SDK_VERSION_PARAMETER_NAME, "1.2.2");
            if (mTimestamp != null) {
                urlBuilder.appendQueryParameter("timestamp", String.valueOf(mTimestamp));
            }
            final String url = urlBuilder.build().toString();

            mFuture = WebRequestManager.getInstance().get(url, new WebRequestManager.WebCallback() {
                @Override
                public void onSuccess(String content, Map<String, List<String>> headers) {
                    // Defaults to true so that parse errors still lead to another poll; only a
                    // parsed retry of false ends the loop.
                    boolean retry = true;
                    try {
                        TurboResponse response = Json.deserialize(TurboResponse.class, new JSONObject(content));
                        if (response.venueDescription != null || response.html != null) {
                            DebugLog.i(TAG, "Got updated content from url: " + url);
                            mCallback.onUpdate(response.html, response.contentOptions, response.venueDescription);
                        }
                        if (response.timestamp != null) {
                            mTimestamp = Long.valueOf(response.timestamp);
                        }
                        if (!response.retry) {
                            retry = false;
                        }
                    } catch (SerializationException | JSONException e) {
                        new TrackedError(e).record();
                    } finally {
                        // Use the finally clause to guarantee we retry even in the exception cases
                        if (retry && run == mRun) {
                            issueRequest();
                        }
                    }
                }

                @Override
                public void onException(Exception e) {
                    DebugLog.e(TAG, "Could not load content from update url: " + mUpdateUrl, e);
                    XoneService.runOnServiceThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (run == mRun) {
                                        issueRequest();
                                    }
                                }
                            },
                            5, TimeUnit.SECONDS);
                }
            })
                    .withReadTimeout(ConfigManager.getInstance().turboReadTimeout)
                    .send();
        }
    }

    /**
     * A retry already scheduled on the service thread, or a reply still on its way, belongs to the
     * stopped run and issues no request, even after a new start().
     */
    public void stop() {
        if (mFuture != null && !mFuture.isDone()) {
            mFuture.cancel(true);
            mFuture = null;
        }
        mStopped = true;
        mRun++;
    }

    private static class TurboResponse {
        public boolean retry;
        public String html;
        public Map<String, String> contentOptions;
        public VenueResponse.VenueInfo venueDescription;
        public String timestamp;
    }

}
