package org.tallatix.drawlib.history;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two stacks, each with its top at index 0. getNextUndo moves the top undo item onto the
 * redo stack, and getNextRedo moves it back, so an item shuttles between the stacks and is never
 * copied. Both methods return null when their stack is empty. addUndoItem leaves the redo stack
 * untouched, so callers clear it themselves with clearRedoList.
 */
public class HistoryManager {

	private List<HistoryObject> _undoList;
	private List<HistoryObject> _redoList;
	
	public HistoryManager() {
		_undoList = new ArrayList<HistoryObject>();
		_redoList = new ArrayList<HistoryObject>();
	}
	
	/**
	 * Example: with undo [B, A] and redo [], this returns B and leaves undo [A] and redo [B].
	 */
	public HistoryObject getNextUndo() {
		HistoryObject undoItem = null;
		
		if (_undoList.size() == 0) {
			undoItem = null;
		}
		else {
			// Get the first item and insert into redo list
			undoItem = _undoList.get(0);
			_redoList.add(0, undoItem);
			_undoList.remove(0);
		}
		
		return undoItem;
	}
	
	public void addUndoItem(HistoryObject lastAction) {
		_undoList.add(0, lastAction);
	}
	
	public HistoryObject getNextRedo() {
		HistoryObject lastRedone = null;
		
		if (_redoList.size() == 0) {
			lastRedone = null;
		}
		else {
			// Get the first item and insert into undo list
			lastRedone = _redoList.get(0);
			_undoList.add(0, lastRedone);
			_redoList.remove(0);
		}		
		
		return lastRedone;
	}
	
	public void addRedoItem(HistoryObject newItem) {
		_redoList.add(0, newItem);
	}
	
	public void clearRedoList() {
		_redoList.clear();
	}
	
	public int getUndoListSize() {
		return _undoList.size();
	}
	
	public int getRedoListSize() {
		return _redoList.size();
	}
	
	public void clearAllHistory() {
		_undoList.clear();
		_redoList.clear();
	}
}
