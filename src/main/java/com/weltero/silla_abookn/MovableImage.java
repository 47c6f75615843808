package com.weltero.silla_abookn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView that the user drags around its parent; a touch that does not move is a click. Its
 * word (android:contentDescription) is drawn on it, so that the word moves with it.
 */
public class MovableImage extends ImageView {
	private float downX, downY, startX, startY;
	private boolean dragging;

	private final Paint word = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MovableImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		word.setColor(Color.BLACK);
		word.setTextAlign(Paint.Align.CENTER);
		word.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null)
			canvas.drawText(getContentDescription().toString(), getWidth() / 2f, (getHeight() - word.ascent() - word.descent()) / 2f, word);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				startX = getX();
				startY = getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				float dy = event.getRawY() - downY;
				if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
					return true;
				dragging = true;
				View parent = (View) getParent();
				// keep the whole image inside the parent
				setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - getWidth())));
				setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - getHeight())));
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragging)
					performClick();
				return true;
		}
		return super.onTouchEvent(event);
	}
}
