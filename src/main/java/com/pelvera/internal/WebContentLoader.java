/*
 * Loads HTML pages over HTTP and keeps them, together with their content-option headers, in a
 * memory and disk cache keyed by the URL with an sdkVersion parameter appended. load serves an
 * unexpired cached entry; otherwise it fetches, caches and reports the page. updateCache stores
 * content obtained elsewhere under the same key. A config listener resizes the two cache
 * capacities when their settings change, and each entry's max age is read from the config when
 * asked.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

import com.pelvera.internal.utilities.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.KITKAT)
class WebContentLoader {

    private static final String TAG = "WebContentLoader";

    private static final String DISK_CACHE_SUBDIRECTORY = "XoneWebContentCache";
    private static final String DISK_CACHE_PREFIX = "com_yext_xone";
    private static final String DISK_CACHE_SUFFIX = ".xcc";

    /**
     * Shared with TurboUpdater, which appends the same query parameter to its polling URLs.
     */
    static final String SDK_VERSION_PARAMETER_NAME = "sdkVersion";

    public static interface Callback {

        void loaded(String html, Map<String, String> contentOptions);

        void error(Exception e);

    }

    public static WebContentLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder creates the loader, and with it the cache, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static WebContentLoader INSTANCE = new WebContentLoader();
    }

    private DiskBackedCache<String, CachedWebContent> mDiskBackedCache;

    private WebContentLoader() {
        mDiskBackedCache = new DiskBackedCache<String, CachedWebContent>(CachedWebContent.class,
                DISK_CACHE_SUBDIRECTORY, DISK_CACHE_PREFIX, DISK_CACHE_SUFFIX,
                ConfigManager.getInstance().maxHtmlMemoryCacheItems,
                ConfigManager.getInstance().maxHtmlDiskCacheItems);

        mDiskBackedCache.init();

        ConfigManager.getInstance().addListener(new ConfigManager.ConfigListener() {

            @Override
            public void onChange(ConfigManager configManager, ConfigManager oldInstance) {
                // Each capacity is resized only when its own setting changed, so an unrelated
                // config update leaves the cache untouched.
                if (configManager.maxHtmlMemoryCacheItems != oldInstance.maxHtmlMemoryCacheItems) {
                    mDiskBackedCache.setInMemoryCapacity(configManager.maxHtmlMemoryCacheItems);
                }

                if (configManager.maxHtmlDiskCacheItems != oldInstance.maxHtmlDiskCacheItems) {
                    mDiskBackedCache.setDiskCapacity(configManager.maxHtmlDiskCacheItems);
                }
            }

        });
    }

    /**
     * load and updateCache both build their keys through this, so content stored by either is
     * found by the other; the parameter is appended after any existing query.
     */
    private String urlWithVersion(String urlString) {
        return Uri.parse(urlString).buildUpon()
                .appendQueryParameter(SDK_VERSION_PARAMETER_NAME, "1.2.2")
                .build()
                .toString();
    }

    public void load(String urlString, final Callback callbacks) {
        // Callbacks may be null; every path checks before calling it.
        if (urlString == null || urlString.isEmpty()) {
            if (callbacks != null) {
                callbacks.error(new IllegalArgumentException("Null or empty URL"));
            }
            return;
        }

        final String urlStringWithVersion = urlWithVersion(urlString);

        CachedWebContent cachedWebContent = mDiskBackedCache.get(urlStringWithVersion);

        // A cache hit calls loaded before load returns, on the caller's thread, without sending
        // any request.
        if (cachedWebContent != null) {
            DebugLog.d(TAG, "Cache hit");
            if (!cachedWebContent.isExpired()) {
                if (callbacks != null) {
                    callbacks.loaded(cachedWebContent.getHtml(), cachedWebContent.getContentOptions());
                }
                return;
            }

            DebugLog.d(TAG, "Expired");

            // Expired
            mDiskBackedCache.remove(urlStringWithVersion);
        }

        WebRequestManager.WebCallback webCallback = new WebRequestManager.WebCallback() {
            public void onSuccess(String responseString, Map<String, List<String>> headers) {
                // Content options are parsed from the response headers and cached alongside the
                // HTML, so a later cache hit returns the same options as this response.
                Map<String, String> contentOptions = parseContentOptions(headers);

                CachedWebContent cachedWebContent = new CachedWebContent();
                cachedWebContent.setUrlString(urlStringWithVersion);
                cachedWebContent.setHtml(responseString);
                cachedWebContent.setContentOptions(contentOptions);

                mDiskBackedCache.put(urlStringWithVersion, cachedWebContent);

                if (callbacks != null) {
                    callbacks.loaded(responseString, contentOptions);
                }
            }

            public void onException(Exception e) {
                if (callbacks != null) {
                    callbacks.error(e);
                }
            }
        };

        WebRequestManager.getInstance().get(urlStringWithVersion, webCallback).send();
    }

    // Stores content retrieved outside of load() in the cache
    public void updateCache(String urlString, String html, Map<String, String> contentOptions) {
        // Uses the same versioned key as load, so a later load of this URL can be served from this
        // entry while it is unexpired.
        String urlStringWithVersion = urlWithVersion(urlString);

        CachedWebContent cachedWebContent = new CachedWebContent();
        cachedWebContent.setUrlString(urlStringWithVersion);
        cachedWebContent.setHtml(html);
        cachedWebContent.setContentOptions(contentOptions);

        mDiskBackedCache.put(urlStringWithVersion, cachedWebContent);
    }

    /**
     * Keeps only headers whose name starts with the configured prefix, in any case, keeping the full header
     * name and its first value. Null names and empty value lists are skipped, and the result is an
     * empty map when nothing matches.
     */
    public static Map<String, String> parseContentOptions(Map<String, List<String>> headers) {
        Map<String, String> contentOptions = new HashMap<String, String>();

        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // The prefix is compared case-insensitively over its own length: with prefix "P-", a
            // header "p-Color" with values ["red", "blue"] gives "p-Color" -> "red", while a name
            // shorter than the prefix never matches.
            if (header.getKey() != null && header.getKey().regionMatches(true, 0, ConfigManager.getInstance().contentOptionsHeaderPrefix, 0, ConfigManager.getInstance().contentOptionsHeaderPrefix.length()) && header.getValue().size() > 0) {
                contentOptions.put(header.getKey(), header.getValue().get(0));
            }
        }

        return contentOptions;
    }

    private static class CachedWebContent
            extends CachedObject<String> {

        private String mUrlString;
        private String mHtml;
        private Map<String, String> mContentOptions;

        public CachedWebContent() {
        }

        public String getHtml() {
            return mHtml;
        }

        public Map<String, String> getContentOptions() {
            return mContentOptions;
        }

        public void setUrlString(String urlString) {
            mUrlString = urlString;
        }

        public void setHtml(String html) {
            mHtml = html;
        }

        public void setContentOptions(Map<String, String> contentOptions) {
            mContentOptions = contentOptions;
        }

        /**
         * The key is the URL with sdkVersion appended, the same key that load and updateCache pass
         * to the cache.
         */
        @Override
        public String getCacheKey() {
            return mUrlString;
        }

        /**
         * Read from the current config on each call, not stored in the entry.
         */
        @Override
        public int getMaxAgeSeconds() {
            return ConfigManager.getInstance().htmlContentMaxAge;
        }

    }

}
