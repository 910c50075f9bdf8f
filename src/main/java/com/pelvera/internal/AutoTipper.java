/*
 * Keeps track of the resumed host Activity and the current venue, shows one tip when both are
 * present, and hides it when either goes away. Resume and pause come from its own registration
 * with the Application, and venue entry and exit come through XoneListener; each of these calls
 * showTip or hideTip, which keep at most one tip in mTip. The style is picked by the Activity's
 * exact class, falling back to the global style. An Activity is skipped if its class, or a package
 * its class name lies in, was disabled. Shows, hides and dismissals are reported to the service
 * when an instance exists, and taps and dismissals also go to the host listener.
 */
package com.pelvera.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelvera.LocationContext;
import com.pelvera.XoneListener;
import com.pelvera.XoneManager;
import com.pelvera.XoneTip;
import com.pelvera.XoneTipStyle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows a tip for the current venue in whichever host Activity is resumed, in that Activity's
 * style, unless its class or package is left out or the user has dismissed the tip.
 */
class AutoTipper implements XoneListener {

    private XoneTipStyle mGlobalStyle;
    private XoneTip.XoneTipListener mListener;
    /**
     * Looked up by exact class, so a subclass of a configured Activity gets the global style.
     */
    private final Map<Class<? extends Activity>, XoneTipStyle> mActivityStyles = new HashMap<>();
    private final Set<Class<? extends Activity>> mDisabledActivities = new HashSet<>();
    private final Set<String> mDisabledPackages = new HashSet<>();
    /**
     * Null between a pause and the next resume, which keeps showTip from building a tip.
     */
    private Activity mResumedActivity;
    /**
     * Set from the LocationContext passed on entry and cleared on a matching exit.
     */
    private LocationContextImpl mContext;
    /**
     * Non-null while a tip built for the current Activity and venue exists; showTip refuses to
     * build a second one.
     */
    private XoneTip mTip;

    /**
     * The callbacks are registered for the whole Application, so every host Activity drives the
     * tip, not only the one given here. No tip appears yet because no venue is set.
     */
    AutoTipper(Activity activity, XoneTipStyle style, XoneTip.XoneTipListener listener) {
        configure(style, listener);
        mResumedActivity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The Activity is recorded before showTip, so the tip is built in it.
                mResumedActivity = activity;
                showTip();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The tip is hidden before the reference is cleared, so it leaves the Activity
                // that owned it.
                hideTip();
                mResumedActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A tip already on screen keeps its style, but its taps and dismissals go to whatever listener
     * is set when they happen, because the callbacks read mListener at that moment.
     */
    void configure(XoneTipStyle style, XoneTip.XoneTipListener listener) {
        mGlobalStyle = style;
        mListener = listener;
    }

    XoneTipStyle getGlobalStyle() {
        return mGlobalStyle;
    }

    void configureActivity(Class<? extends Activity> activityClass, XoneTipStyle style) {
        mActivityStyles.put(activityClass, style);
    }

    void disableActivity(Class<? extends Activity> activityClass) {
        mDisabledActivities.add(activityClass);
    }

    void disablePackage(String pkg) {
        mDisabledPackages.add(pkg);
    }

    @Override
    public void onEnteredXoneLocation(LocationContext locationContext) {
        // Any tip for the previous venue is hidden first, because showTip returns early while mTip
        // is set.
        hideTip();
        // A LocationContext that is not a LocationContextImpl makes this cast throw
        // ClassCastException.
        mContext = (LocationContextImpl) locationContext;
        showTip();
    }

    @Override
    public void onExitedXoneLocation(LocationContext locationContext) {
        // An exit for a different venue, or one arriving while no venue is current, leaves the tip
        // in place.
        if (locationContext.equals(mContext)) {
            hideTip();
            mContext = null;
        }
    }

    private void showTip() {
        final Activity activity = mResumedActivity;
        final LocationContextImpl context = mContext;
        // Returns when a tip already exists, nothing is resumed, there is no venue, the user
        // dismissed this venue's tip, or the Activity is excluded. The captured locals let the
        // callbacks below use the Activity and venue as they were when the tip was built.
        if (mTip != null || activity == null || context == null || context.isDismissedByUser() || isDisabled(activity.getClass())) {
            return;
        }
        // An exact class entry wins over the global style.
        XoneTipStyle style = mActivityStyles.containsKey(activity.getClass()) ? mActivityStyles.get(activity.getClass()) : mGlobalStyle;
        mTip = new XoneTip(activity, context, context.getName(), style, new XoneTip.XoneTipListener() {
            @Override
            public void onTipTapped(XoneTip tip) {
                XoneManager.showListingActivity(context, activity);
                if (mListener != null) {
                    mListener.onTipTapped(tip);
                }
            }

            @Override
            public void onTipDismissed(XoneTip tip) {
                // The tip has already removed itself, so only the reference is dropped. The
                // dismissed flag set on the venue then stops showTip from building another tip for
                // it.
                mTip = null;
                context.setDismissedByUser(true);
                // Reports are skipped while no service instance exists.
                if (XoneService.getInstance() != null) {
                    XoneService.getInstance().stockTipDismissedByUser(context);
                }
                if (mListener != null) {
                    mListener.onTipDismissed(tip);
                }
            }
        });
        mTip.show();
        if (XoneService.getInstance() != null) {
            XoneService.getInstance().stockTipShown(context);
        }
    }

    private void hideTip() {
        if (mTip != null) {
            mTip.hide();
            mTip = null;
            if (XoneService.getInstance() != null) {
                XoneService.getInstance().stockTipHidden();
            }
        }
    }

    private boolean isDisabled(Class<? extends Activity> activityClass) {
        String name = activityClass.getName();
        for (String pkg : mDisabledPackages) {
            // Adding the dot means a disabled "a.b" matches a.b.Main and a.b.c.Main but not
            // a.bc.Main.
            if (name.startsWith(pkg + ".")) {
                return true;
            }
        }
        return mDisabledActivities.contains(activityClass);
    }
}
