package org.tallatix.drawlib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.tallatix.drawlib.utils.ImageUtil;

/**
 * A page's strokes plus the size and rotation used to map their points. Width and height stay 0
 * until recalcCoords(width, height, rotation) sets them.
 */
public class NotePage {
	private List<Stroke> _strokes;
	private boolean _isPageChanged;
	private int _pageWidth;
	private int _pageHeight;
	private int _backgroundColor;
	private int _pageLoc;
	private int _currRotationType; // The current rotation type for the page
	
	/**
	 * Shared by every draw on this page. Color and width are reset per stroke, so all use is
	 * guarded by synchronizing on this object.
	 */
	protected Paint ptPaint;
	
	public NotePage() {
		_isPageChanged = false;
		init();
	}
	
	public NotePage(int pageLocation) {
		_pageLoc = pageLocation;
		_isPageChanged = false;
		init();
	}
	
	/**
	 * init() runs first so its defaults cannot overwrite the flag given here.
	 */
	public NotePage(boolean isNewPage) {
		init();
		_isPageChanged = isNewPage;
	}
	
	public void init() {
		_strokes = new ArrayList<Stroke>();
		_backgroundColor = Color.WHITE;
		
		ptPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ptPaint.setStyle(Paint.Style.STROKE);
		ptPaint.setAntiAlias(true);
		ptPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public int getPageLocation() {
		return _pageLoc;
	}
	
	public void setPageLocation(int newPageLoc) {
		_pageLoc = newPageLoc;
	}
	
	public List<Stroke> getStrokes() {
		return _strokes;
	}
	
	public void addStroke(Stroke newStroke) {
		_strokes.add(newStroke);
		setIsPageChanged(true);
	}
	
	/**
	 * Unlike addStroke, this does not touch the page-changed flag.
	 */
	public void addStrokes(List<Stroke> newStrokes) {
		for (Stroke stroke : newStrokes) {
			_strokes.add(stroke);
		}
	}
	
	public void removeStroke(Stroke removeStroke) {
		_strokes.remove(removeStroke);
	}
	
	public void clearPage() {
		_strokes.clear();
		setIsPageChanged(true);
	}
	
	public boolean isPageChanged() {
		return _isPageChanged;
	}
	
	public void setIsPageChanged(boolean flag) {
		_isPageChanged = flag;
	}
	
	public int getPageWidth() {
		return _pageWidth;
	}
	
	public int getPageHeight() {
		return _pageHeight;
	}
	
	public int getBackground() {
		return _backgroundColor;
	}
	
	public void setBackgroundColor(int newColor) {
		_backgroundColor = newColor;
	}
	
	public int getCurrentRotationType() {
		return _currRotationType;
	}
	
	public void setCurrRotationType(int newRotationType) {
		_currRotationType = newRotationType;
	}
	
	public void recalcCoords(int currRotationType) {
		_currRotationType = currRotationType;
		recalcCoords();
	}
	
	public void recalcCoords(int newWidth, int newHeight, int currRotationType) {
		_pageWidth = newWidth;
		_pageHeight = newHeight;
		_currRotationType = currRotationType;
		
		recalcCoords();
	}
	
	/**
	 * Uses the stored width, height and rotation. The cached path is dropped so the next draw
	 * rebuilds it from the new rel coordinates.
	 */
	public void recalcCoords() {
		for (Stroke stroke : _strokes) {
			for (DrawnPoint pt : stroke.getPoints()) {
				pt.recalcRelCoord(_pageWidth, _pageHeight, _currRotationType);
			}
			stroke.strokePath = null;
		}
	}
	
	public boolean hasVisibleStrokes() {
		boolean hasVisible = false;
		
		// Check that we have at least 1 visible stroke
		if (_strokes.size() != 0) {
			for (Stroke testStroke : _strokes) {
				// Any stroke whose color equals ERASE_COLOR counts as not visible, including one
				// drawn in plain white.
				if (testStroke.getColor() != Stroke.ERASE_COLOR) {
					hasVisible = true;
					break;
				}
			}
		}
		
		return hasVisible;
	}
	
	/*
	 * Draws the note page to a bitmap so it can be represented as an image.
	 */
	public Bitmap createNotePageBitmap(Context context, int width, int height, int left, int topHeight, boolean isRotateBack) {
		int degRotate = -1;
		// A page shown at rotation 1 holds its portrait content turned by 270 degrees, and one at
		// rotation 3 by 90, as DrawnPoint.calcNatXY maps them.
		if (_currRotationType == Surface.ROTATION_90) {
			degRotate = 270;
		}
		else if (_currRotationType == Surface.ROTATION_270) {
			degRotate = 90;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// Java locks are reentrant, so drawNotePage can take the same lock again here.
		synchronized(ptPaint) {
			this.drawNotePage(canvas, left, topHeight);
		}

		// Check whether to rotate the bitmap back to portrait mode
		if (isRotateBack && degRotate == 90) {
			bitmap = ImageUtil.rotateBitmap(bitmap, 270);
		}
		else if (isRotateBack && degRotate == 270) {
			bitmap = ImageUtil.rotateBitmap(bitmap, 90);
		}
		
		return bitmap;
	}
	
	/*
	 * Draws the page from this NotePage object to the currently active canvas
	 */
	public void drawNotePage(Canvas canvas, int left, int topHeight) {
		drawNotePage(canvas, left, topHeight, null);
	}
	
	/*
	 * Draws the page along with a static bitmap. This bitmap is used as the static page
	 * (e.g. held in memory) to reduce overhead.
	 */
	public void drawNotePage(Canvas canvas, int left, int topHeight, Bitmap bitmap) {
		// Only one thread can be active at a time modifying the paint variable
		synchronized(ptPaint) {
			// Draw the background
			canvas.drawColor(_backgroundColor);
			
			// Optional cached image drawn as a base page beneath the strokes
			if (bitmap != null) {
				// Drawn at 0,0 without the left/top offsets, after the background and before any
				// stroke, so strokes sit on top.
				canvas.drawBitmap(bitmap, 0, 0, ptPaint);
			}
			
			// Draw each stroke
			for (Stroke stroke : _strokes) {
				// Set the drawing look for the current stroke
				ptPaint.setColor(stroke.getColor());
				ptPaint.setStrokeWidth(stroke.getThickness());
				
				// See how many points exist in this stroke
				int numPoints = stroke.getPoints().size();
				
				// A one-point path would draw nothing, so a lone point is drawn directly. A stroke
				// with zero points draws nothing.
				if (numPoints == 1) {
					// If the stroke contains only 1 point, draw a lone point
					// and don't use the path functions.
					DrawnPoint singlePt = stroke.getPoints().get(0);
					double x = singlePt.getRelX() - left;
					double y = singlePt.getRelY() - topHeight;
					canvas.drawPoint((float)x, (float)y, ptPaint);
				}
				else if (numPoints > 0) {
					// Create a new path for this stroke
					if (stroke.strokePath == null || !stroke.isDoneDrawing() || 
							(stroke.strokePath != null && stroke.strokePath.isEmpty())) {
						// Create a path to draw via Android Canvas methods
						stroke.strokePath = new Path();
						
						// If we are still drawing or the path hasn't been created yet
						for (int i = 0; i < stroke.getPoints().size(); i++) {
							DrawnPoint pt = stroke.getPoints().get(i);
							
							// Determine relative x an y
							float x = pt.getRelX() - left;
							// The path keeps the offsets in effect when it was built. A finished
							// stroke reuses it until strokePath is set to null.
							float y = pt.getRelY() - topHeight;
							
							if (i == 0) { 
								stroke.strokePath.moveTo(x, y);
							}
							else {
								stroke.strokePath.lineTo(x, y);
							}
						}
					}
					
					// Draw the path
					canvas.drawPath(stroke.strokePath, ptPaint);
				}
		    }
		}
	}
}
