/*
 * Drives app start through Robolectric to check the two start-up dialogs, the license agreement
 * and the update notes. Each check launches QNotesActivity through AppHost, reads what
 * Robolectric's dialog shadows recorded, and acts on the dialog or on SettingsSingleton. After the
 * first launch the activity is destroyed and ShadowDialog.reset clears the recorded dialogs, so
 * the second launch's empty list proves the dialog is not shown again. The acceptance flag and
 * version code persist in SettingsSingleton across launches within one test.
 */
package com.app.aha.qnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J1 EULA and J2 What's new, at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Reads the title through the Robolectric shadow, which records the title set on the dialog.
	 */
	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void eulaIsShownUntilAccepted() {
		ActivityController<QNotesActivity> first = AppHost.launch(AppHost.launcherIntent());
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("License agreement", title(eula));
		assertTrue(shadowOf(eula).getMessage().toString().contains("end-user license agreement"));
		// Not cancelable, so back cannot dismiss it without a choice.
		assertFalse(shadowOf(eula).isCancelable());
		assertEquals("Refuse", eula.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		Context c = RuntimeEnvironment.getApplication();
		// Before any click nothing is accepted yet, which makes the flip after the positive button
		// meaningful.
		assertFalse(SettingsSingleton.getInstance().isEULAAccepted(c));

		AppHost.clickDialog(eula, AlertDialog.BUTTON_POSITIVE);
		assertTrue(SettingsSingleton.getInstance().isEULAAccepted(c));
		// Accepting keeps the activity running, unlike refusing in the next test.
		assertFalse(first.get().isFinishing());
		first.pause().stop().destroy();

		// Without this reset the license dialog recorded by the first launch would still be listed
		// and the emptiness check would fail.
		ShadowDialog.reset();
		AppHost.launch(AppHost.launcherIntent());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void refusingTheEulaClosesTheApp() {
		ActivityController<QNotesActivity> controller = AppHost.launch(AppHost.launcherIntent());
		AppHost.clickDialog(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(controller.get().isFinishing());
		assertFalse(SettingsSingleton.getInstance().isEULAAccepted(controller.get()));
	}

	@Test
	public void whatsNewIsShownOnceAfterAnUpdate() {
		ActivityController<QNotesActivity> first = AppHost.startController();
		Context c = first.get();
		boolean shown = false;
		// Other dialogs may come from the same start, so every shown dialog is checked instead of
		// only the latest; only an AlertDialog whose title and message both match counts.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown |= dialog instanceof AlertDialog && "What's new".equals(title((AlertDialog) dialog))
					&& shadowOf((AlertDialog) dialog).getMessage().toString().startsWith("What's new in this version");
		}
		assertTrue(shown);
		// The running version is recorded as 13, and the second start below with that same version
		// shows no dialog.
		assertEquals(13, SettingsSingleton.getInstance().getAppCurrVersionCode(c));
		first.pause().stop().destroy();

		ShadowDialog.reset();
		AppHost.startController();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}
}
