/*
 * Robolectric tests that drive QNotesActivity through AppHost (drawing, button clicks, menu items,
 * confirm dialogs) and then check app storage, a temporary card folder, toast text and the current
 * file name kept in SettingsSingleton. The current name is a note name or card folder path with
 * "internal" or "external" appended, and tests strip that suffix, by hand or with
 * PNGManager.getInternalNoteName, to find the files. An internal note is a set of flat files,
 * note_strokes.qnote and note_N.png, while a card note is a folder holding _strokes.qnote and
 * page_N.png. Some saves and moves only happen once a started service runs, so tests call
 * AppHost.runStartedServices before they look at files.
 */
package com.app.aha.qnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.Menu;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.tallatix.drawlib.components.NotePage;

/** The jobs that keep notes in storage: J9-J14 and J20-J22. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	/**
	 * The rule gives each test a fresh folder, which AppHost.mountExternal uses as the card, and
	 * removes it afterwards, so card contents never carry from one test into the next.
	 */
	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	/**
	 * fileList names the activity's private files; a List makes contains and containsAll checks
	 * possible.
	 */
	private static List<String> files(QNotesActivity activity) {
		return Arrays.asList(activity.fileList());
	}

	/**
	 * Joins the first two lines with "|". In the saves below the second line equals the page
	 * count, so "V2.0|2" is a two-page note. A file with fewer than two lines makes get throw and
	 * fails the test.
	 */
	private static String firstLines(File file) throws Exception {
		List<String> lines = Files.readAllLines(file.toPath());
		return lines.get(0) + "|" + lines.get(1);
	}

	/**
	 * Clicks Open and returns the dialog that appeared; the test fails if the latest dialog is of
	 * any other kind.
	 */
	private static OpenNoteDialog openDialog(QNotesActivity activity) {
		AppHost.click(activity, R.id.openButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OpenNoteDialog);
		return (OpenNoteDialog) dialog;
	}

	@Test
	public void saveWritesTheStrokeFileAndOnePngAPageInAppStorage() throws Exception {
		// The extra page made before drawing means the save must write two PNGs as well as the
		// stroke file.
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		AppHost.click(activity, R.id.newPageButton);
		String name = AppHost.drawAndSave(activity);
		AppHost.destroySurface(activity);

		// The message argument shows the actual name if the pattern fails, e.g. "QNote1_" plus 14
		// digits plus "internal".
		assertTrue(name, name.matches("QNote1_\\d{14}internal"));
		String note = name.substring(0, name.length() - "internal".length());
		assertTrue(files(activity).containsAll(Arrays.asList(note + "_strokes.qnote", note + "_1.png", note + "_2.png")));
		assertEquals("V2.0|2", firstLines(activity.getFileStreamPath(note + "_strokes.qnote")));
		// decodeFile returns null for bytes that are not an image, so a non-null result shows a
		// real PNG was written.
		assertNotNull(BitmapFactory.decodeFile(activity.getFileStreamPath(note + "_1.png").getPath()));
		assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
		// A finished save leaves nothing unsaved, so the Save button turns off.
		assertFalse(AppHost.enabled(activity, R.id.saveButton));
	}

	@Test
	public void saveWritesToTheCardWhenItIsTheDefault() throws Exception {
		File root = AppHost.mountExternal(card.getRoot());
		QNotesActivity activity = AppHost.start();
		SettingsSingleton.getInstance().setIsDefaultStorageExternal(activity, true);
		AppHost.createSurface(activity);
		String name = AppHost.drawAndSave(activity);
		AppHost.destroySurface(activity);

		// The card root should hold exactly one entry, the new note's folder.
		File[] notes = root.listFiles();
		assertEquals(1, notes.length);
		// For a card note the current name is the folder's absolute path followed by "external".
		assertEquals(notes[0].getAbsolutePath() + "external", name);
		assertTrue(notes[0].getName().matches("QNote1_\\d{14}"));
		assertEquals("V2.0|1", firstLines(new File(notes[0], "_strokes.qnote")));
		assertTrue(new File(notes[0], "page_1.png").isFile());
		assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBlankUnnamedNoteSavesNothingAndAFailedSaveCanBeRetried() throws Exception {
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		// Drawing and then undoing leaves a blank page, so the following save must write no file
		// and set no current name.
		AppHost.draw(activity, 50, 200, 80, 230);
		AppHost.click(activity, R.id.undoButton);
		AppHost.click(activity, R.id.saveButton);
		assertEquals(0, activity.fileList().length);
		assertNull(SettingsSingleton.getInstance().getCurrFileName(activity));

		// the card's note folder can't be made: the save fails
		File root = AppHost.mountExternal(card.getRoot());
		// Replacing the note root folder with a plain file of the same name makes it impossible to
		// create a note folder under it, which forces the save to fail.
		root.delete();
		root.createNewFile();
		SettingsSingleton.getInstance().setIsDefaultStorageExternal(activity, true);
		AppHost.draw(activity, 50, 200, 80, 230);
		AppHost.click(activity, R.id.saveButton);
		AppHost.destroySurface(activity);
		assertEquals("The note could not be saved", ShadowToast.getTextOfLatestToast());
		// After the failure Save stays enabled so the user can try again, and the current name is
		// still unset.
		assertTrue(AppHost.enabled(activity, R.id.saveButton));
		assertNull(SettingsSingleton.getInstance().getCurrFileName(activity));
	}

	@Test
	public void openListsNotesLoadsOneAndDeletesOnLongPress() {
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		// With nothing saved, Open only shows a toast and leaves no dialog showing.
		AppHost.click(activity, R.id.openButton);
		assertEquals("No notes saved", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		AppHost.click(activity, R.id.newPageButton);
		String first = AppHost.drawAndSave(activity);
		AppHost.selectMenuItem(activity, R.id.newNoteMenuItem);
		AppHost.draw(activity, 20, 300, 40, 320);
		String second = AppHost.drawAndSave(activity);

		OpenNoteDialog dialog = openDialog(activity);
		GridView grid = (GridView) dialog.findViewById(R.id.openNoteGridView);
		// Both saved notes are listed, with the first note saved at position 0.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(first, grid.getAdapter().getItem(0));
		// Picking position 0 loads the first note. idle runs the work the click posts and
		// runStartedServices runs any service it started, both of which must happen before the
		// loaded pages can be checked.
		grid.performItemClick(null, 0, 0);
		AppHost.idle();
		AppHost.runStartedServices(activity);
		assertFalse(dialog.isShowing());
		assertEquals(first, SettingsSingleton.getInstance().getCurrFileName(activity));
		// The first note had two pages and opens on page 1.
		assertEquals(" 1 of 2", AppHost.pageLabel(activity));
		assertEquals(1, activity.pageList.get(1).getStrokes().size());
		assertEquals(3, activity.pageList.get(1).getStrokes().get(0).getPoints().size());

		dialog = openDialog(activity);
		// A long press on position 1 targets the second note, and the confirm dialog must be
		// accepted before anything is removed.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		AppHost.confirm();
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(SettingsSingleton.getInstance().getCurrFileName(activity).equals(second));
		// No file left in app storage may carry the deleted note's name.
		String secondNote = PNGManager.getInternalNoteName(second);
		for (String file : activity.fileList()) {
			assertFalse(file, file.contains(secondNote));
		}
		AppHost.destroySurface(activity);
	}

	@Test
	public void newNoteSavesTheCurrentOneAndStartsBlank() {
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		AppHost.draw(activity, 50, 200, 80, 230);
		// Starting a new note while the drawing is unsaved saves it through exactly one service
		// and then shows a single blank page with Save off.
		AppHost.selectMenuItem(activity, R.id.newNoteMenuItem);
		assertEquals(" 1 of 1", AppHost.pageLabel(activity));
		assertEquals(0, activity.drawPanel.getCurrPage().getStrokes().size());
		assertFalse(AppHost.enabled(activity, R.id.saveButton));
		assertEquals(1, AppHost.runStartedServices(activity));
		AppHost.destroySurface(activity);
		assertNull(SettingsSingleton.getInstance().getCurrFileName(activity));
		// After the service runs, the old note exists as one stroke file and one PNG, while the
		// new blank note has no name.
		assertEquals(2, activity.fileList().length); // the old note's strokes and page
	}

	@Test
	public void deleteNoteAsksThenRemovesItsFilesAndClearsTheScreen() throws Exception {
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		// Delete is hidden until the current note has been saved.
		assertFalse(AppHost.menu(activity).findItem(R.id.deleteNoteMenuItem).isVisible());
		AppHost.drawAndSave(activity);
		assertTrue(AppHost.menu(activity).findItem(R.id.deleteNoteMenuItem).isVisible());
		AppHost.selectMenuItem(activity, R.id.deleteNoteMenuItem);
		AppHost.confirm();
		// Confirming removes every file of the note, blanks the page and clears the current name.
		assertEquals(0, activity.fileList().length);
		assertEquals(0, activity.drawPanel.getCurrPage().getStrokes().size());
		assertNull(SettingsSingleton.getInstance().getCurrFileName(activity));

		// an old-format note whose file has gone can't be deleted
		SettingsSingleton.getInstance().setCurrFileName(activity, "Note 4.qnote");
		AppHost.selectMenuItem(activity, R.id.deleteNoteMenuItem);
		AppHost.confirm();
		AppHost.destroySurface(activity);
		assertEquals("The note could not be deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moveNoteGoesToTheCardAndBack() {
		File root = AppHost.mountExternal(card.getRoot());
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		String name = AppHost.drawAndSave(activity);
		// The name without its suffix is the prefix of the internal files and the name of the card
		// folder.
		String note = PNGManager.getInternalNoteName(name);

		Menu menu = AppHost.menu(activity);
		// The item's title names the storage the note is not in yet.
		assertEquals("Move note to external", menu.findItem(R.id.moveNoteToOtherStorageMenuItem).getTitle().toString());
		AppHost.selectMenuItem(activity, R.id.moveNoteToOtherStorageMenuItem);
		AppHost.confirm();
		assertEquals("Note moved", ShadowToast.getTextOfLatestToast());
		File folder = new File(root, note);
		assertEquals(folder.getAbsolutePath() + "external", SettingsSingleton.getInstance().getCurrFileName(activity));
		assertTrue(new File(folder, "page_1.png").isFile());
		assertTrue(new File(folder, "_strokes.qnote").isFile());
		// After moving to the card, no internal files are left.
		assertEquals(0, activity.fileList().length);

		menu = AppHost.menu(activity);
		assertEquals("Move note to internal", menu.findItem(R.id.moveNoteToOtherStorageMenuItem).getTitle().toString());
		AppHost.selectMenuItem(activity, R.id.moveNoteToOtherStorageMenuItem);
		AppHost.confirm();
		AppHost.destroySurface(activity);
		// Moving back restores exactly the original name, removes the card folder and recreates
		// the internal files.
		assertEquals(name, SettingsSingleton.getInstance().getCurrFileName(activity));
		assertFalse(folder.exists());
		assertTrue(files(activity).containsAll(Arrays.asList(note + "_1.png", note + "_strokes.qnote")));
	}

	@Test
	public void moveAllNotesMovesEveryNoteAndReportsFailures() throws Exception {
		File root = AppHost.mountExternal(card.getRoot());
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		// Moving everything to the card is offered only once internal notes exist, and moving back
		// only once card notes exist.
		assertFalse(AppHost.menu(activity).findItem(R.id.internalToExternalMenuItem).isVisible());
		AppHost.drawAndSave(activity);
		AppHost.selectMenuItem(activity, R.id.newNoteMenuItem);
		AppHost.drawAndSave(activity);
		Menu menu = AppHost.menu(activity);
		assertTrue(menu.findItem(R.id.internalToExternalMenuItem).isVisible());
		assertFalse(menu.findItem(R.id.externalToInternalMenuItem).isVisible());

		AppHost.selectMenuItem(activity, R.id.internalToExternalMenuItem);
		AppHost.confirm();
		assertEquals("All notes moved", ShadowToast.getTextOfLatestToast());
		// Two notes leave two folders on the card and none in app storage, and the current note
		// now points at the card.
		assertEquals(2, root.listFiles().length);
		assertEquals(0, activity.fileList().length);
		assertTrue(SettingsSingleton.getInstance().getCurrFileName(activity).endsWith("external"));

		// a note on the card whose stroke file can't be read can't come back
		new File(root, "QNote9_20260101000000/_strokes.qnote").mkdirs();
		menu = AppHost.menu(activity);
		assertTrue(menu.findItem(R.id.externalToInternalMenuItem).isVisible());
		AppHost.selectMenuItem(activity, R.id.externalToInternalMenuItem);
		AppHost.confirm();
		AppHost.destroySurface(activity);
		assertEquals("Some notes could not be moved", ShadowToast.getTextOfLatestToast());
		// Only the broken folder stays on the card. The two good notes come back as four internal
		// files, a stroke file and one PNG each, and the current note points inside again.
		assertEquals(1, root.listFiles().length);
		assertEquals(4, activity.fileList().length);
		assertTrue(SettingsSingleton.getInstance().getCurrFileName(activity).endsWith("internal"));
	}

	@Test
	public void leavingTheScreenSavesAChangedNoteWhenAutosaveIsOn() {
		ActivityController<QNotesActivity> controller = AppHost.startController();
		QNotesActivity activity = controller.get();
		AppHost.createSurface(activity);
		AppHost.draw(activity, 50, 200, 80, 230);
		AppHost.destroySurface(activity);
		// Pausing with an unsaved drawing and autosave on starts exactly one save service.
		controller.pause();
		assertEquals(1, AppHost.runStartedServices(activity));
		String name = SettingsSingleton.getInstance().getCurrFileName(activity);
		String note = PNGManager.getInternalNoteName(name);
		assertTrue(files(activity).containsAll(Arrays.asList(note + "_1.png", note + "_strokes.qnote")));
		controller.resume();
		// Nothing changed since that save, so the next pause starts no service.
		controller.pause(); // nothing changed since
		assertEquals(0, AppHost.runStartedServices(activity));

		// With autosave off, pausing after a new drawing must start no service at all, so the next
		// started service is null.
		SettingsSingleton.getInstance().setIsAutoSaveAtExit(activity, false);
		controller.resume();
		AppHost.createSurface(activity);
		AppHost.draw(activity, 50, 200, 80, 230);
		AppHost.destroySurface(activity);
		controller.pause();
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void theLastNoteIsLoadedAtStartWhenTheSettingIsOn() {
		ActivityController<QNotesActivity> controller = AppHost.startController();
		QNotesActivity activity = controller.get();
		AppHost.createSurface(activity);
		AppHost.click(activity, R.id.newPageButton);
		String name = AppHost.drawAndSave(activity);
		AppHost.destroySurface(activity);
		// The full teardown makes the next controller a new start that reads the stored last-note
		// setting.
		controller.pause().stop().destroy();

		controller = AppHost.startController();
		activity = controller.get();
		AppHost.createSurface(activity);
		AppHost.destroySurface(activity);
		assertEquals(name, SettingsSingleton.getInstance().getCurrFileName(activity));
		// The reloaded note opens on its blank page 1, and the stroke drawn on page 2 is read
		// back.
		assertEquals(" 1 of 2", AppHost.pageLabel(activity));
		assertEquals(0, activity.drawPanel.getCurrPage().getStrokes().size());
		assertEquals(1, activity.pageList.get(1).getStrokes().size());
		controller.pause().stop().destroy();

		// With the setting off, a new start loads nothing: there is no current name and the page
		// is blank.
		SettingsSingleton.getInstance().setIsStartupLoadLastNote(activity, false);
		activity = AppHost.start();
		AppHost.createSurface(activity);
		AppHost.destroySurface(activity);
		assertNull(SettingsSingleton.getInstance().getCurrFileName(activity));
		assertEquals(0, activity.drawPanel.getCurrPage().getStrokes().size());
	}

	@Test
	public void anOldFormatNoteOpensAndIsSavedAsAnInternalNote() throws Exception {
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		// Writes an old-format note straight into app storage. Mode 0 is Context.MODE_PRIVATE.
		try (FileOutputStream out = activity.openFileOutput("Note 3.qnote", 0)) {
			out.write("1\nM,-16777216,10.0,10.0,12.0,12.0,100.0,100.0,102.0,102.0\nP\n".getBytes(StandardCharsets.UTF_8));
		}
		OpenNoteDialog dialog = openDialog(activity);
		GridView grid = (GridView) dialog.findViewById(R.id.openNoteGridView);
		// Old-format notes are listed under their file name.
		assertEquals("Note 3.qnote", grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		AppHost.idle();
		NotePage page = activity.drawPanel.getCurrPage();
		// The thickness value of 30 is what the stroke read from the old format must carry.
		assertEquals(2, page.getStrokes().size()); // the jump starts a second stroke
		assertEquals(30, page.getStrokes().get(0).getThickness());

		AppHost.draw(activity, 50, 200, 80, 230);
		// Saving a changed old note turns it into a new-format internal note. The expected name
		// keeps the 3 from "Note 3.qnote", and the old file is gone afterwards.
		AppHost.click(activity, R.id.saveButton);
		AppHost.runStartedServices(activity);
		AppHost.destroySurface(activity);
		assertEquals("QNote3internal", SettingsSingleton.getInstance().getCurrFileName(activity));
		assertFalse(files(activity).contains("Note 3.qnote"));
		assertTrue(files(activity).containsAll(Arrays.asList("QNote3_strokes.qnote", "QNote3_1.png")));
	}
}
