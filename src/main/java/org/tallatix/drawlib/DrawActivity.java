/*
 * Turns touch input into strokes on the current page of a DrawCanvasPanel, keeps the note's pages
 * in pageList, and records undo and redo entries in histManager when history mode is on. Each
 * touch gesture builds one Stroke from every sampled pointer position, stores each point relative
 * to the panel size and display rotation, and closes the stroke on release. Changes to page
 * content are made while holding the panel's SurfaceHolder, the same lock the render thread holds
 * while drawing, so a frame never sees a half-changed page. drawPanel must be assigned and given a
 * current page before the first touch, as touch handling dereferences both unchecked.
 */
package org.tallatix.drawlib;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.tallatix.drawlib.components.DrawnPoint;
import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.components.Stroke;
import org.tallatix.drawlib.history.HistoryManager;
import org.tallatix.drawlib.history.HistoryObject;
import org.tallatix.drawlib.history.HistoryObjectFactory;

public class DrawActivity extends Activity {
	public DrawCanvasPanel drawPanel;
	/**
	 * Thickness given to new non-erase strokes; eraser strokes use Stroke.ERASE_THICKNESS instead.
	 */
	public int currentLineThickness = 10;
	public int currentLineColor;
	public int backgroundColor;
	private boolean _isEraseMode;
	private boolean _isHistoryMode;
	/**
	 * True from the first sample of a gesture until release, so only the first sample starts a new
	 * stroke.
	 */
	private boolean _isTouchFlag = false;
  /**
   * Stroke of the gesture in progress; points are appended to it until ACTION_UP or ACTION_CANCEL.
   */
  private Stroke _stroke = null;
  /**
   * Display rotation, read at creation and on each configuration change, used when converting
   * touch positions to stored points.
   */
  public int currRotationType;
  public HistoryManager histManager;
  
  /**
   * A page's index in this list is kept equal to its page location, which history entries use to
   * find it.
   */
  public List<NotePage> pageList;
    
    /**
     * Creates empty page and history containers; no page exists until addNewPage is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        _isEraseMode = false;
        
        pageList = new ArrayList<NotePage>();
        histManager = new HistoryManager();
        currRotationType = this.getWindowManager().getDefaultDisplay().getRotation();    
    }
        
    /**
     * Any action other than up or cancel counts as drawing, so down and move both append points.
     * Always returns true so the gesture keeps being delivered here.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	int action = event.getAction();
    	
    	if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
    	{
    		if (_stroke != null)
    		{ 		 
          _isTouchFlag = false;
          _stroke.setIsDoneDrawing(true);
  
          //Handle if only one point in a stroke
          boolean isSinglePoint = isAllPointsSameInStroke(_stroke);                 
          // Example: a tap whose points all sit at the same natural position is reduced to that
          // one point.
          if (isSinglePoint)
          { 
            DrawnPoint pt = _stroke.getPoints().get(0);
            // The points are cleared and the point re-added under the panel holder lock.
            synchronized (drawPanel.getHolder())
            {
              _stroke.getPoints().clear();
              storeStrokePoint(pt);
            }
          }
          notifyNewStrokeAdded(_stroke);
          // _stroke is cleared only in history mode; otherwise it stays set, but the cleared touch
          // flag makes the next gesture replace it.
          if (_isHistoryMode)
          {
            int pageLoc = this.drawPanel.getCurrPage().getPageLocation();
            HistoryObject histObj = HistoryObjectFactory.createDrawActionHistory(_stroke, pageLoc);
            if (histObj != null)
            {
              storeUndoItem(histObj);
              this.notifySaveableAction();
            }
            _stroke = null;
          }
    		}    		    		
    	}
    	else
    	{
        if (!_isTouchFlag)
        {
          _stroke = new Stroke();         
          _stroke.setIsDoneDrawing(false);                      
          if (!this.isEraseMode())
          {
            _stroke.setThickness(this.currentLineThickness);
            _stroke.setColor(this.currentLineColor);
          }                         
          else
          {
            // Erasing draws over the page in the background colour at the fixed eraser thickness.
            _stroke.setThickness(Stroke.ERASE_THICKNESS);
            _stroke.setColor(this.backgroundColor);                                           
          }
          synchronized (drawPanel.getHolder())
          {
            drawPanel.getCurrPage().addStroke(_stroke);    
          }
          _isTouchFlag = true;
          // A new stroke makes earlier undone actions unreachable, so redo entries are discarded.
          histManager.clearRedoList();          
        }
        // Runs for the starting sample too, so the first touch position becomes the stroke's first
        // point.
        processMotionEventDraw(event);
    	}
    
    	return true;
    }  

    /**
     * The panel's width is passed as the new height and the visible height as the new width, and
     * every page recomputes its stored coordinates with the new rotation.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
      super.onConfigurationChanged(newConfig); 

      currRotationType = this.getWindowManager().getDefaultDisplay().getRotation();
      if (pageList != null)
      {
        int newHeight = drawPanel.getWidth();
        int newWidth = getTrueHeight(newHeight);
        for (NotePage pg : pageList)
        {
          pg.recalcCoords(newWidth, newHeight, this.currRotationType);
        }
      }  
    }

  public void storeCurrHeightWidth(int orientation, int currWidth)
  {

  }

  public boolean isEraseMode()
  {
  	return this._isEraseMode;
  }

  public void setEraseMode(boolean mode)
  {
    this._isEraseMode = mode;
  }

  public boolean isHistoryMode()
  {
    return this._isHistoryMode;
  }

  public void setHistoryMode(boolean mode)
  {
    this._isHistoryMode = mode;
  }

  /**
   * Does nothing if the page has no strokes, so blank pages never produce an erase history entry.
   */
  public void clearScreen()
  {
    if (drawPanel != null && !drawPanel.isCurrentPageBlank())
    {
      synchronized (drawPanel.getHolder())
      {
        // The history entry is created before clearing so it can capture the page as it was.
        if (_isHistoryMode)
        {
          int pageLoc = this.drawPanel.getCurrPage().getPageLocation();
          HistoryObject eraseScreenObj = HistoryObjectFactory.createErasePageActionHistory(this.drawPanel.getCurrPage(), pageLoc);
          storeUndoItem(eraseScreenObj);
        }
        drawPanel.clearCurrentPage();
        this.notifySaveableAction();
      }
    }
  }

  public void addNewPage()
  {
    if (drawPanel != null)
    {
      NotePage newPage = new NotePage(true);
      newPage.setBackgroundColor(this.backgroundColor);
      pageList.add(newPage);
      newPage.setPageLocation(pageList.size()-1);
      if (drawPanel.getCurrPage() != null)
      {
        newPage.setCurrRotationType(drawPanel.getCurrPage().getCurrentRotationType());
      }
      drawPanel.setCurrPage(newPage);
      if (this._isHistoryMode)
      {
        HistoryObject addPageHist = HistoryObjectFactory.createAddPageHistory(pageList.size()-1);
        storeUndoItem(addPageHist);
      }
    }
  }

  /**
   * Returns the index of the page shown afterwards, or -1 when there is no panel. Example with
   * three pages: deleting index 2 shows index 1; deleting index 0 shows the former second page,
   * now at index 0.
   */
  public int deleteCurrentPage(int pageLocation)
  {
    int newPageLocation = -1;
    if (this.drawPanel != null)
    {
      if (pageList.size() > 1)
      {
        synchronized (drawPanel.getHolder())
        {
          if (this._isHistoryMode)
          {
            NotePage toDeletePage = pageList.get(pageLocation);
            HistoryObject deletePageHist = HistoryObjectFactory.createDeletePageHistory(toDeletePage, pageLocation);
            storeUndoItem(deletePageHist);
          }
          newPageLocation = pageLocation;
          if (pageLocation == pageList.size()-1) //Last Page
          {
            newPageLocation--;
          }
          pageList.remove(pageLocation);
          renumberPages();
          drawPanel.setCurrPage(pageList.get(newPageLocation));
        }
      }
      else
      {
        // A note's only page is cleared instead of removed, which records an erase entry rather
        // than a delete entry.
        clearScreen();
        newPageLocation = 0; //We are still on same page.
      }
      // Every page is flagged as changed because removal shifts the locations of the pages after
      // it.
      for (NotePage page : pageList)
      {
        page.setIsPageChanged(true);
      }
    }
    return newPageLocation;
  }

  /**
   * History types other than HistoryObject's four actions are consumed without effect but still
   * notify.
   */
  public void undoLastAction()
  {
    HistoryObject undoObj = histManager.getNextUndo();
    if (undoObj != null)
    {
      switch(undoObj.getHistoryType())
      {
        // A drawing undo removes the recorded stroke only if its page location is still within the
        // list.
        case HistoryObject.ACTION_DRAWING:
          int pgLoc = undoObj.getPageLocation();
          if (pgLoc < pageList.size())
          {
            NotePage page = pageList.get(pgLoc);   
            synchronized (drawPanel.getHolder())
            {
              page.removeStroke(undoObj.getStroke());
            }
          }
          break;
        case HistoryObject.ACTION_DELETE_PAGE:
          undoDelPage(undoObj);
          break;
        case HistoryObject.ACTION_ADD_PAGE:
          undoAddPage(undoObj);
          break;
        case HistoryObject.ACTION_ERASE_PAGE:
          undoErasePage(undoObj);
          break;
      }
      this.notifyUndoAction();
    }
  }
  
  /**
   * The page before the added one becomes current. Example: undoing an add at index 2 removes it
   * and shows page 1. A note's only page stays, as deleteCurrentPage keeps it too.
   */
  public void undoAddPage(HistoryObject undoObj)
  {
    int newCurrPageIdx =  Math.max(undoObj.getPageLocation()-1, 0);
    if (pageList.size() > 1)
    {
      pageList.remove(undoObj.getPageLocation());
    }
    synchronized (drawPanel.getHolder())
    {
      NotePage newCurrPage = pageList.get(newCurrPageIdx);
      drawPanel.setCurrPage(newCurrPage);
    }
  }

  /**
   * Puts the saved page back at its old index, renumbers the pages after it and shows it.
   */
  public void undoDelPage(HistoryObject undoObj)
  {
    NotePage deletedPage = undoObj.getNotePage();
    pageList.add(undoObj.getPageLocation(), deletedPage);
    renumberPages();
    drawPanel.setCurrPage(deletedPage);
  }

  /**
   * Restores the strokes the erase history entry captured onto the page at that location.
   */
  public void undoErasePage(HistoryObject undoObj)
  {
    int pageLoc = undoObj.getPageLocation();
    if (pageLoc < pageList.size())
    {
      NotePage page = pageList.get(pageLoc);
      synchronized (drawPanel.getHolder())
      {
        page.addStrokes(undoObj.getStrokes());
      }
    }
  }

  public void redoAction()
  {
    HistoryObject redoObj = histManager.getNextRedo();
    if (redoObj != null)
    {
      // Java locks are reentrant, so the redo helpers may lock the same holder again inside this
      // block.
      synchronized (drawPanel.getHolder())
      {
        switch(redoObj.getHistoryType())
        {
          case HistoryObject.ACTION_DRAWING:
            if (redoObj.getPageLocation() < pageList.size())
            {
              NotePage page = pageList.get(redoObj.getPageLocation());
              page.addStroke(redoObj.getStroke());
            }
            break;
          case HistoryObject.ACTION_ADD_PAGE:
            redoAddPage(redoObj);
            break;
          case HistoryObject.ACTION_DELETE_PAGE:
            redoDelPage(redoObj);
            break;
          case HistoryObject.ACTION_ERASE_PAGE:
            redoErasePage(redoObj);
            break;
        }
      }
      this.notifyRedoAction();
    }
  }

  /**
   * The recreated page is appended at the end of the list, not inserted at the stored location.
   */
  public void redoAddPage(HistoryObject redoObj)
  {
    NotePage newPage = new NotePage(redoObj.getPageLocation());
    newPage.setBackgroundColor(this.backgroundColor);
    pageList.add(newPage);
    synchronized (drawPanel.getHolder())
    {
      drawPanel.setCurrPage(newPage);
    }
  }

  /**
   * Uses the same next-page rule as deleteCurrentPage; the returned index is ignored by
   * redoAction.
   */
  public int redoDelPage(HistoryObject redoObj)
  {
    int newCurrPageLocation = redoObj.getPageLocation();
    if (redoObj.getPageLocation() == pageList.size()-1) //Last Page
    {
      newCurrPageLocation--;
    }
    pageList.remove(redoObj.getPageLocation());
    renumberPages();
    // If the removed page was the last one, a fresh page is added, which also records an add entry
    // when history mode is on.
    if (pageList.size() == 0)
    {
      addNewPage();
      newCurrPageLocation = 0;
    }
    else
    {
      synchronized (drawPanel.getHolder())
      {
        drawPanel.setCurrPage(pageList.get(newCurrPageLocation));
      }
    }
    return newCurrPageLocation;
  }

  /**
   * Keeps each page's location equal to its list index once pages are removed or put back, as
   * the history finds pages by location.
   */
  private void renumberPages()
  {
    for (int i = 0; i < pageList.size(); i++)
    {
      pageList.get(i).setPageLocation(i);
    }
  }

  public void redoErasePage(HistoryObject redoObj)
  {
    if (redoObj.getPageLocation() < pageList.size())
    {
      NotePage page = pageList.get(redoObj.getPageLocation());
      page.clearPage();
    }
  }

  /**
   * These notification hooks do nothing here; a subclass can override them to react to stored
   * history, undo, redo, saveable changes, new strokes and surface creation.
   */
  public void notifyStoreUndoHistObj()
  {

  }

  public void notifyUndoAction()
  {

  }

  public void notifyRedoAction()
  {

  }

  public void notifySaveableAction()
  {

  }

  public void notifyNewStrokeAdded(Stroke newStroke)
  {

  }

  public void notifySurfaceCreated()
  {

  }

  /**
   * Offset of the content view's top edge within the window, used as the panel's top offset.
   */
  public int getTitleBarTop()
  {
    return getWindow().findViewById(android.R.id.content).getTop();
  }

  /**
   * The width argument is not used; the result is always the visible height.
   */
  public int getTrueHeight(int width)
  {
    return getViewVisibleHeight();    
  }

  /**
   * Panel height plus topHeight, the offset set by the panel from the content view top.
   */
  public int getViewVisibleHeight()
  {
    return (drawPanel.getHeight() + drawPanel.topHeight);
  }

  /**
   * Every stored undo item also triggers notifyStoreUndoHistObj.
   */
  protected void storeUndoItem(HistoryObject histObj)
  {
    histManager.addUndoItem(histObj);
    this.notifyStoreUndoHistObj();
  }

  /**
   * Silently drops the point when there is no panel; otherwise appends to the stroke in progress
   * under the render lock.
   */
  protected void storeStrokePoint(DrawnPoint pt)
  {
  	if (drawPanel !=null)
  	{
	  	synchronized (drawPanel.getHolder())
	  	{     
	  		_stroke.addPoint(pt);  	    
	    }     
    }
  }

  /**
   * The point is stored relative to the panel width and visible height together with the current
   * rotation, so pages can be recalculated after rotation.
   */
  protected DrawnPoint createDrawnPoint(float x, float y)
  {
    DrawnPoint newPt = new DrawnPoint();
    int width = drawPanel.getWidth();
    int height = getTrueHeight(width);
    newPt.setRelXY(x, y, width, height, currRotationType);
    return newPt;
  }

  /**
   * Batched historical samples are added oldest first, then the current sample. For each sample
   * every pointer is added in turn, so with two historical samples and two pointers six points
   * reach the same stroke.
   */
  private void processMotionEventDraw(MotionEvent e)
  {   
    int histSize = e.getHistorySize();
    int ptrCount = e.getPointerCount();
    float x;
    float y;
    DrawnPoint point;
    
    for (int i=0;i<histSize; i++)
    {
      for (int j=0;j<ptrCount; j++)
      {
        x = e.getHistoricalX(j, i);
        y = e.getHistoricalY(j, i);
        point = createDrawnPoint(x, y);
        if (point!=null)
        {
          storeStrokePoint(point);        	
        }
      }   
    }
  
    for (int j=0;j<ptrCount; j++)
    {
      x = e.getX(j);
      y = e.getY(j);
      point = createDrawnPoint(x, y);
      if (point!=null)
      {
        storeStrokePoint(point);        	
      }
    }
  }

  /**
   * Returns true only for strokes of two or more points that share one natural position; a
   * single-point stroke returns false since there is nothing to collapse.
   */
  private boolean isAllPointsSameInStroke(Stroke stroke)
  {
    boolean allSame = false;
    if (stroke.getPoints().size() != 1)
    {
      DrawnPoint testPt = stroke.getPoints().get(0);
      for (DrawnPoint pt : stroke.getPoints())
      {
        // Compares natural coordinates, so points differing only in their derived values still
        // count as the same.
        if (!((testPt.getNatX() == pt.getNatX()) && (testPt.getNatY() == pt.getNatY())))
        {
          return allSame;
        }
      }
      allSame = true;  
    }
    return allSame;
  }
}
