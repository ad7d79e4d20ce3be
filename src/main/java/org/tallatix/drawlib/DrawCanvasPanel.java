/*
 * Surface view that shows the current NotePage and runs a DrawThread that repeatedly locks the
 * surface canvas and calls onDraw. The thread is started when the surface is created and joined
 * when it is destroyed. A DrawActivity registered through registerDrawActivity is told about
 * surface creation and size changes and supplies the offset used as topHeight.
 */
package org.tallatix.drawlib;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.tallatix.drawlib.components.NotePage;

public class DrawCanvasPanel extends SurfaceView implements SurfaceHolder.Callback
{

  protected DrawThread _drawThread;

  protected NotePage _currPage;

  protected DrawActivity _drawAct;

  /**
   * Vertical offset used when drawing the page and added to the panel height by the activity.
   */
  public int topHeight;

  public DrawCanvasPanel(Context c)
  {
    super(c);
    init(c);
  }

  public DrawCanvasPanel(Context c, AttributeSet attrs)
  {
    super(c, attrs);
    init(c);
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    // surface has changed size
    initTopHeight();
    // Only a registered activity is told about size changes, so registration should happen before
    // the surface appears.
    if (_drawAct != null)
    {
      // store the width of the surface for the orientation it is shown in
      _drawAct.storeCurrHeightWidth(height > width ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
          : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, width);
    }
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
    // Starting the draw render thread
    _drawThread = new DrawThread(getHolder(), this);
    _drawThread.setRunning(true);
    _drawThread.start();
    initTopHeight();
    if (_drawAct != null)
    {
      _drawAct.notifySurfaceCreated();
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    boolean retry = true;
    _drawThread.setRunning(false);
    // Keeps joining after interruptions, so the method returns only once the render thread has
    // stopped using the surface.
    while (retry)
    {
      try
      {
        _drawThread.join();
        retry = false;
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  public void registerDrawActivity(DrawActivity activity)
  {
    this._drawAct = activity;
  }

  public NotePage getCurrPage()
  {
    return this._currPage;
  }

  public void setCurrPage(NotePage newPage)
  {
    this._currPage = newPage;
  }

  public void clearCurrentPage()
  {
    if (_currPage != null)
    {
      _currPage.clearPage();
    }
  }

  public boolean isCurrentPageBlank()
  {
    if (_currPage == null || _currPage.getStrokes().size() == 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Called from the render thread while it holds the holder lock; the page is offset by the
   * panel's left edge and topHeight.
   */
  public void onDraw(Canvas c)
  {
    if (_currPage != null)
    {
      _currPage.drawNotePage(c, this.getLeft(), this.topHeight);
    }
  }

  protected void init(Context c)
  {
    // For listening to Surface Events
    getHolder().addCallback(this);
    setFocusable(true);
  }

  /**
   * The visible display frame's top is used only until an activity is registered, whose content
   * view top then replaces it.
   */
  protected void initTopHeight()
  {
    Rect rect = new Rect();
    this.getWindowVisibleDisplayFrame(rect);
    this.topHeight = rect.top;
    if (this._drawAct != null)
    {
      int titleBarTop = _drawAct.getTitleBarTop();
      this.topHeight = titleBarTop;
    }
  }
}
