/*
 * Holds one pen stroke: an ordered list of DrawnPoint objects plus a color and a thickness.
 * NotePage.drawNotePage reads the points to draw the stroke and caches the resulting android Path
 * in strokePath. It rebuilds that path whenever strokePath is null or empty, or while
 * isDoneDrawing is false. NotePage.recalcCoords sets strokePath back to null after it moves the
 * points.
 */
package org.tallatix.drawlib.components;

import android.graphics.Color;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * NotePage.hasVisibleStrokes treats any stroke whose color equals ERASE_COLOR as not visible.
 */
public class Stroke {
	// Defines the stroke erase color
	public static final int ERASE_COLOR = Color.WHITE;

	// Defines the eraser thickness
	public static final int ERASE_THICKNESS = 50;

	// Define stroke thickness constants
	public static final int THICK_THICKNESS = 40;
	public static final int MED_THICKNESS = 30;
	
	public static final int THIN_THICKNESS = 20;
	public static final int VERY_THIN_THICKNESS = 10;

	/**
	 * Order matters: NotePage draws the first point with moveTo and joins the rest with lineTo,
	 * and a list of exactly one point is drawn as a single dot.
	 */
	protected List<DrawnPoint> pointsInStroke;
	public Path strokePath;
	/**
	 * Starts true, so a finished stroke's cached path is reused on every redraw; while false, the
	 * path is rebuilt each draw so newly added points show up.
	 */
	protected boolean isDoneDrawing = true;
	private int _thickness;
	private int _color;
	
	public Stroke() {
		pointsInStroke = new ArrayList<DrawnPoint>();
		_thickness = VERY_THIN_THICKNESS;
		_color = Color.BLACK;
	}
	
	public Stroke(int thickness, int color) {
		_thickness = thickness;
		_color = color;
		pointsInStroke = new ArrayList<DrawnPoint>();
	}
		
	public List<DrawnPoint> getPoints() {
		return pointsInStroke;
	}
	
	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up in this
	 * stroke.
	 */
	public void setPoints(List<DrawnPoint> newList) {
		pointsInStroke = newList;
	}
	
	public void addPoint(DrawnPoint pt) {
		pointsInStroke.add(pt);
	}
	
	public int getThickness() {
		return _thickness;
	}
	
	public void setThickness(int newThickness) {
		_thickness = newThickness;
	}
	
	public int getColor() {
		return _color;
	}
	
	public void setColor(int newColor) {
		_color = newColor;
	}
	
	public boolean isDoneDrawing() {
		return isDoneDrawing;
	}
	
	public void setIsDoneDrawing(boolean flag) {
		isDoneDrawing = flag;
	}
}
