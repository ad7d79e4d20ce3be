/*
 * Exercises the home-screen widgets with Robolectric's ShadowAppWidgetManager playing the
 * launcher: it creates widgets, hands out their views and providers, and the tests send provider
 * broadcasts by hand. Each widget test saves a two-page note, runs the configure activity to pick
 * a page, then checks the two mappings SettingsSingleton keeps, widget id to "note,page" and note
 * to its widget ids, with landscape entries tagged "<landscape>". It then checks the bitmap's
 * shape, that redraws replace it, that a tap opens QNotesActivity on the mapped page, and that
 * removing the widget drops both mappings. The last test checks the id-list and page-string
 * parsing alone.
 */
package com.app.aha.qnotes.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.aha.qnotes.AppHost;
import com.app.aha.qnotes.PNGManager;
import com.app.aha.qnotes.QNotesActivity;
import com.app.aha.qnotes.R;
import com.app.aha.qnotes.SettingsSingleton;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** J24: the home-screen widgets, portrait and landscape, as a launcher places and uses them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * JUnit builds a new instance per test, so each test gets the manager and shadow of its own
	 * Robolectric application.
	 */
	private final Context c = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(c);
	private final ShadowAppWidgetManager host = shadowOf(manager);

	/**
	 * The intent a launcher sends to the configure screen; without the id extra the screen
	 * finishes at once.
	 */
	private static Intent configureIntent(int widgetId) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	}

	/**
	 * Gives null while the image view has no drawable, as before configuration; otherwise the
	 * drawable is taken to be a BitmapDrawable.
	 */
	private Bitmap widgetBitmap(int widgetId) {
		ImageView image = (ImageView) host.getViewFor(widgetId).findViewById(R.id.widgetImage);
		return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** Saves a two-page note in the app and returns its name without the storage tag. */
	private static String savedNote() {
		// The drawing surface is created before the new page and drawing and destroyed after
		// saving.
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		AppHost.click(activity, R.id.newPageButton);
		String name = AppHost.drawAndSave(activity);
		AppHost.destroySurface(activity);
		// drawAndSave's name carries the storage tag; the widget mappings use the bare name, and
		// the tests append "internal" where the app's current file name is compared.
		return PNGManager.getInternalNoteName(name);
	}

	/**
	 * Runs the configure screen to resumed, idles so the grid fills, then taps a cell. The grid
	 * must hold 2 cells, one per page of the saved note; position 1 picks the second page, so the
	 * mapping ends in ",1" and the app opens on " 2 of 2".
	 */
	private Activity configure(Class<? extends QNotesAppWidgetConfigure> configureClass, int widgetId, int position) {
		ActivityController<? extends QNotesAppWidgetConfigure> controller =
				Robolectric.buildActivity(configureClass, configureIntent(widgetId)).setup();
		AppHost.idle();
		GridView grid = (GridView) controller.get().findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// No view is passed; the item click listener gets position as both position and id.
		grid.performItemClick(null, position, position);
		AppHost.idle();
		return controller.get();
	}

	/** The launcher removes the widget: its mapping goes, tagged or not. */
	private void assertRemovingDropsTheMapping(int widgetId, String note) {
		// Sends the deletion broadcast straight to the provider Robolectric made for this widget,
		// as a launcher would; both lookups must then come back empty.
		host.getAppWidgetProviderFor(widgetId).onReceive(c, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		assertNull(SettingsSingleton.getInstance().getNoteNameFromAppWidgetId(c, widgetId));
		assertTrue(SettingsSingleton.getInstance().getAppWidgetIdsFromNoteName(c, note).isEmpty());
	}

	@Test
	public void theConfigureScreenNeedsNotesAndAWidget() {
		// With no widget id extra the configure screen finishes at once.
		Activity noId = Robolectric.buildActivity(QNotesAppWidgetConfigure.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
		assertTrue(noId.isFinishing());
		// With an id but no saved notes it stays open and only shows a toast.
		Activity noNotes = Robolectric.buildActivity(QNotesAppWidgetConfigure.class, configureIntent(7)).setup().get();
		AppHost.idle();
		assertFalse(noNotes.isFinishing());
		assertEquals("No notes saved: save a note in QNotes first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPortraitWidgetShowsAPageAndOpensTheAppOnIt() {
		String note = savedNote();
		// Placing the widget alone draws nothing: the image stays empty until a page is picked.
		int widgetId = host.createWidget(QNotesAppWidgetProvider.class, R.layout.qnotes_appwidget);
		AppHost.idle();
		assertNull(widgetBitmap(widgetId));

		Activity configure = configure(QNotesAppWidgetConfigure.class, widgetId, 1);
		// What the launcher reads back: RESULT_OK with the same widget id, after which the screen
		// closes.
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(configure.isFinishing());
		// Page indexes are zero-based: cell 1 is stored as ",1" and shown as page 2 of 2.
		assertEquals(note + ",1", SettingsSingleton.getInstance().getNoteNameFromAppWidgetId(c, widgetId));
		assertEquals(Arrays.asList(Integer.toString(widgetId)), SettingsSingleton.getInstance().getAppWidgetIdsFromNoteName(c, note));
		Bitmap shown = widgetBitmap(widgetId);
		// Portrait means the drawn page is taller than wide.
		assertTrue(shown.getHeight() > shown.getWidth());

		// the launcher redraws it
		host.getAppWidgetProviderFor(widgetId).onReceive(c, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		// assertNotSame checks object identity, so the update must have set a new Bitmap, even if
		// its pixels match the old one.
		AppHost.idle();
		assertNotSame(shown, widgetBitmap(widgetId));

		// a tap opens the app on that note and page
		host.getViewFor(widgetId).findViewById(R.id.widgetImage).performClick();
		// The widget tap starts an activity rather than running code, so the test takes the
		// recorded intent and launches it itself.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.app.aha.qnotes.appwidgetFileName." + widgetId, open.getAction());
		// Clearing the current file name first means the note the app opens can only come from
		// this intent.
		SettingsSingleton.getInstance().setCurrFileName(c, null);
		ActivityController<QNotesActivity> app = AppHost.launch(open);
		// The app's current file name is the mapped note with its "internal" tag back.
		assertEquals(note + "internal", SettingsSingleton.getInstance().getCurrFileName(c));
		assertEquals(" 2 of 2", AppHost.pageLabel(app.get()));

		// a trip to the settings keeps the page and the unsaved stroke
		AppHost.click(app.get(), R.id.prevButton);
		// Moving to page 1 and drawing one stroke, then the settings menu and a full stop and
		// restart, must leave page 1 shown and that unsaved stroke in pageList.
		AppHost.draw(app.get(), 50, 200, 80, 230);
		AppHost.selectMenuItem(app.get(), R.id.settingsMenuItem);
		app.pause().stop().restart().start().resume();
		AppHost.idle();
		assertEquals(" 1 of 2", AppHost.pageLabel(app.get()));
		assertEquals(1, app.get().pageList.get(0).getStrokes().size());

		// and when the app is already up
		app.newIntent(open);
		AppHost.idle();
		// Delivering the intent to the running activity jumps back to the mapped page 2.
		assertEquals(" 2 of 2", AppHost.pageLabel(app.get()));

		// saving the note refreshes the widget, deleting it too
		shown = widgetBitmap(widgetId);
		// Both saving and deleting the note must replace the widget bitmap.
		AppHost.createSurface(app.get());
		AppHost.drawAndSave(app.get());
		assertNotSame(shown, widgetBitmap(widgetId));
		shown = widgetBitmap(widgetId);
		AppHost.selectMenuItem(app.get(), R.id.deleteNoteMenuItem);
		AppHost.confirm();
		AppHost.destroySurface(app.get());
		assertNotSame(shown, widgetBitmap(widgetId));

		assertRemovingDropsTheMapping(widgetId, note);
	}

	@Test
	public void aLandscapeWidgetShowsATurnedPage() {
		String note = savedNote();
		// Landscape uses its own provider and configure classes over the same layout.
		int widgetId = host.createWidget(QNotesAppWidgetProviderLandscape.class, R.layout.qnotes_appwidget);
		configure(QNotesAppWidgetConfigureLandscape.class, widgetId, 1);
		// The tag follows the page in the id-to-note mapping and follows the id in the note's
		// list.
		assertEquals(note + ",1<landscape>", SettingsSingleton.getInstance().getNoteNameFromAppWidgetId(c, widgetId));
		assertEquals(Arrays.asList(widgetId + "<landscape>"), SettingsSingleton.getInstance().getAppWidgetIdsFromNoteName(c, note));
		Bitmap shown = widgetBitmap(widgetId);
		// Landscape shows the page turned, wider than tall.
		assertTrue(shown.getWidth() > shown.getHeight());

		// Redrawing by tagged note name reaches the landscape widget too.
		QNotesAppWidgetProvider.updateAppWidgets(c, note + "internal");
		assertNotSame(shown, widgetBitmap(widgetId));
		host.getViewFor(widgetId).findViewById(R.id.widgetImage).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(" 2 of 2", AppHost.pageLabel(AppHost.launch(open).get()));

		assertRemovingDropsTheMapping(widgetId, note);
	}

	@Test
	public void widgetIdListsAndPageNumbersParse() {
		// Each note keeps its ids in insertion order; removal matches whole entries only, at the
		// front, at the end, or where the id is the tail of another, as 2 is of 12; emptying a
		// list and adding again starts it afresh.
		SettingsSingleton settings = SettingsSingleton.getInstance();
		settings.setAppWidgetIdsFromNoteName(c, "n", "5");
		settings.setAppWidgetIdsFromNoteName(c, "n", "12<landscape>");
		settings.setAppWidgetIdsFromNoteName(c, "n", "7");
		assertEquals(Arrays.asList("5", "12<landscape>", "7"), settings.getAppWidgetIdsFromNoteName(c, "n"));
		settings.removeAppWidgetIdFromNoteName(c, "n", "5"); // at the front
		settings.removeAppWidgetIdFromNoteName(c, "n", "7"); // at the end
		assertEquals(Arrays.asList("12<landscape>"), settings.getAppWidgetIdsFromNoteName(c, "n"));
		settings.removeAppWidgetIdFromNoteName(c, "n", "12<landscape>");
		assertTrue(settings.getAppWidgetIdsFromNoteName(c, "n").isEmpty());
		settings.setAppWidgetIdsFromNoteName(c, "n", "9");
		assertEquals(Arrays.asList("9"), settings.getAppWidgetIdsFromNoteName(c, "n"));
		settings.setAppWidgetIdsFromNoteName(c, "m", "12");
		settings.setAppWidgetIdsFromNoteName(c, "m", "3");
		settings.setAppWidgetIdsFromNoteName(c, "m", "2");
		settings.removeAppWidgetIdFromNoteName(c, "m", "2"); // only the whole id, not the end of 12
		assertEquals(Arrays.asList("12", "3"), settings.getAppWidgetIdsFromNoteName(c, "m"));

		// The page string is the text after the comma with its tag kept, "0" when there is no
		// comma; removeLandscapeTag strips the tag or leaves the string; parseFileNamePgNumStr
		// keeps the part before the comma.
		assertEquals("2<landscape>", QNotesAppWidgetProvider.getAppWidgetPgIdx(c, "n,2<landscape>"));
		assertEquals("0", QNotesAppWidgetProvider.getAppWidgetPgIdx(c, "n"));
		assertEquals("42", QNotesAppWidgetProvider.removeLandscapeTag("42<landscape>"));
		assertEquals("42", QNotesAppWidgetProvider.removeLandscapeTag("42"));
		assertEquals("n", SettingsSingleton.parseFileNamePgNumStr("n,2<landscape>"));
	}
}
