/*
 * Draws a horizontal white line with round caps across the middle of the view, inset 50 pixels
 * from each side. Its stroke width is the value last passed to setNewThickness, and it redraws
 * when that value changes.
 */
package com.app.aha.qnotes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PreviewLineView extends View {
	/**
	 * Stays 0 until setNewThickness is called.
	 */
	private int _thicknessPreview;
	private Paint _paint;
	public PreviewLineView(Context context) {
		super(context);
		init();
	}
	public PreviewLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();	
	}
	public PreviewLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setAntiAlias(true);
		_paint.setStrokeCap(Paint.Cap.ROUND);
		_paint.setColor(Color.WHITE);
	}
	
	public void onDraw(Canvas canvas) {
		_paint.setStrokeWidth(_thicknessPreview);
		int centerHeight = this.getHeight()/2;
		// For a 400x100 view the line runs from (50,50) to (350,50); the round caps add half the
		// stroke width past each end.
		canvas.drawLine(50, centerHeight, this.getWidth() - 50, centerHeight, _paint);
	}

	public void setNewThickness(int newThickness) {
		_thicknessPreview = newThickness;

		// Schedules onDraw so the preview shows the new width at once.
		invalidate();
	}
}
