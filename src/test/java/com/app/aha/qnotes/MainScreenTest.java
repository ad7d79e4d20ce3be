/*
 * Tests the main screen through its buttons, menu and dialogs, as a user would. Each test starts
 * the activity with the EULA accepted and a created drawing surface. It then checks the current
 * page's strokes, the page label, and each button's enabled state and background drawable. The
 * surface is destroyed after every test.
 */
package com.app.aha.qnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;
import org.tallatix.drawlib.DrawThread;
import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.components.Stroke;

/** The main screen's jobs J3-J8: draw, eraser, undo / redo, pages, line thickness and colour. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private QNotesActivity activity;

	@Before
	public void start() {
		activity = AppHost.start();
		AppHost.createSurface(activity);
	}

	@After
	public void stop() {
		AppHost.destroySurface(activity);
	}

	private NotePage page() {
		// The page the panel shows, which changes as pages are added, browsed and deleted.
		return activity.drawPanel.getCurrPage();
	}

	private Stroke lastStroke() {
		List<Stroke> strokes = page().getStrokes();
		return strokes.get(strokes.size() - 1);
	}

	private int background(int buttonId) {
		// The resource the button's current background was created from, which tells the enabled
		// and grey icons apart.
		return shadowOf(activity.findViewById(buttonId).getBackground()).getCreatedFromResId();
	}

	@Test
	public void touchesDrawAStrokeThatTheDrawThreadPaints() throws Exception {
		// Save starts disabled while the note is empty.
		assertFalse(AppHost.enabled(activity, R.id.saveButton));
		AppHost.draw(activity, 50, 200, 80, 230, 110, 260);

		assertEquals(1, page().getStrokes().size());
		Stroke stroke = lastStroke();
		assertEquals(3, stroke.getPoints().size());
		// With no settings changed, a stroke is 10 px and black.
		assertEquals(10, stroke.getThickness());
		assertEquals(Color.BLACK, stroke.getColor());
		assertEquals(80f, stroke.getPoints().get(1).getRelX(), 0.01);
		assertTrue(AppHost.enabled(activity, R.id.saveButton));
		assertTrue(AppHost.enabled(activity, R.id.undoButton));
		assertEquals(R.drawable.save, background(R.id.saveButton));

		// the draw thread paints the current page on the surface it locks
		final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
		// This holder hands out the test's bitmap canvas, so whatever the DrawThread paints lands
		// where ShadowLegacyCanvas can inspect it.
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return canvas;
			}
		};
		DrawThread thread = new DrawThread(holder, activity.drawPanel);
		thread.setRunning(true);
		thread.start();
		ShadowLegacyCanvas shadowCanvas = (ShadowLegacyCanvas) shadowOf(canvas);
		// Checks every 10 ms, for at most 200 rounds or about two seconds, until a path has been
		// drawn.
		for (int i = 0; i < 200 && !shadowCanvas.hasDrawnPath(); i++) {
			Thread.sleep(10);
		}
		thread.setRunning(false);
		// Stopping and joining first means no further painting overlaps the checks.
		thread.join();
		assertTrue(shadowCanvas.hasDrawnPath());
		// The first painted path uses the stroke's 10 px width.
		assertEquals(10f, shadowCanvas.getDrawnPathPaint(0).getStrokeWidth(), 0);
	}

	@Test
	public void eraserTogglesAndErasesWithTheBackgroundColour() {
		AppHost.click(activity, R.id.eraseButton);
		assertTrue(activity.isEraseMode());
		assertEquals(R.drawable.eraser_enabled, background(R.id.eraseButton));
		AppHost.draw(activity, 60, 200, 70, 210);
		// Eraser strokes are 50 px and drawn in the activity's background colour.
		assertEquals(50, lastStroke().getThickness());
		assertEquals(activity.backgroundColor, lastStroke().getColor());

		AppHost.click(activity, R.id.eraseButton);
		assertFalse(activity.isEraseMode());
		assertEquals(R.drawable.e_eraser, background(R.id.eraseButton));
		AppHost.draw(activity, 60, 200, 70, 210);
		// Turning the eraser off goes back to the 10 px line.
		assertEquals(10, lastStroke().getThickness());
	}

	@Test
	public void undoAndRedoFollowStrokesAndPages() {
		// The history now holds a stroke and then an added page. Undo takes them back newest
		// first, and redo replays them in the same order.
		AppHost.draw(activity, 50, 200, 80, 230);
		NotePage first = page();
		AppHost.click(activity, R.id.newPageButton);
		assertEquals(" 2 of 2", AppHost.pageLabel(activity));

		AppHost.click(activity, R.id.undoButton); // the added page
		assertEquals(" 1 of 1", AppHost.pageLabel(activity));
		assertTrue(AppHost.enabled(activity, R.id.redoButton));
		assertEquals(R.drawable.redo, background(R.id.redoButton));
		AppHost.click(activity, R.id.undoButton); // the stroke
		assertEquals(0, first.getStrokes().size());
		// With nothing left to undo, undo is disabled and shows the grey icon; once everything is
		// redone, redo goes grey the same way.
		assertFalse(AppHost.enabled(activity, R.id.undoButton));
		assertEquals(R.drawable.undo_gray, background(R.id.undoButton));

		AppHost.click(activity, R.id.redoButton);
		assertEquals(1, first.getStrokes().size());
		AppHost.click(activity, R.id.redoButton);
		assertEquals(" 2 of 2", AppHost.pageLabel(activity));
		assertFalse(AppHost.enabled(activity, R.id.redoButton));
		assertEquals(R.drawable.redo_gray, background(R.id.redoButton));

		// deleted and erased pages come back
		AppHost.selectMenuItem(activity, R.id.deletePageMenuItem);
		assertEquals(" 1 of 1", AppHost.pageLabel(activity));
		AppHost.click(activity, R.id.undoButton);
		assertEquals(" 2 of 2", AppHost.pageLabel(activity));
		AppHost.click(activity, R.id.prevButton);
		// Erasing a page can be undone like a deletion: undo brings the stroke back and redo
		// clears it again.
		AppHost.selectMenuItem(activity, R.id.erasePageMenuItem);
		assertEquals(0, first.getStrokes().size());
		AppHost.click(activity, R.id.undoButton);
		assertEquals(1, first.getStrokes().size());
		AppHost.click(activity, R.id.redoButton);
		assertEquals(0, first.getStrokes().size());

		// a new stroke ends the redo history
		AppHost.click(activity, R.id.undoButton);
		AppHost.draw(activity, 50, 200, 80, 230);
		assertFalse(AppHost.enabled(activity, R.id.redoButton));
	}

	@Test
	public void pagesAreAddedBrowsedDeletedAndErased() {
		AppHost.click(activity, R.id.newPageButton);
		AppHost.click(activity, R.id.newPageButton);
		assertEquals(" 3 of 3", AppHost.pageLabel(activity));
		AppHost.click(activity, R.id.nextPageButton); // at the end: nothing
		assertEquals(" 3 of 3", AppHost.pageLabel(activity));
		AppHost.click(activity, R.id.prevButton);
		AppHost.click(activity, R.id.prevButton);
		AppHost.click(activity, R.id.prevButton); // at the start: nothing
		assertEquals(" 1 of 3", AppHost.pageLabel(activity));
		assertTrue(page() == activity.pageList.get(0));
		AppHost.click(activity, R.id.nextPageButton);
		assertEquals(" 2 of 3", AppHost.pageLabel(activity));

		AppHost.draw(activity, 50, 200, 80, 230);
		// Erase empties page 2 but keeps it. Delete then removes it and shows the page that moved
		// into its place, now 2 of 2.
		AppHost.selectMenuItem(activity, R.id.erasePageMenuItem);
		assertEquals(0, page().getStrokes().size());
		AppHost.selectMenuItem(activity, R.id.deletePageMenuItem);
		assertEquals(" 2 of 2", AppHost.pageLabel(activity));
		assertTrue(page() == activity.pageList.get(1));
	}

	@Test
	public void lineThicknessDialogStoresTheThicknessOnOk() {
		AppHost.click(activity, R.id.settingsButton);
		ChangeLineThicknessDialog dialog = (ChangeLineThicknessDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.thicknessBar);
		TextView label = (TextView) dialog.findViewById(R.id.thicknessVal);
		assertEquals("10 px", label.getText().toString());
		assertNotNull(dialog.findViewById(R.id.previewLine));

		// The label follows the bar as it moves, before OK is pressed.
		bar.setProgress(0); // never 0 px
		assertEquals("1 px", label.getText().toString());
		bar.setProgress(25);
		assertEquals("25 px", label.getText().toString());
		dialog.findViewById(R.id.lineThickOkButton).performClick();
		assertFalse(dialog.isShowing());
		// OK closes the dialog and stores 25, and the next stroke uses that width.
		assertEquals(25, SettingsSingleton.getInstance().getLineThickness(activity));
		AppHost.draw(activity, 50, 200, 80, 230);
		assertEquals(25, lastStroke().getThickness());

		AppHost.click(activity, R.id.settingsButton);
		// The bar, label and dialog references are still those from the first opening. The label
		// reads the stored 25 px, and Cancel leaves 25 in place even though the bar was moved to
		// 40.
		assertEquals("25 px", label.getText().toString());
		bar.setProgress(40);
		dialog.findViewById(R.id.lineThickCancelButton).performClick();
		assertEquals(25, SettingsSingleton.getInstance().getLineThickness(activity));
	}

	@Test
	public void colourPickerStoresThePickedColourOnOk() {
		AppHost.click(activity, R.id.colorButton);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		List<SeekBar> bars = AppHost.seekBars(picker);
		// seekBars reads the sliders breadth-first from the decor view, so index 0 is the hidden
		// alpha slider and index 1 is red.
		assertEquals(View.GONE, bars.get(0).getVisibility()); // no alpha slider
		assertTrue(bars.get(1).getHeight() > 0); // the sliders have room beside the preview
		bars.get(1).setProgress(200); // red
		AppHost.clickDialog(picker, AlertDialog.BUTTON_POSITIVE);
		// Starting from black and setting only red to 200 gives rgb(200, 0, 0).
		int red = Color.rgb(200, 0, 0);
		assertEquals(red, SettingsSingleton.getInstance().getLineColor(activity));
		AppHost.draw(activity, 50, 200, 80, 230);
		assertEquals(red, lastStroke().getColor());

		AppHost.click(activity, R.id.colorButton);
		picker = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.seekBars(picker).get(3).setProgress(255);
		// Cancel drops the moved slider, so the stored colour stays red.
		AppHost.clickDialog(picker, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(red, SettingsSingleton.getInstance().getLineColor(activity));
	}
}
