/*
 * ImageView that clips its drawing to the largest circle centered in the view, rebuilding that
 * circle whenever the size changes.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)
 *
 */
public class CircularImageView extends ImageView {

	private Path clipPath = new Path();

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		// E.g. a 200x150 view gets center (100, 75) and radius 75, so a non-square view still
		// shows a circle.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 只在圆内绘制图片
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring the saved count removes the clip, so later drawing on this canvas is not
		// limited to the circle.
		canvas.restoreToCount(saveCount);
	}
}
