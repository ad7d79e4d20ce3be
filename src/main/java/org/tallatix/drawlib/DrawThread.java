package org.tallatix.drawlib;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class DrawThread extends Thread
{
  private volatile boolean _run = false;

  private boolean initSleep = false;

  private SurfaceHolder _surfHolder;

  private DrawCanvasPanel _drawPanel;

  public DrawThread(SurfaceHolder surfHolder, DrawCanvasPanel drawPanel)
  {
    _surfHolder = surfHolder;
    _drawPanel = drawPanel;
  }
  
  public void setInitSleepFlag(boolean flag)
  {
  	this.initSleep = flag;
  }
  
  public boolean getInitSleepFlag()
  {
  	return initSleep;
  }
  
  public void setRunning(boolean flag)
  {
     _run = flag;
  }

  public boolean isRunning()
  {
  	return _run;
  }
  
  public SurfaceHolder getSurfaceHolder()
  {
    return _surfHolder;
  }

  public void run()
  {
    Canvas c;
    try
    {
    	// An optional 500 ms delay before the first frame, applied only if the flag is set before
    	// start.
    	if (initSleep)
    	{
	    	Thread.sleep(500);
      }
    } catch (Exception e){};
    // Runs until setRunning(false). Each frame redraws the whole current page.
    while (_run)
    {
      c = null;      
      try
      {        
      	c = _surfHolder.lockCanvas(null);
        // The holder is the lock DrawActivity takes while changing strokes and pages.
        synchronized (_surfHolder)
        {
          _drawPanel.onDraw(c);
        }
        // Any exception in a frame is swallowed, and the loop continues with the next frame.
        Thread.sleep(1);  //Small pause between frames
      }
      catch (Exception e)
      {
      }
      finally
      {
        // do this in a finally so that if an exception is thrown
        // during the above, we don't leave the Surface in an
        // inconsistent state
        if (c != null)
        {
          _surfHolder.unlockCanvasAndPost(c);
        }
      }

    }
  }
}
