/*
 * The single shared queue that TrackedError items name as their manager.
 */
package com.pelvera.internal;

class TrackedErrorsManager extends TrackedItemManager {

    private static final TrackedErrorsManager INSTANCE = new TrackedErrorsManager();

    static TrackedErrorsManager getInstance() {
        return INSTANCE;
    }
}
