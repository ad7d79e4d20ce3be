/*
 * A test used as a launcher: it starts QNotesActivity with the launcher intent, creates the
 * drawing surface and prints what the screen shows instead of asserting. It prints any alert
 * dialog that is still showing (its title, message and both button labels), then the page label,
 * then each toolbar button with its enabled state. Finally it destroys the surface and tears the
 * activity down, so it only fails if something throws.
 */
package com.app.aha.qnotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts QNotes the way the launcher does, with Robolectric as the Android host, and prints what
 * the screen shows. Run it with: mvn -B -ntp test -Dtest=QNotesStart
 */
@RunWith(RobolectricTestRunner.class)
public class QNotesStart {
	@Test
	public void start() {
		ActivityController<QNotesActivity> controller = AppHost.launch(AppHost.launcherIntent());
		QNotesActivity activity = controller.get();
		// the window system creates the drawing surface
		AppHost.createSurface(activity);

		System.out.println("== QNotes started ==");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog is null when none was shown and may already be dismissed, so
		// both checks come before anything is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			System.out.println(shadowOf(dialog).getMessage());
			System.out.println("Buttons: [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		System.out.println("Page:" + ((TextView) activity.findViewById(R.id.pageNum)).getText());
		// The ids are printed in this order, and each one must be a Button for the cast to work.
		int[] buttons = { R.id.newPageButton, R.id.prevButton, R.id.nextPageButton, R.id.eraseButton,
				R.id.undoButton, R.id.redoButton, R.id.settingsButton, R.id.colorButton, R.id.saveButton,
				R.id.openButton };
		for (int id : buttons) {
			Button button = (Button) activity.findViewById(id);
			System.out.println("Button " + button.getText() + (button.isEnabled() ? " (enabled)" : " (disabled)"));
		}
		// The surface goes away before pause, stop and destroy, in the same order the other tests
		// use.
		AppHost.destroySurface(activity);
		controller.pause().stop().destroy();
		System.out.println("== QNotes closed ==");
	}
}
