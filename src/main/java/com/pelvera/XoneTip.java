/*
 * Builds a horizontal bar from two text views, a label that fills the width and a close mark,
 * coloured from a style and pinned to the top or bottom edge. show adds the bar to the Activity's
 * android.R.id.content view, and hide removes it from whatever parent it has. Both check for a
 * parent first, so repeated calls do nothing. Tapping the label only reports to the listener,
 * while tapping the close mark first hides the bar and then reports the dismissal. The listener
 * may be null.
 */
package com.pelvera;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar over an Activity's content naming the venue; tapping it opens the listing, its close
 * button dismisses it.
 */
public class XoneTip {

    public interface XoneTipListener {
        void onTipTapped(XoneTip tip);
        void onTipDismissed(XoneTip tip);
    }

    private final Activity mActivity;
    private final LocationContext mLocationContext;
    private final XoneTipListener mListener;
    private final LinearLayout mView;

    public XoneTip(Activity activity, LocationContext locationContext, String text, XoneTipStyle style,
                   XoneTipListener listener) {
        mActivity = activity;
        mLocationContext = locationContext;
        mListener = listener;
        mView = new LinearLayout(activity);
        mView.setBackgroundColor(style.getBackgroundColor());
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(style.getTextColor());
        label.setPadding(24, 24, 24, 24);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; when it is null, a tap does nothing.
                if (mListener != null) {
                    mListener.onTipTapped(XoneTip.this);
                }
            }
        });
        TextView close = new TextView(activity);
        close.setText("\u00d7");
        close.setTextColor(style.getTextColor());
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is hidden before the callback, so the listener already sees it gone.
                hide();
                if (mListener != null) {
                    mListener.onTipDismissed(XoneTip.this);
                }
            }
        });
        // A width of 0 with weight 1 gives the label all the space the close mark, at its natural
        // width, leaves over.
        mView.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mView.addView(close);
        // Every gravity other than exactly TOP, including a combined value such as TOP|START, puts
        // the bar at the bottom.
        mView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, style.getGravity() == Gravity.TOP ? Gravity.TOP : Gravity.BOTTOM));
    }

    public LocationContext getLocationContext() {
        return mLocationContext;
    }

    /**
     * The bar counts as shown whenever it has any parent.
     */
    private boolean isShowing() {
        return mView.getParent() != null;
    }

    /**
     * The check stops a second show from adding a view that already has a parent, which the view
     * system rejects with an exception.
     */
    public void show() {
        if (!isShowing()) {
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mView);
        }
    }

    /**
     * Removes the bar from its current parent, so the Activity's content view is not looked up
     * again.
     */
    public void hide() {
        if (isShowing()) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
