/*
 * Draws a 270-degree arc track with a gap at the bottom, a filled progress arc and a round thumb,
 * and turns touches on the arc into a progress value from 0 to max. onSizeChanged computes the
 * square arc bounds that both onDraw and onTouchMoved read. Every change of progress goes through
 * updateProgress, which clamps it, notifies the listener and redraws. A touch gesture is bracketed
 * by the listener's start and stop callbacks. setTemp adds an optional smaller yellow marker and a
 * text for room temperature on the same scale.
 */
package com.dorlalia.airConditioner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆弧滑动条：在画布上画一段圆弧和滑块，触摸圆弧改变进度；
 * 另可在弧上标出室温（setTemp）。
 */
public class SeekArc extends View {

	/**
	 * Canvas angles start at the right and grow clockwise because y points down, so 135 is the
	 * lower left and the arc ends at 135 + 270 = 405, that is 45, the lower right.
	 */
	private static final int START_ANGLE = 135;	//圆弧起点（画布角度，顺时针）
	private static final int SWEEP_ANGLE = 270;	//圆弧跨度，底部留缺口

	private int mMax = 100;
	private int mProgress = 0;
	private float mTempProgress = -1;			//室温在弧上的位置（与进度同单位），-1 表示不标
	private String mTempText = "";

	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();
	/**
	 * In pixels; onSizeChanged also shrinks the arc radius by this amount so the thumb drawn on
	 * the arc stays inside the view.
	 */
	private float mThumbRadius;

	private OnSeekArcChangeListener mOnSeekArcChangeListener;

	/**
	 * 进度变化的回调
	 */
	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	public SeekArc(Context context) {
		this(context, null);
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts the dp sizes below to pixels; at density 2 the thumb radius is 20 px and both
		// strokes are 12 px wide.
		float density = context.getResources().getDisplayMetrics().density;
		mThumbRadius = 10 * density;
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(6 * density);
		mArcPaint.setColor(Color.argb(96, 255, 255, 255));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(6 * density);
		mProgressPaint.setColor(Color.WHITE);
		mThumbPaint.setColor(Color.WHITE);
		mTempPaint.setColor(Color.YELLOW);
		mTempPaint.setTextSize(14 * density);
		mTempPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		mOnSeekArcChangeListener = l;
	}

	/**
	 * The current progress is not re-clamped here; angleOf caps the drawn fraction at 1, and a max
	 * of 0 or less draws an empty progress arc.
	 */
	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * Programmatic changes reach the listener with fromUser false.
	 */
	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	/**
	 * 在弧上标出室温
	 *
	 * @param progress 室温对应的位置（与进度同单位）
	 * @param text 显示的室温文字
	 */
	public void setTemp(float progress, String text) {
		mTempProgress = progress;
		mTempText = text;
		invalidate();
	}

	/**
	 * The listener is called on every call, even when the clamped value equals the old one; with
	 * max 100, 130 becomes 100 and -5 becomes 0.
	 */
	private void updateProgress(int progress, boolean fromUser) {
		mProgress = Math.max(0, Math.min(mMax, progress));	//进度限制在 0..max
		progress = mProgress;
		if (mOnSeekArcChangeListener != null) {
			mOnSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
		}
		invalidate();
	}

	/* 进度对应的画布角度 */
	private float angleOf(float progress) {
		// With max 100 and progress 50 the fraction is 0.5, giving 135 + 135 = 270, the top of the
		// arc.
		float p = mMax > 0 ? Math.min(1, progress / mMax) : 0;
		return START_ANGLE + SWEEP_ANGLE * p;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Largest square inside the padding. For a 300x200 view with no padding and a 20 px thumb,
		// size is 200, radius 80 and the centre is (150, 100).
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float radius = size / 2 - mThumbRadius;
		float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
		mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = mArcRect.centerX(), cy = mArcRect.centerY(), r = mArcRect.width() / 2;
		canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
		float angle = angleOf(mProgress);
		// The sweep is the current angle minus the start, so progress 0 draws a zero-length arc.
		canvas.drawArc(mArcRect, START_ANGLE, angle - START_ANGLE, false, mProgressPaint);
		double rad = Math.toRadians(angle);
		// Polar to screen coordinates; with y pointing down, cos and sin of the canvas angle land
		// on the same point that drawArc uses for that angle.
		canvas.drawCircle(cx + (float) (r * Math.cos(rad)), cy + (float) (r * Math.sin(rad)), mThumbRadius, mThumbPaint);
		if (mTempProgress >= 0) {
			//室温标记和文字
			rad = Math.toRadians(angleOf(mTempProgress));
			canvas.drawCircle(cx + (float) (r * Math.cos(rad)), cy + (float) (r * Math.sin(rad)), mThumbRadius / 2, mTempPaint);
			// The text is centred horizontally, with its baseline at the bottom of the circle,
			// inside the gap.
			canvas.drawText(mTempText, cx, cy + r, mTempPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture unconsumed by this view.
		if (!isEnabled()) {
			return false;		//禁用时不响应触摸
		}
		// getAction is compared without masking, so actions carrying pointer index bits match no
		// case and go to the default handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mOnSeekArcChangeListener != null) {
				mOnSeekArcChangeListener.onStartTrackingTouch(this);
			}
			onTouchMoved(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			onTouchMoved(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The final position is applied before the stop callback, so the listener already sees
			// the last progress.
			onTouchMoved(event.getX(), event.getY());
			if (mOnSeekArcChangeListener != null) {
				mOnSeekArcChangeListener.onStopTrackingTouch(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/* 触点换算成进度，落在底部缺口里的触点不改变进度 */
	private void onTouchMoved(float x, float y) {
		// atan2 gives -180 to 180 degrees, measured clockwise on screen from the right.
		double angle = Math.toDegrees(Math.atan2(y - mArcRect.centerY(), x - mArcRect.centerX()));
		// Java's % keeps the dividend's sign, hence the +360 and second modulo. A touch straight
		// up gives -90, -225, then 135, which is progress 50 of 100. A touch straight down gives
		// 90 and then 315, which is in the gap.
		double rel = ((angle - START_ANGLE) % 360 + 360) % 360;
		if (rel > SWEEP_ANGLE) {
			return;
		}
		// Rounds to the nearest step; rel 135 with max 100 is exactly 50.
		int progress = (int) Math.round(rel / SWEEP_ANGLE * mMax);
		// Skips unchanged values, so moving within one step does not call the listener again.
		if (progress != mProgress) {
			updateProgress(progress, true);
		}
	}
}
