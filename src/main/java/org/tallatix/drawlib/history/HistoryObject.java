package org.tallatix.drawlib.history;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.tallatix.drawlib.components.DrawnPoint;
import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.components.Stroke;

/**
 * Records one undoable action in a single class used for every action type. Which fields are
 * filled depends on the type that HistoryObjectFactory sets: a single stroke for drawing, a stroke
 * list for erasing a page, a whole NotePage for deleting one, and only the location for adding
 * one. Unset references stay null, and _pageLocation defaults to 0.
 */
public class HistoryObject {
	public static final int ACTION_DRAWING = 0;
	public static final int ACTION_DELETE_PAGE = 2;
	public static final int ACTION_ADD_PAGE = 3;
	public static final int ACTION_ERASE_PAGE = 4;
	
	private int _historyType;
	private Stroke _singleStroke;
	private List<Stroke> _strokes;
	private NotePage _notePage;
	
	private int _pageLocation;
	
	private List<DrawnPoint> _drawnPoints;
	
	public int getHistoryType() {
		return _historyType;
	}
	
	public void setHistoryType(int type) {
		_historyType = type;
	}
	
	/**
	 * Returns the internal list itself, so edits through it change this record.
	 */
	public List<DrawnPoint> getDrawnPoints() {
		return _drawnPoints;
	}
	
	/**
	 * Makes a shallow copy: the list is new but holds the same DrawnPoint objects. A null argument
	 * throws NullPointerException.
	 */
	public void setDrawnPoints(List<DrawnPoint> newPoints) {
		_drawnPoints = new ArrayList<DrawnPoint>();
		
		// Copy the points into a new list
		for (Iterator<DrawnPoint> newPointsIter = newPoints.iterator(); newPointsIter.hasNext(); ) {
			_drawnPoints.add(newPointsIter.next());
		}
	}
	
	public List<Stroke> getStrokes() {
		return _strokes;
	}
	
	/**
	 * A shallow copy like setDrawnPoints, so clearing the source list afterwards, as
	 * NotePage.clearPage does, leaves this record's strokes intact.
	 */
	public void setStrokes(List<Stroke> strokes) {
		_strokes = new ArrayList<Stroke>();
		
		// Copy the strokes into a new list
		for (Stroke st : strokes) {
			_strokes.add(st);
		}
	}
	
	public Stroke getStroke() {
		return _singleStroke;
	}
	
	public void setStroke(Stroke stroke) {
		_singleStroke = stroke;
	}
	
	public NotePage getNotePage() {
		return _notePage;
	}
	
	public void setNotePage(NotePage newPage) {
		_notePage = newPage;
	}
	
	public int getPageLocation() {
		return _pageLocation;
	}
	
	public void setPageLocation(int pgLocation) {
		_pageLocation = pgLocation;
	}
}
