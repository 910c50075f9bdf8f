/*
 * Posts one request to the beacon service and applies its reply. sendRequest puts device and app
 * parameters into the URL. It takes pending tracked events, tracked errors and a telemetry copy
 * out of their stores, form-encodes them as the body, and passes them to a Request callback. On an
 * encoding or network failure, the taken data go back to their stores. On a JSON reply the caller
 * is told first, then any config block is applied and the kill-switch fields disable, soft-disable
 * or re-enable the service.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pelvera.XoneManager;
import com.pelvera.internal.utilities.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
class Mothership {
    private static final String TAG = "Mothership";

    private static final String PLATFORM_STRING = "ANDROID";
    private static final String CONFIG_JSON_KEY = "config";
    private static final String DISABLE_JSON_KEY = "disable";
    private static final String SOFT_DISABLE_JSON_KEY = "softDisableUntilSecondsSinceEpoch";

    private String mApplicationKey;
    private boolean mDebugMode;
    private AdvertisingIdClient.Info mCachedAdvertisingIdInfo;

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialization keeps it to a single instance.
     */
    private static class SingletonHolder {
        private static Mothership INSTANCE = new Mothership();
    }

    public static Mothership getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public interface MothershipCallbacks {
        public void onRequestComplete(JSONObject response);
        public void onRequestFailure(Exception e);
    }

    public void setApplicationKey(String appKey) {
        mApplicationKey = appKey;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void sendRequest(String path, Map<String, String> requestParams, MothershipCallbacks callbacks) {
        if ((path == null) || (callbacks == null)) throw new NullPointerException("path and callbacks must not be null");

        DebugLog.i(TAG, "Starting mothership request");

        // Data for WebCallback
        JSONArray trackedEventsToSend = null;
        JSONArray trackedErrorsToSend = null;
        MetricStorage metricsToSend = null;

        // Data for Headers
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        // Data for Body
        String body = null;

        // Caller parameters are added after the base ones, so a caller key replaces a base key of
        // the same name.
        Map<String, String> allRequestParams = getBaseParams();
        if (requestParams != null) allRequestParams.putAll(requestParams);
        String composedUrl = buildRequestUrl(path, allRequestParams);

        // These calls take items out of their managers, so every failure path must hand them back
        // for a later request.
        trackedEventsToSend = TrackedEventsManager.getInstance().fetchItemsToSend();
        trackedErrorsToSend = TrackedErrorsManager.getInstance().fetchItemsToSend();

        String metricsRepresentation = null;

        try {
            // If copying or serializing telemetry fails, metrics are left out of the body and not
            // given to Request, so its failure path will not merge them.
            metricsToSend = Telemetry.copyAndClear();
            metricsRepresentation = metricsToSend.serialize().toString();
        } catch (JSONException | RuntimeException e) {
            metricsToSend = null;
            new TrackedError(e).record();
        }

        try {
            // The body is form-encoded as trackedEvents=<json>&loggedErrors=<json>, with
            // &metrics=<json> added when serialization worked.
            body = URLEncoder.encode("trackedEvents", "UTF-8") + "=" + URLEncoder.encode(trackedEventsToSend.toString(), "UTF-8") + "&" +
                    URLEncoder.encode("loggedErrors", "UTF-8") + "=" + URLEncoder.encode(trackedErrorsToSend.toString(), "UTF-8");
            if (metricsRepresentation != null) {
                DebugLog.d(TAG, "METRICS=" + metricsRepresentation);
                body += "&" + URLEncoder.encode("metrics", "UTF-8") + "=" + URLEncoder.encode(metricsRepresentation, "UTF-8");
            }
        } catch (UnsupportedEncodingException | RuntimeException e) {
            // return all fetched data to their respective managers if something failed
            TrackedEventsManager.getInstance().itemsFailedToSend(trackedEventsToSend);
            TrackedErrorsManager.getInstance().itemsFailedToSend(trackedErrorsToSend);
            Telemetry.merge(metricsToSend);
            // Nulled so that Request's failure path does not hand the same items back a second
            // time; the request is still posted.
            trackedEventsToSend = null;
            trackedErrorsToSend = null;
            metricsToSend = null;
            new TrackedError(e).record();
        }

        WebRequestManager.getInstance().post(composedUrl, headerParams, body,
                        new Request(trackedEventsToSend, trackedErrorsToSend, metricsToSend, callbacks)).send();
    }

    /**
     * Holds the data taken for one request so onException can return it to the stores; on success
     * nothing is returned.
     */
    private class Request implements WebRequestManager.WebCallback {

        private JSONArray mTrackedEvents;
        private JSONArray mTrackedErrors;
        private MothershipCallbacks mCallbacks;
        private MetricStorage mMetrics;

        public Request(JSONArray trackedEvents, JSONArray trackedErrors, MetricStorage metrics, MothershipCallbacks callbacks) {
            mTrackedEvents = trackedEvents;
            mTrackedErrors = trackedErrors;
            mCallbacks = callbacks;
            mMetrics = metrics;
        }

        @Override
        public void onSuccess(String responseContent, Map<String, List<String>> headers) {
            DebugLog.d(TAG, "Mothership Response: " + responseContent);
            JSONObject jsonContent;
            try {
                // A reply that is not JSON is reported as a failure, but the sent items are not
                // returned to their managers.
                jsonContent = new JSONObject(responseContent);
            } catch (JSONException e) {
                mCallbacks.onRequestFailure(e);
                return;
            }

            // The caller sees the response before config updates and the kill switch are applied.
            mCallbacks.onRequestComplete(jsonContent);

            processConfigResponse(jsonContent);
            checkKillswitch(jsonContent);
        }

        @Override
        public void onException(Exception e) {
            // A null field means the data was already returned during encoding or was never taken.
            if (mTrackedEvents != null) TrackedEventsManager.getInstance().itemsFailedToSend(mTrackedEvents);
            if (mTrackedErrors != null) TrackedErrorsManager.getInstance().itemsFailedToSend(mTrackedErrors);
            if (mMetrics != null) Telemetry.merge(mMetrics);
            mCallbacks.onRequestFailure(e);
        }
    }

    /**
     * Joins base URL, base path and command, then adds key=value pairs each followed by '&'. The
     * last character is then cut, so {dev=true} gives …command?dev=true, and when every value is
     * null the lone '?' is cut instead. Pair order follows HashMap iteration.
     */
    private String buildRequestUrl(String command, Map<String, String> params) {
        StringBuilder urlBuffer = new StringBuilder(ConfigManager.getInstance().beaconServiceBaseUrl);
        urlBuffer.append(ConfigManager.getInstance().beaconServiceBasePath);
        urlBuffer.append(command);

        if (params.size() > 0) {
            urlBuffer.append("?");

            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null) continue;

                try {
                    urlBuffer.append(URLEncoder.encode(key, "UTF-8"));
                    urlBuffer.append("=");
                    urlBuffer.append(URLEncoder.encode(value, "UTF-8"));
                    urlBuffer.append("&");
                } catch (UnsupportedEncodingException e) {
                    DebugLog.e(TAG, e.getMessage());
                }
            }

            urlBuffer.setLength(urlBuffer.length() - 1);
        }

        return urlBuffer.toString();
    }

    private Map<String, String> getBaseParams() {
        Map<String, String> baseParams = new HashMap<String, String>();
        baseParams.put("dev", mDebugMode ? "true" : "false");
        baseParams.put("appId", mApplicationKey);
        baseParams.put("platform", PLATFORM_STRING);
        baseParams.put("sdkVersion", "1.2.2");
        baseParams.put("manufacturer", Build.MANUFACTURER);
        baseParams.put("model", Build.MODEL);
        baseParams.put("osVersion",     String.valueOf(Build.VERSION.SDK_INT));

        String configVersion = ConfigManager.getInstance().configVersion;
        if (null != configVersion) baseParams.put("configVersion", configVersion);

        // getAdvertisingIdInfo blocks on Play services, so this must run off the main thread. When
        // the service is stopped or the lookup fails, the last cached info is reused.
        if (!XoneService.getInstance().isStopped()) {
            try {
                // Try to grab our advertising ID
                mCachedAdvertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(XoneService.getInstance());
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                DebugLog.e(TAG, "Google Play Servies not available,");
            }
        }

        AdvertisingIdClient.Info advertisingIdInfo = mCachedAdvertisingIdInfo;
        if (advertisingIdInfo != null) {
            if (advertisingIdInfo.getId() != null) {
                baseParams.put("advertisingId", advertisingIdInfo.getId());
            }
            // Sent as the inverse of the limit-ad-tracking flag.
            baseParams.put("trackingEnabled", advertisingIdInfo.isLimitAdTrackingEnabled() ? "false" : "true");
        }

        return baseParams;
    }

    private void processConfigResponse(JSONObject config) {
        // Only a nested config object is passed on; a missing or non-object value is ignored.
        JSONObject configResponse = config.optJSONObject(CONFIG_JSON_KEY);
        if (null != configResponse) {
            ConfigManagerHelper.updateConfig(configResponse);
        }
    }

    /**
     * The disable flag wins. Otherwise a soft-disable time later than now, in seconds since epoch,
     * soft-disables until then, and a missing, zero or past value calls softEnable, so each reply
     * without a future time re-enables.
     */
    private void checkKillswitch(JSONObject config) {
        // Disable if we receive kill switch
        if (config.optBoolean(DISABLE_JSON_KEY)) {
            XoneManager.disable(XoneService.getInstance().getApplicationContext());

        } else if (config.optInt(SOFT_DISABLE_JSON_KEY, 0) > (new Date().getTime() / 1000)) {
            XoneService.getInstance().softDisable(config.optInt(SOFT_DISABLE_JSON_KEY, 0));

        } else {
            XoneService.getInstance().softEnable();
        }
    }
}
