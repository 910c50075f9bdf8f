/*
 * Keeps both thumbs as fractions from 0 to 1 of the absolute range and converts to values only at
 * the edges. The setters normalize incoming values, touch turns x into a fraction snapped through
 * value(), and the listener receives values converted back. After every setter and every touch the
 * min fraction is no greater than the max fraction. Drawing and touch share toX, which leaves one
 * thumb radius free at each end.
 */
package com.lanbezo.attractionseekermobile.Handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs picking a range between an absolute minimum and maximum. Integer bars
 * snap to whole values. The listener hears of changes made by touch, never of setSelected*.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Which thumb the current gesture holds, set on ACTION_DOWN and cleared on UP or CANCEL.
	 */
	private static final int NONE = 0, MIN = 1, MAX = 2;

	private final T absoluteMinValue;
	/**
	 * Stored as doubles so the math works for any Number; only the type of the minimum decides
	 * integer snapping.
	 */
	private final double absoluteMin, absoluteMax;
	private final float thumbRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both thumbs start at the ends, covering the whole range.
	 */
	private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
	private int pressedThumb = NONE;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		// 12 dp in pixels for the screen density.
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setSelectedMinValue(T value) {
		// Clamped to 0..current max, so order matters: on a 0..100 bar set to 20..40,
		// setSelectedMinValue(60) gives 40 unless the max is raised first.
		normalizedMinValue = Math.max(0d, Math.min(normalize(value.doubleValue()), normalizedMaxValue));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMaxValue = Math.min(1d, Math.max(normalize(value.doubleValue()), normalizedMinValue));
		invalidate();
	}

	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private double normalize(double value) {
		// e.g. on 10..20 the value 15 gives 0.5; an empty range maps everything to 0 instead of
		// dividing by zero.
		return absoluteMax == absoluteMin ? 0d : (value - absoluteMin) / (absoluteMax - absoluteMin);
	}

	@SuppressWarnings("unchecked")
	private T value(double normalized) {
		// e.g. on 0..10 the fraction 0.34 gives 3.4, which integer bars round to 3.
		double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		}
		return (T) Double.valueOf(v);
	}

	private float toX(double normalized) {
		// The track runs from thumbRadius to width minus thumbRadius so thumbs at 0 and 1 are
		// drawn whole.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit the bar asks for 200 px; the height of three radii leaves room for
		// the thumb circles.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (3 * thumbRadius));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(toX(0), y, toX(1), y, paint);
		paint.setColor(Color.rgb(51, 181, 229));
		canvas.drawLine(toX(normalizedMinValue), y, toX(normalizedMaxValue), y, paint);
		canvas.drawCircle(toX(normalizedMinValue), y, thumbRadius, paint);
		canvas.drawCircle(toX(normalizedMaxValue), y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float minX = toX(normalizedMinValue), maxX = toX(normalizedMaxValue);
			// The nearer thumb is grabbed; when both share one x, a touch to the left takes the
			// min and any other takes the max, so stacked thumbs can still be pulled apart.
			pressedThumb = Math.abs(x - minX) < Math.abs(x - maxX) || (minX == maxX && x < minX) ? MIN : MAX;
			if (getParent() != null) {
				// Keeps a scrolling parent from stealing the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The down event already moves the grabbed thumb to the finger.
			trackTouch(x, notifyWhileDragging);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(x, notifyWhileDragging);
			break;
		case MotionEvent.ACTION_UP:
			// Release always notifies, so a listener with notifyWhileDragging off still hears the
			// final range once per gesture; a cancel ends the gesture without notifying.
			trackTouch(x, true);
			pressedThumb = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = NONE;
			break;
		}
		return true;
	}

	private void trackTouch(float x, boolean notify) {
		if (pressedThumb == NONE) {
			return;
		}
		// x mapped back onto the track and clamped to 0..1.
		double n = Math.max(0d, Math.min(1d, (x - thumbRadius) / (getWidth() - 2 * thumbRadius)));
		// The trip through value() snaps integer bars: on 0..10 the fraction 0.34 becomes 3 and
		// then 0.3.
		n = normalize(value(n).doubleValue());
		if (pressedThumb == MIN) {
			// A thumb dragged past the other stops where the other one is.
			normalizedMinValue = Math.min(n, normalizedMaxValue);
		} else {
			normalizedMaxValue = Math.max(n, normalizedMinValue);
		}
		invalidate();
		if (notify && listener != null) {
			listener.onRangeSeekBarValuesChanged(this, value(normalizedMinValue), value(normalizedMaxValue));
		}
	}
}
