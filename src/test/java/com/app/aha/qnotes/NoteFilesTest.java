/*
 * Checks FileManager's and PNGManager's note file rules against the app's private files and a
 * temporary folder mounted as the card. A name carries its storage as a suffix: internal for
 * app-private files, external for a folder path on the card. An internal note is a strokes file
 * plus numbered page images that share the note's prefix. The listing, move, delete and open tests
 * check that one note's prefix never picks up another note's files.
 */
package com.app.aha.qnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.tallatix.drawlib.components.DrawnPoint;
import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.components.Stroke;
import org.tallatix.drawlib.utils.ImageUtil;

/** The note file rules that saving, opening and moving rest on. */
@RunWith(RobolectricTestRunner.class)
public class NoteFilesTest {
	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	private final Context c = RuntimeEnvironment.getApplication();

	private static void write(File file, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void theV20FormatKeepsPagesBackgroundThicknessColourAndPoints() {
		// Two pages: a yellow one with a two-point, 30 px red stroke, and a blank one.
		NotePage first = new NotePage();
		first.setBackgroundColor(Color.YELLOW);
		Stroke stroke = new Stroke(30, Color.RED);
		DrawnPoint a = new DrawnPoint();
		a.setNatX(1.5f);
		a.setNatY(2.0f);
		DrawnPoint b = new DrawnPoint();
		b.setNatX(3.0f);
		b.setNatY(4.25f);
		stroke.setPoints(new ArrayList<DrawnPoint>(Arrays.asList(a, b)));
		first.addStroke(stroke);
		List<NotePage> pages = Arrays.asList(first, new NotePage());

		// doSaveNote returns the name it saved under, tag included, and loadNote takes that same
		// tagged name.
		assertEquals("QNote5_1internal", FileManager.doSaveNote(c, "QNote5_1internal", pages));
		List<NotePage> loaded = FileManager.loadNote(c, "QNote5_1internal");
		assertEquals(2, loaded.size());
		assertEquals(Color.YELLOW, loaded.get(0).getBackground());
		// A page saved with no background set reads back as white.
		assertEquals(Color.WHITE, loaded.get(1).getBackground());
		assertEquals(0, loaded.get(1).getStrokes().size());
		Stroke back = loaded.get(0).getStrokes().get(0);
		assertEquals(30, back.getThickness());
		assertEquals(Color.RED, back.getColor());
		assertEquals(2, back.getPoints().size());
		assertEquals(3.0f, back.getPoints().get(1).getNatX(), 0);
		assertEquals(4.25f, back.getPoints().get(1).getNatY(), 0);
	}

	@Test
	public void theOriginalFormatReadsThicknessCodesAndSplitsStrokesOnJumps() {
		String[] codes = { "L", "M", "T", "V", "E" };
		int[] thickness = { 20, 30, 40, 10, 50 };
		for (int i = 0; i < codes.length; i++) {
			List<Stroke> strokes = new ArrayList<Stroke>();
			// The first field is the thickness code, then the colour, then x,y pairs. For
			// (100,100), (150,110), (160,120), the x jump of 50 from 100 to 150 starts a new
			// stroke and the step of 10 does not. That gives strokes of 1 and 2 points, and the
			// second keeps the line's colour.
			FileManager.parseNoteStrOrig(codes[i] + ",-16777216,100,100,150,110,160,120", strokes);
			assertEquals(codes[i], thickness[i], strokes.get(0).getThickness());
			assertEquals(2, strokes.size()); // x jumps by 50
			assertEquals(1, strokes.get(0).getPoints().size());
			assertEquals(2, strokes.get(1).getPoints().size());
			assertEquals(Color.BLACK, strokes.get(1).getColor());
		}
		// a V2.0 line may still carry a code instead of a number
		assertEquals(30, FileManager.parseNoteStrV20("M,-16777216,1.0,2.0").getThickness());
		assertEquals(7, FileManager.parseNoteStrV20("7,-16777216,1.0,2.0").getThickness());
	}

	@Test
	public void pageFilesAreNumberedAfterTheLastUnderscoreAndListedInPageOrder() throws Exception {
		// The index is the number between the last underscore and .png; no underscore, or a
		// non-number there, gives -1.
		assertEquals(12, PNGManager.getPNGNoteIdx("QNote1_20260101000000_12.png"));
		// Names from getExtFileName read back to the index they were built from.
		assertEquals(3, PNGManager.getPNGNoteIdx(PNGManager.getExtFileName(c, 3)));
		assertEquals(-1, PNGManager.getPNGNoteIdx("nopage.png"));
		assertEquals(-1, PNGManager.getPNGNoteIdx("page_x.png"));

		for (String name : new String[] { "QNote2_10.png", "QNote2_2.png", "QNote2_strokes.qnote", "QNote2_1.png", "QNote3_1.png" }) {
			write(c.getFileStreamPath(name), "x");
		}
		// The strokes file comes first, then pages by number, so 10 follows 2. QNote3's file is
		// left out, and each page name gets the internal tag.
		assertEquals(Arrays.asList("QNote2_strokes.qnote", "QNote2_1.pnginternal", "QNote2_2.pnginternal", "QNote2_10.pnginternal"),
				PNGManager.getInternalNoteFileNames(c, "QNote2"));

		File dir = card.newFolder("QNote4");
		for (String name : new String[] { "page_3.png", "page_1.png", "_strokes.qnote", "page_2.png" }) {
			write(new File(dir, name), "x");
		}
		String path = dir.getPath();
		// Card notes are listed as full paths inside the note's folder, strokes first and pages by
		// number, with each page tagged external.
		assertEquals(Arrays.asList(path + "/_strokes.qnote", path + "/page_1.pngexternal", path + "/page_2.pngexternal",
				path + "/page_3.pngexternal"), PNGManager.getExternalNoteFileNames(path));
	}

	private static List<String> sorted(String[] names) {
		List<String> list = new ArrayList<String>(Arrays.asList(names));
		Collections.sort(list);
		return list;
	}

	/** Legacy notes "Note 1" and "Note 10" become QNote1 and QNote10: each keeps to its own files. */
	@Test
	public void aNoteWhoseNameStartsAnothersKeepsToItsOwnFiles() throws Exception {
		String[] others = { "QNote10_1.png", "QNote10_2.png", "QNote10_3.png", "QNote10_strokes.qnote" };
		// QNote1 is a prefix of QNote10, so these files check that QNote1's listing, move and
		// delete leave QNote10's four files alone.
		for (String name : new String[] { "QNote1_strokes.qnote", "QNote1_1.png", "QNote1_2.png", others[0], others[1], others[2], others[3] }) {
			try (FileOutputStream out = c.openFileOutput(name, 0)) {
				if (name.endsWith(".png")) {
					Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				} else {
					out.write("V2.0\n1\n".getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		assertEquals(Arrays.asList("QNote1_strokes.qnote", "QNote1_1.pnginternal", "QNote1_2.pnginternal"),
				PNGManager.getInternalNoteFileNames(c, "QNote1"));
		// Writes QNote1's two 20 by 30 pages, so the move has images to carry.
		assertTrue(PNGManager.saveAsPNGInternal(c, "QNote1internal", Arrays.asList(new NotePage(), new NotePage()), 20, 30, 0, 0));
		File root = AppHost.mountExternal(card.getRoot());
		assertEquals(new File(root, "QNote1").getPath() + "external", PNGManager.moveNoteToExternal("QNote1internal", c));
		// The card folder holds the strokes file and the two pages.
		assertEquals(3, new File(root, "QNote1").list().length);
		// Moving out removes all of QNote1's internal files and keeps all four of QNote10's.
		assertEquals(Arrays.asList(others), sorted(c.fileList()));
		assertEquals("QNote1internal", PNGManager.moveNoteToInternal(new File(root, "QNote1").getPath() + "external", c));
		assertTrue(FileManager.deleteInternalNote(c, "QNote1internal"));
		assertEquals(Arrays.asList(others), sorted(c.fileList()));
	}

	@Test
	public void noteNamesCarryTheirStorageAsATag() {
		// Stripping a tag gives the real path or file name, and a name without a tag passes
		// through unchanged.
		assertTrue(ImageUtil.isExternalFile("/sdcard/a.pngexternal"));
		assertFalse(ImageUtil.isInternalFile("/sdcard/a.pngexternal"));
		assertEquals("/sdcard/a.png", ImageUtil.getExternalFileNamePath("/sdcard/a.pngexternal"));
		assertEquals("a.png", ImageUtil.getInternalFileName("a.pnginternal"));
		assertEquals("Note 3.qnote", ImageUtil.getInternalFileName("Note 3.qnote"));
		assertEquals("QNote1", PNGManager.getInternalNoteName("/x/QNote1internal"));
		assertEquals("QNote1", PNGManager.getExternalNoteName("/root/scribblepad/QNote1external"));
		assertEquals("/root/scribblepad/QNote1", PNGManager.getExternalNoteNamePath("/root/scribblepad/QNote1external"));

		// a note is on the card only when the card is mounted and holds its folder
		assertEquals("QNote1internal", PNGManager.findFileLocation(c, "QNote1"));
		File root = AppHost.mountExternal(card.getRoot());
		assertEquals("QNote1internal", PNGManager.findFileLocation(c, "QNote1"));
		new File(root, "QNote1").mkdirs();
		assertEquals(new File(root, "QNote1").getPath() + "external", PNGManager.findFileLocation(c, "QNote1"));
	}

	@Test
	public void aCorruptNoteFailsToOpenWithAToast() throws Exception {
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		// A non-number where the count goes makes loadNote return null.
		write(activity.getFileStreamPath("QNote7_strokes.qnote"), "V2.0\nnot a count\n");
		assertNull(FileManager.loadNote(activity, "QNote7internal"));
		// A current name is set first, so the test can see the failed open clear it.
		SettingsSingleton.getInstance().setCurrFileName(activity, "QNote6internal");

		AppHost.click(activity, R.id.openButton);
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.openNoteGridView);
		// Choosing the grid's first entry tries to open a note, and idle runs the posted work. The
		// failure shows the toast and leaves no current note name.
		grid.performItemClick(null, 0, 0);
		AppHost.idle();
		AppHost.destroySurface(activity);
		assertEquals("The note could not be opened", ShadowToast.getTextOfLatestToast());
		assertNull(SettingsSingleton.getInstance().getCurrFileName(activity));
	}
}
