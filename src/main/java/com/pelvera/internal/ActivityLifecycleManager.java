/*
 * Keeps the set of started activities to turn per-activity callbacks into app-wide foreground and
 * background events, and passes resume and pause through as they arrive. Each event is posted to
 * the service thread, where the listeners registered when that task runs hear it one after
 * another. Only the first init call registers with the Application, and later calls are ignored.
 * The started set and the foreground flag are changed only inside synchronized methods.
 */
package com.pelvera.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners, on the service thread and in the order they were added, when the host app
 * comes to the foreground or goes to the background, and when its activities resume or pause.
 */
class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    interface Listener {
        void didEnterForeground();
        void didEnterBackground();
        void onResume(Activity activity);
        void onPause(Activity activity);
    }

    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by object identity, so activities that compare equal still count separately; starting
     * the same Activity twice adds it only once.
     */
    private final Set<Activity> mStarted = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    private Application mApplication;
    /**
     * Begins with the value passed to init, so the first start fires foreground only if the app
     * was assumed to be in the background.
     */
    private boolean mForeground;

    static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param foreground whether the app is taken to be in the foreground until the first event
     */
    synchronized void init(Application application, boolean foreground) {
        // Repeat calls keep the first Application and the first foreground flag.
        if (mApplication == null) {
            mApplication = application;
            mForeground = foreground;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    void addListener(Listener listener) {
        // addIfAbsent stops a listener from being called twice for one event.
        mListeners.addIfAbsent(listener);
    }

    void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Event codes are 0 for foreground, 1 for background, 2 for resume, and 3 or any other value
     * for pause; activity is null for 0 and 1. The final parameters let the task read the values
     * as they were at dispatch.
     */
    private void dispatch(final int event, final Activity activity) {
        XoneService.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    switch (event) {
                        case 0: listener.didEnterForeground(); break;
                        case 1: listener.didEnterBackground(); break;
                        case 2: listener.onResume(activity); break;
                        default: listener.onPause(activity);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        mStarted.add(activity);
        // Only the change from background fires an event. For example: A starts and foreground
        // fires; B starts and nothing fires; A stops and B keeps the set non-empty; B stops and
        // background fires.
        if (!mForeground) {
            mForeground = true;
            dispatch(0, null);
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        mStarted.remove(activity);
        // The flag check stops a stop arriving while already in the background, such as after
        // init(app, false), from firing background again.
        if (mStarted.isEmpty() && mForeground) {
            mForeground = false;
            dispatch(1, null);
        }
    }

    /**
     * This method is neither synchronized nor tied to the foreground state, so every resume is
     * passed on.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        dispatch(2, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch(3, activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
