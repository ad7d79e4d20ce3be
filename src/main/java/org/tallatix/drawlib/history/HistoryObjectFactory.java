package org.tallatix.drawlib.history;

import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.components.Stroke;

/**
 * Builds a HistoryObject for each kind of page action, setting the action type, the page location
 * and only the fields that this kind of action uses.
 */
public class HistoryObjectFactory {

	/**
	 * Stores the stroke by reference, so any points added to it later also appear in this record.
	 */
	public static HistoryObject createDrawActionHistory(Stroke stroke, int pageLocation) {
		HistoryObject newHistory = new HistoryObject();
		newHistory.setHistoryType(HistoryObject.ACTION_DRAWING);
		newHistory.setStroke(stroke);
		newHistory.setPageLocation(pageLocation);
		
		return newHistory;
	}
	
	/**
	 * Copies the page's stroke list now; it must be called before page.clearPage, or the copy will
	 * be empty.
	 */
	public static HistoryObject createErasePageActionHistory(NotePage page, int pageLocation) {
		HistoryObject newHistory = new HistoryObject();
		newHistory.setHistoryType(HistoryObject.ACTION_ERASE_PAGE);
		newHistory.setStrokes(page.getStrokes());
		newHistory.setPageLocation(pageLocation);
		
		return newHistory;
	}
	
	/**
	 * Keeps the whole page object, strokes included, by reference.
	 */
	public static HistoryObject createDeletePageHistory(NotePage page, int pageLocation) {
		HistoryObject newHistory = new HistoryObject();
		newHistory.setHistoryType(HistoryObject.ACTION_DELETE_PAGE);
		newHistory.setNotePage(page);	
		newHistory.setPageLocation(pageLocation);
		
		return newHistory;
	}
	
	public static HistoryObject createAddPageHistory(int pageLocation) {
		HistoryObject newHistory = new HistoryObject();
		newHistory.setHistoryType(HistoryObject.ACTION_ADD_PAGE);
		newHistory.setPageLocation(pageLocation);
		
		return newHistory;
	}
}
