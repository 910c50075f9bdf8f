package com.pelvera.internal;

/**
 * A cache value that knows its key and expires getMaxAgeSeconds after it was made.
 */
abstract class CachedObject<K> {

    private long mCreatedMillis = System.currentTimeMillis();

    abstract K getCacheKey();

    abstract int getMaxAgeSeconds();

    boolean isExpired() {
        return mCreatedMillis + getMaxAgeSeconds() * 1000L < System.currentTimeMillis();
    }
}
