// Stand-in for HoloGraphLibrary's PieGraph: a small working pie chart whose slices can animate to goal values.
package com.echo.holographlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class PieGraph extends View {

	private static final float PADDING_DP = 4f;

	private final ArrayList<PieSlice> slices = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int duration = 300;
	private Interpolator interpolator;
	private ValueAnimator animator;

	public PieGraph(Context context) {
		this(context, null);
	}

	public PieGraph(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieGraph(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setStyle(Paint.Style.FILL);
	}

	public void removeSlices() {
		slices.clear();
		invalidate();
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		invalidate();
	}

	public ArrayList<PieSlice> getSlices() {
		return slices;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** Moves each slice from its value now to its goal value over the duration, along the interpolator. */
	public void animateToGoalValues() {
		if (animator != null) {
			animator.cancel();
		}
		final PieSlice[] animated = slices.toArray(new PieSlice[0]);
		final float[] from = new float[animated.length];
		for (int i = 0; i < animated.length; i++) {
			from[i] = animated[i].getValue();
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// the animated value is already passed through the interpolator
				float f = (Float) animation.getAnimatedValue();
				for (int i = 0; i < animated.length; i++) {
					float goal = animated[i].getGoalValue();
					animated[i].setValue(f == 1f ? goal : from[i] + (goal - from[i]) * f);
				}
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0f;
		for (PieSlice slice : slices) {
			total += Math.max(0f, slice.getValue());
		}
		if (total <= 0f) {
			return;
		}
		float pad = PADDING_DP * getResources().getDisplayMetrics().density;
		float diameter = Math.min(getWidth(), getHeight()) - 2 * pad;
		if (diameter <= 0f) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = diameter / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		float start = -90f;
		for (PieSlice slice : slices) {
			float value = Math.max(0f, slice.getValue());
			if (value <= 0f) {
				continue;
			}
			float sweep = 360f * value / total;
			paint.setColor(slice.getColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
