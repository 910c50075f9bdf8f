/*
 * Holds a tip's look, built through a builder: background and text colours as packed ARGB ints,
 * and a gravity value. The builder starts with a dark grey background, white text and bottom
 * gravity, so build() with no setters gives that style. Each setter returns the builder for
 * chaining, and each build copies the builder's current values, so later setter calls leave styles
 * already built unchanged.
 */
package com.pelvera;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Look of a tip: colours and the screen edge it sits on.
 */
public class XoneTipStyle {

    private int mBackgroundColor;
    private int mTextColor;
    private int mGravity;

    private XoneTipStyle(Builder builder) {
        mBackgroundColor = builder.mBackgroundColor;
        mTextColor = builder.mTextColor;
        mGravity = builder.mGravity;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getGravity() {
        return mGravity;
    }

    public static class Builder {
        private int mBackgroundColor = Color.DKGRAY;
        private int mTextColor = Color.WHITE;
        private int mGravity = Gravity.BOTTOM;

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        /** Gravity.TOP or Gravity.BOTTOM. */
        public Builder setGravity(int gravity) {
            // The value is not checked here; XoneTip puts the bar at the bottom for any value but
            // TOP.
            mGravity = gravity;
            return this;
        }

        public XoneTipStyle build() {
            return new XoneTipStyle(this);
        }
    }
}
