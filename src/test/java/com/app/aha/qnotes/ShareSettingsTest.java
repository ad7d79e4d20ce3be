/*
 * Tests sharing, settings, help and the visit-us item. The share intent is read back from the
 * ActivityChooserModel that ShareActionProvider uses. Page URIs are checked by reading their bytes
 * through the ContentResolver and comparing them with the PNG on disk: internal notes go through
 * the app's file provider and card notes through the media store. The settings screen is built
 * from the exact intent the menu started, so what it stores can be checked both there and on the
 * main screen.
 */
package com.app.aha.qnotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActivityChooserModel;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.ShareActionProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15-J19: share one page, share pages, settings, help and visit us. */
@RunWith(RobolectricTestRunner.class)
public class ShareSettingsTest {
	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	/**
	 * ShareActionProvider keeps its intent in the chooser model for the default history file, so
	 * getting the model by that name returns the intent the activity last set.
	 */
	private static Intent sharedIntent(QNotesActivity activity) {
		return ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
	}

	/**
	 * Reads the whole stream behind the URI; try-with-resources closes it even when the read
	 * fails.
	 */
	private static byte[] read(QNotesActivity activity, Uri uri) throws Exception {
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	/**
	 * Makes pages - 1 extra pages, then draws and saves. A value of 0 or 1 gives a one-page note.
	 * The returned activity has the saved note as its current one.
	 */
	private static QNotesActivity savedNote(int pages) {
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		for (int i = 1; i < pages; i++) {
			AppHost.click(activity, R.id.newPageButton);
		}
		AppHost.drawAndSave(activity);
		AppHost.destroySurface(activity);
		return activity;
	}

	@Test
	public void aSavedOnePageNoteIsSharedAsItsPng() throws Exception {
		QNotesActivity activity = AppHost.start();
		AppHost.createSurface(activity);
		AppHost.draw(activity, 50, 200, 80, 230);
		Menu menu = AppHost.menu(activity);
		// Neither share item is offered until the note has been saved.
		assertFalse(menu.findItem(R.id.menuItemShareOnePage).isVisible());
		assertFalse(menu.findItem(R.id.menuItemShareMultPage).isVisible());
		AppHost.click(activity, R.id.saveButton);
		AppHost.runStartedServices(activity);
		AppHost.destroySurface(activity);

		menu = AppHost.menu(activity);
		assertTrue(menu.findItem(R.id.menuItemShareOnePage).isVisible());
		// A one-page note offers only the single-page share.
		assertFalse(menu.findItem(R.id.menuItemShareMultPage).isVisible());
		Intent share = sharedIntent(activity);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI is the file provider's "notes" path plus the internal PNG name of page 1.
		assertEquals("content://com.app.aha.qnotes.fileprovider/notes/"
				+ PNGManager.getInternalNoteName(SettingsSingleton.getInstance().getCurrFileName(activity)) + "_1.png", uri.toString());
		// The last path segment is the file's name in app storage, which lets the bytes be
		// compared.
		String page = uri.getLastPathSegment();
		assertArrayEquals(Files.readAllBytes(activity.getFileStreamPath(page).toPath()), read(activity, uri));
	}

	@Test
	public void aSavedOnePageNoteOnTheCardIsSharedThroughTheMediaStore() throws Exception {
		File root = AppHost.mountExternal(card.getRoot());
		QNotesActivity activity = AppHost.start();
		SettingsSingleton.getInstance().setIsDefaultStorageExternal(activity, true);
		AppHost.createSurface(activity);
		AppHost.drawAndSave(activity);
		AppHost.destroySurface(activity);

		assertTrue(AppHost.menu(activity).findItem(R.id.menuItemShareOnePage).isVisible());
		Uri uri = sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM);
		// A card note is shared as a media store image URI instead of a file provider URI.
		assertTrue(uri.toString(), uri.toString().startsWith("content://media/external/images/media/"));
		File png = new File(root.listFiles()[0], "page_1.png");
		assertArrayEquals(Files.readAllBytes(png.toPath()), read(activity, uri));
	}

	@Test
	public void pagesArePickedAndSharedTogether() {
		QNotesActivity activity = savedNote(2);
		Menu menu = AppHost.menu(activity);
		assertFalse(menu.findItem(R.id.menuItemShareOnePage).isVisible());
		assertTrue(menu.findItem(R.id.menuItemShareMultPage).isVisible());
		AppHost.selectMenuItem(activity, R.id.menuItemShareMultPage);
		ShareMultPageNoteDialog dialog = (ShareMultPageNoteDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.shareMultNoteGridView);
		assertEquals(2, grid.getAdapter().getCount());
		Button share = (Button) dialog.findViewById(R.id.shareButton);
		Button selectAll = (Button) dialog.findViewById(R.id.selectAllButton);

		// With no page ticked, Share only shows a toast.
		share.performClick();
		assertEquals("No pages selected", ShadowToast.getTextOfLatestToast());

		// getView builds a fresh row whose child 0 is the thumbnail and child 1 the checkbox. The
		// ticks are kept by the adapter, so a rebuilt row shows the same state.
		ViewGroup second = (ViewGroup) grid.getAdapter().getView(1, null, grid);
		CheckBox box = (CheckBox) second.getChildAt(1);
		box.performClick();
		assertTrue(box.isChecked());
		// One ticked page is shared as a single ACTION_SEND inside a chooser, carrying page 2's
		// URI.
		share.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share pages with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent one = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, one.getAction());
		assertTrue(one.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("_2.png"));

		second.getChildAt(0).performClick(); // the thumbnail toggles too
		assertFalse(((CheckBox) ((ViewGroup) grid.getAdapter().getView(1, null, grid)).getChildAt(1)).isChecked());
		// Select all ticks both pages and switches its label. Two pages are sent as
		// ACTION_SEND_MULTIPLE with read permission granted, in page order.
		selectAll.performClick();
		assertEquals("Unselect all", selectAll.getText().toString());
		share.performClick();
		Intent all = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, all.getAction());
		ArrayList<Uri> uris = all.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertTrue((all.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(uris.get(0).toString().endsWith("_1.png"));
		// A second click clears every tick and restores the label.
		selectAll.performClick();
		assertEquals("Select all", selectAll.getText().toString());
		assertFalse(((CheckBox) ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(1)).isChecked());
	}

	@Test
	public void settingsAreStoredAtOnceAndUsedByTheMainScreen() {
		QNotesActivity activity = AppHost.start();
		AppHost.selectMenuItem(activity, R.id.settingsMenuItem);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		RadioButton internal = (RadioButton) settings.findViewById(R.id.internalStorageRadio);
		RadioButton external = (RadioButton) settings.findViewById(R.id.externalStorageRadio);
		assertTrue(internal.isChecked());
		// With no card mounted, the external choice is hidden and both radios are disabled, which
		// keeps storage on internal.
		assertEquals(View.INVISIBLE, external.getVisibility()); // nothing mounted: locked to internal
		assertFalse(internal.isEnabled() || external.isEnabled());

		// A settings screen built after mounting offers the card, and a click stores the choice at
		// once with no separate save step.
		AppHost.mountExternal(card.getRoot());
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		external = (RadioButton) settings.findViewById(R.id.externalStorageRadio);
		external.performClick();
		assertTrue(SettingsSingleton.getInstance().getIsDefaultStorageExternal(settings));

		Button reset = (Button) settings.findViewById(R.id.resetBkColorButton);
		// Reset stays off while the background is the default white.
		assertFalse(reset.isEnabled());
		settings.findViewById(R.id.changeBkColorButton).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.seekBars(picker).get(3).setProgress(128); // blue
		AppHost.clickDialog(picker, AlertDialog.BUTTON_POSITIVE);
		int picked = Color.rgb(255, 255, 128); // the picker starts at the white background
		assertEquals(picked, SettingsSingleton.getInstance().getBackgroundColor(settings));
		assertTrue(reset.isEnabled());

		CheckBox lastNote = (CheckBox) settings.findViewById(R.id.lastNoteAtStartupCheckBox);
		CheckBox autoSave = (CheckBox) settings.findViewById(R.id.autoSaveAtExitCheckBox);
		// Both options start checked, and each click clears its setting immediately.
		assertTrue(lastNote.isChecked() && autoSave.isChecked());
		lastNote.performClick();
		autoSave.performClick();
		assertFalse(SettingsSingleton.getInstance().getIsStartupLoadLastNote(settings));
		assertFalse(SettingsSingleton.getInstance().getIsAutoSaveAtExit(settings));

		settings.findViewById(R.id.whatsNewButton).performClick();
		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What's new", shadowOf(whatsNew).getTitle().toString());
		assertTrue(shadowOf(whatsNew).getMessage().toString().startsWith("What's new in this version"));

		// the main screen: a new note takes the background and is saved on the card
		AppHost.createSurface(activity);
		AppHost.selectMenuItem(activity, R.id.newNoteMenuItem);
		assertEquals(picked, activity.pageList.get(0).getBackground());
		assertTrue(AppHost.drawAndSave(activity).endsWith("external"));
		AppHost.destroySurface(activity);

		// Reset brings back white and turns itself off again.
		reset.performClick();
		assertEquals(Color.WHITE, SettingsSingleton.getInstance().getBackgroundColor(settings));
		assertFalse(reset.isEnabled());
	}

	@Test
	public void helpShowsTheHelpText() {
		QNotesActivity activity = AppHost.start();
		AppHost.selectMenuItem(activity, R.id.helpMenuItem);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", shadowOf(help).getTitle().toString());
		assertTrue(shadowOf(help).getMessage().toString().startsWith("QNotes lets you write notes by hand."));
		// The positive button closes the help dialog.
		AppHost.clickDialog(help, AlertDialog.BUTTON_POSITIVE);
		assertFalse(help.isShowing());
	}

	@Test
	public void visitUsOpensTheWebAddress() {
		QNotesActivity activity = AppHost.start();
		AppHost.selectMenuItem(activity, R.id.visitUsMenuItem);
		// The item opens the site by starting an ACTION_VIEW intent whose data is the site's
		// address.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://www.vendor-site.example"), intent.getData());
	}
}
