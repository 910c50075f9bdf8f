/*
 * Single shared instance of the inherited TrackedItemManager queue; it adds no behaviour of its
 * own.
 */
package com.pelvera.internal;

class TrackedEventsManager extends TrackedItemManager {

    private static final TrackedEventsManager INSTANCE = new TrackedEventsManager();

    static TrackedEventsManager getInstance() {
        return INSTANCE;
    }
}
