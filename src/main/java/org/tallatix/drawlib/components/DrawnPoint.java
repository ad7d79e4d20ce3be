package org.tallatix.drawlib.components;

import android.view.Surface;

/**
 * Holds one point in two frames. "Rel" is the position in the current rotation's coordinates, as
 * drawn. "Nat" is the same point in the rotation-0 frame, which stays fixed across rotations.
 */
public class DrawnPoint {
	private float _natX;
	private float _natY;
	private float _relX;
	private float _relY;
	
	public DrawnPoint() {}
	
	/**
	 * Nat values are derived from the given rel values, so both frames agree once construction
	 * finishes.
	 */
	public DrawnPoint(float relX, float relY, int screenWidth, int screenHeight, int rotationType) {
		_relX = relX;
		_relY = relY;
		calcNatXY(screenWidth, screenHeight, rotationType);
	}
	
	public float getRelX() {
		return _relX;
	}
	
	public float getRelY() {
		return _relY;
	}
	
	public float getNatX() {
		return _natX;
	}
	
	/**
	 * Sets only the nat frame. Rel keeps its old value until recalcRelCoord runs.
	 */
	public void setNatX(float x) {
		_natX = x;
	}
	
	public float getNatY() {
		return _natY;
	}
	
	public void setNatY(float y) {
		_natY = y;
	}
	
	public void setRelXY(float newX, float newY, int currWidth, int currHeight, int rotationType) {
		_relX = newX;
		_relY = newY;
		
		calcNatXY(currWidth, currHeight, rotationType);
	}
	
	/*
	 * Recalculates the x and y coordinates of a point according to
	 * the new screen orientation.
	 * 
	 * For example, when the user moves from landscape to portrait,
	 * the new x and y coordinate is calculated. The new y coordinate
	 * is based on the old x coordinate since the x and y axes are swapped.
	 */
	public void recalcRelCoord(int newWidth, int newHeight, int rotationType) {
		
		// Calculate rel X
		if (rotationType == Surface.ROTATION_0) {
			// No transform here
			_relX = _natX;
		}
		else if (rotationType == Surface.ROTATION_90) {
			// x and y axes are swapped
			_relX = _natY;
		}
		else if (rotationType == Surface.ROTATION_180) {
			// Change in x
			_relX = newWidth - _natX;
		}
		else if (rotationType == Surface.ROTATION_270) {
			// Inverse of calcNatXY case 3 when widths match: relX = w - (w - relX).
			_relX = newWidth - _natY;
		}
		
		// Calculate rel Y
		if (rotationType == Surface.ROTATION_0) {
			// No transform here
			_relY = _natY;
		}
		else if (rotationType == Surface.ROTATION_90) {
			// x and y changes so y depends on x and height
			_relY = newHeight - _natX;
		}
		else if (rotationType == Surface.ROTATION_180) {
			// Change in y
			_relY = newHeight - _natY;
		}
		else if (rotationType == Surface.ROTATION_270) {
			// x and y axes are swapped
			_relY = _natX;
		}
	}
	
	/**
	 * Rotation types 0 to 3 are handled; any other value leaves nat unchanged. Example, type 1
	 * with height 800: rel (100, 200) becomes nat (600, 100). recalcRelCoord with the same height
	 * returns (100, 200).
	 */
	protected void calcNatXY(int width, int height, int rotationType) {
		// This is just a matrix transformation in disguise :)
		
		if (rotationType == Surface.ROTATION_0) {
			_natX = _relX;
			_natY = _relY;
		}
		else if (rotationType == Surface.ROTATION_90) {
			// x and y changes so y depends on x
			_natX = height - _relY;
			_natY = _relX;
		}
		else if (rotationType == Surface.ROTATION_180) {
			// Change in x and y
			_natX = width - _relX;
			_natY = height - _relY;
		}
		else if (rotationType == Surface.ROTATION_270) {
			// Change in y
			_natX = _relY;
			_natY = width - _relX;
		}		
	}
}
