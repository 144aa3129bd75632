/*
 * showValue stores a value, rounded to mStepSize, and its maximum; onDraw turns value, maximum and
 * mPhase into the arc's sweep and the label through getAngle and getText. Animation only moves
 * mPhase from 0 to 1 and invalidates, so each frame redraws a growing share of the same value. The
 * setters for colour, width, text, digits, unit and step only change fields, which take effect at
 * the next draw or the next showValue; none of them invalidates.
 */
package com.almerio.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a value as an arc over a light ring, starting at the top and running clockwise, with the
 * value as text in the centre.
 */
public class CircleDisplay extends View {

	private float mValue = 0f;
	private float mMaxValue = 1f;
	/** Share of the value drawn so far; grows from 0 to 1 while animating. */
	private float mPhase = 1f;
	private int mAnimDuration = 1000;
	/**
	 * Ring thickness as a percent of the radius; at 50 the stroke is half the radius.
	 */
	private float mValueWidthPercent = 50f;
	/**
	 * The value is divided by this and multiplied back in showValue; with 0 every shown value
	 * becomes 0.
	 */
	private float mStepSize = 1f;
	/**
	 * Number of decimals in the label, built into a %.Nf format by getText.
	 */
	private int mFormatDigits = 0;
	private boolean mDrawText = true;
	private boolean mDrawInnerCircle = true;
	private boolean mTouchEnabled = true;
	private String mUnit = "";
	private Paint mRingPaint;
	private Paint mArcPaint;
	private Paint mInnerCirclePaint;
	private Paint mTextPaint;
	private RectF mCircleBox = new RectF();

	public CircleDisplay(Context context) {
		super(context);
		init();
	}

	public CircleDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleDisplay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(Color.rgb(220, 220, 220));
		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setColor(Color.rgb(13, 73, 119));
		mInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInnerCirclePaint.setColor(Color.WHITE);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.rgb(33, 33, 33));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Goes through setTextSize so the 24 is read as sp and scaled to pixels.
		setTextSize(24f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke is centred on the box's edge, so the box is inset by half the stroke width
		// and the ring's outer edge touches the smaller half-side of the view. Example: a 200 x
		// 300 view gives radius 100, width 50 at 50 percent, half 75, and a box from 25 to 175
		// across and 75 to 225 down.
		float radius = Math.min(cx, cy);
		float width = radius * mValueWidthPercent / 100f;
		float half = radius - width / 2f;
		mCircleBox.set(cx - half, cy - half, cx + half, cy + half);
		mRingPaint.setStrokeWidth(width);
		mArcPaint.setStrokeWidth(width);

		// Full ring first, then the value arc over it; 270 degrees is the top in the canvas's
		// clockwise angles, so the arc starts at twelve o'clock.
		canvas.drawArc(mCircleBox, 0, 360, false, mRingPaint);
		canvas.drawArc(mCircleBox, 270, getAngle(), false, mArcPaint);
		if (mDrawInnerCircle) {
			// The fill reaches the stroke's inner edge at radius - width, so only the band itself
			// stays visible.
			canvas.drawCircle(cx, cy, radius - width, mInnerCirclePaint);
		}
		if (mDrawText) {
			// drawText places the baseline at y, so moving it down by a third of the text size
			// brings the text close to the vertical centre.
			canvas.drawText(getText(), cx, cy + mTextPaint.getTextSize() / 3f, mTextPaint);
		}
	}

	/**
	 * The sweep of the arc in degrees, value / max of the full circle.
	 */
	public float getAngle() {
		// mPhase scales the sweep during animation; a maximum of 0 or less draws no arc instead of
		// dividing by it. Example: value 25, max 100 and phase 1 give 90 degrees.
		return mMaxValue > 0 ? mValue * mPhase / mMaxValue * 360f : 0f;
	}

	public String getText() {
		// The label shows value times phase, so it counts up with the arc; e.g. 1 digit, value 25
		// and unit "%" give "25.0%".
		return String.format("%." + mFormatDigits + "f", mValue * mPhase) + mUnit;
	}

	/**
	 * Shows the value, rounded to a multiple of the step size; animated, the arc and the text
	 * grow from 0 over the anim duration.
	 */
	public void showValue(float value, float max, boolean animated) {
		// Example: value 23.4 with step 5 gives round(4.68) = 5, so 25 is shown.
		mValue = Math.round(value / mStepSize) * mStepSize;
		mMaxValue = max;
		if (animated) {
			// The phase runs from 0 to 1 over mAnimDuration, and each update redraws with the
			// current phase.
			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(mAnimDuration);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mPhase = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			// Without animation the full value shows at once; this also resets a phase left below
			// 1 by an earlier animation.
			mPhase = 1f;
			invalidate();
		}
	}

	/**
	 * When touch is enabled, touching the circle sets the shown value from the touch's angle.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mTouchEnabled) {
			// atan2 measures from the positive x axis with y pointing down, so adding 90 makes the
			// top 0 and lets angles grow clockwise, as the arc does.
			double angle = Math.toDegrees(Math.atan2(e.getY() - getHeight() / 2f,
					e.getX() - getWidth() / 2f)) + 90;
			// Adding 360 before the modulo maps the upper-left quadrant's -90 to 0 onto 270 to
			// 360. Example: a touch straight right of centre gives 0 + 90 = 90 degrees, a quarter,
			// so a max of 100 shows 25.
			showValue((float) ((angle + 360) % 360 / 360 * mMaxValue), mMaxValue, false);
		}
		return super.onTouchEvent(e);
	}

	public void setAnimDuration(int durationmillis) {
		mAnimDuration = durationmillis;
	}

	public void setValueWidthPercent(float percentFromTotalWidth) {
		mValueWidthPercent = percentFromTotalWidth;
	}

	public void setTextSize(float size) {
		// The size is read as sp and turned into pixels with the display metrics, so it follows
		// the font scale.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
	}

	public void setColor(int color) {
		mArcPaint.setColor(color);
	}

	public void setDrawText(boolean enabled) {
		mDrawText = enabled;
	}

	public void setDrawInnerCircle(boolean enabled) {
		mDrawInnerCircle = enabled;
	}

	public void setFormatDigits(int digits) {
		mFormatDigits = digits;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setUnit(String unit) {
		mUnit = unit;
	}

	public void setStepSize(float stepsize) {
		mStepSize = stepsize;
	}
}
