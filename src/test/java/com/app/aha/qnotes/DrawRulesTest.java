/*
 * Checks the drawing library's rules through the app: point mapping between screen rotations,
 * one-point strokes, the history's undo and redo order, and which page deleteCurrentPage lands on.
 * whileRendering holds the panel holder's monitor on a second thread, which shows that touches and
 * undo wait for the same lock before they change the page.
 */
package com.app.aha.qnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tallatix.drawlib.components.DrawnPoint;
import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.history.HistoryManager;
import org.tallatix.drawlib.history.HistoryObject;
import org.tallatix.drawlib.history.HistoryObjectFactory;

/** The drawing library's rules that J3-J6 rest on. */
@RunWith(RobolectricTestRunner.class)
public class DrawRulesTest {

	@Test
	public void pointsMapBetweenRotationsBothWays() {
		// At rotation 1 on a 480 by 800 screen, the natural point is x = 800 − 200 = 600 and y =
		// 100. Recalculating with the same size and rotation gives back 100, 200 for every
		// rotation.
		DrawnPoint turned = new DrawnPoint(100, 200, 480, 800, 1);
		assertEquals(600f, turned.getNatX(), 0);
		assertEquals(100f, turned.getNatY(), 0);
		for (int rotation = 0; rotation < 4; rotation++) {
			DrawnPoint pt = new DrawnPoint(100, 200, 480, 800, rotation);
			pt.recalcRelCoord(480, 800, rotation);
			assertEquals("rotation " + rotation, 100f, pt.getRelX(), 0);
			assertEquals("rotation " + rotation, 200f, pt.getRelY(), 0);
		}
		// drawn upright, shown turned by a quarter: the x and y axes swap
		DrawnPoint upright = new DrawnPoint(100, 200, 480, 800, 0);
		// Shown on an 800 by 480 screen at rotation 1, relX takes the old y, 200, and relY is 480
		// − 100 = 380.
		upright.recalcRelCoord(800, 480, 1);
		assertEquals(200f, upright.getRelX(), 0);
		assertEquals(380f, upright.getRelY(), 0);
	}

	@Test
	public void aTapOrAStrokeThatNeverMovesKeepsOnePoint() {
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		// Three identical points collapse into one, and a lone tap with no move also keeps one
		// point.
		AppHost.draw(activity, 90, 250, 90, 250, 90, 250);
		AppHost.draw(activity, 60, 220);
		AppHost.destroySurface(activity);
		NotePage page = activity.drawPanel.getCurrPage();
		assertEquals(1, page.getStrokes().get(0).getPoints().size());
		assertEquals(1, page.getStrokes().get(1).getPoints().size());
		assertEquals(90f, page.getStrokes().get(0).getPoints().get(0).getRelX(), 0);
	}

	/** Runs the action while another thread holds the panel holder's lock, as the draw thread does when it renders, and returns what look saw then. */
	private static int whileRendering(QNotesActivity activity, Runnable action, Callable<Integer> look) throws Exception {
		// The latch makes the render thread hold the lock before action starts, and the 300 ms
		// sleep keeps it held while action runs. That way look reports the state from before
		// action could get the lock. The int array carries the result out of the lambda.
		CountDownLatch locked = new CountDownLatch(1);
		int[] seen = new int[1];
		Thread render = new Thread(() -> {
			synchronized (activity.drawPanel.getHolder()) {
				locked.countDown();
				try {
					Thread.sleep(300);
					seen[0] = look.call();
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		render.start();
		locked.await();
		action.run();
		render.join();
		return seen[0];
	}

	@Test
	public void aTapAndAnUndoWaitWhileThePageIsRendered() throws Exception {
		QNotesActivity activity = AppHost.start();
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 90, 250, 0));
		List<DrawnPoint> points = activity.drawPanel.getCurrPage().getStrokes().get(0).getPoints();
		// While the render thread holds the lock, the tap's stroke still has only its DOWN point.
		assertEquals(1, whileRendering(activity,
				() -> activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 250, 0)), points::size));
		NotePage page = activity.drawPanel.getCurrPage();
		// Undo also waits: the render thread still counts one stroke, and the page is empty only
		// after the lock is released.
		assertEquals(1, whileRendering(activity, () -> AppHost.click(activity, R.id.undoButton), page.getStrokes()::size));
		assertEquals(0, page.getStrokes().size());
	}

	@Test
	public void historyUndoesNewestFirstAndRedoesInTurn() {
		HistoryManager history = new HistoryManager();
		// An empty history gives null instead of throwing.
		assertNull(history.getNextUndo());
		HistoryObject first = HistoryObjectFactory.createAddPageHistory(1);
		HistoryObject second = HistoryObjectFactory.createAddPageHistory(2);
		history.addUndoItem(first);
		history.addUndoItem(second);
		// Undo is last in, first out, and each undone item moves to the redo list. After two undos
		// that list holds 2, and the next redo returns first, the item undone last, to the undo
		// list.
		assertSame(second, history.getNextUndo());
		assertSame(first, history.getNextUndo());
		assertNull(history.getNextUndo());
		assertEquals(2, history.getRedoListSize());
		assertSame(first, history.getNextRedo());
		assertEquals(1, history.getUndoListSize());
		history.clearRedoList();
		assertNull(history.getNextRedo());
	}

	@Test
	public void deletingAPageLandsOnTheRightPage() {
		QNotesActivity activity = AppHost.start();
		AppHost.click(activity, R.id.newPageButton);
		AppHost.click(activity, R.id.newPageButton);
		NotePage second = activity.pageList.get(1);
		// Pages 0, 1 and 2 with the third current: deleting index 2 returns 1, the page before it.
		// Deleting index 0 then returns 0, and the old index-1 page now sits there.
		assertEquals(1, activity.deleteCurrentPage(2)); // last page: the one before it
		assertEquals(0, activity.deleteCurrentPage(0)); // first page: the next one moves up
		assertSame(second, activity.drawPanel.getCurrPage());
		AppHost.draw(activity, 50, 200, 80, 230);
		assertEquals(0, activity.deleteCurrentPage(0)); // only page: cleared, not removed
		assertEquals(1, activity.pageList.size());
		assertEquals(0, second.getStrokes().size());
	}

	@Test
	public void redoOfADeletedLastPageShowsThePageBefore() {
		QNotesActivity activity = AppHost.start();
		AppHost.click(activity, R.id.newPageButton);
		NotePage first = activity.pageList.get(0);
		// After newPage the second page is current, so the menu deletes the last page.
		AppHost.selectMenuItem(activity, R.id.deletePageMenuItem);
		AppHost.click(activity, R.id.undoButton);
		assertEquals(" 2 of 2", AppHost.pageLabel(activity));
		AppHost.click(activity, R.id.redoButton);
		assertEquals(" 1 of 1", AppHost.pageLabel(activity));
		assertSame(first, activity.drawPanel.getCurrPage());
	}

	@Test
	public void undoFindsAStrokeOnAPageThatMovedUpAfterADeletion() {
		QNotesActivity activity = AppHost.start();
		AppHost.click(activity, R.id.newPageButton);
		AppHost.click(activity, R.id.newPageButton);
		AppHost.click(activity, R.id.prevButton);
		AppHost.click(activity, R.id.prevButton);
		// Deleting the first of three pages moves the old second page to the front, and the stroke
		// is drawn on it there.
		AppHost.selectMenuItem(activity, R.id.deletePageMenuItem);
		AppHost.draw(activity, 50, 200, 80, 230);
		NotePage moved = activity.drawPanel.getCurrPage();
		AppHost.click(activity, R.id.undoButton);
		assertEquals(0, moved.getStrokes().size());
		AppHost.click(activity, R.id.undoButton); // the deleted page comes back in front
		// Undoing the deletion puts the old first page back in front, so moved shifts to location
		// 1. The two redos delete it again and then put the stroke back on moved, whose position
		// changed twice.
		assertEquals(1, moved.getPageLocation());
		AppHost.click(activity, R.id.redoButton);
		AppHost.click(activity, R.id.redoButton);
		assertEquals(1, moved.getStrokes().size());
	}
}
