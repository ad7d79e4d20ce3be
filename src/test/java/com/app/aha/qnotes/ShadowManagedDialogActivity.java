/*
 * Robolectric shadow for Activity that replaces ShadowActivity's showDialog pair and forwards to
 * the framework's own Activity.showDialog through a @Direct reflector, so the real managed-dialog
 * path runs. The one-argument form passes null args, so both forms end in the same real method.
 */
package com.app.aha.qnotes;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own showDialog skips the dialog's onCreate before onPrepareDialog, never calls
 * onPrepareDialog(int, Dialog, Bundle) and prepares a dialog only once. Android's own code does all
 * three, so this runs it as Android does.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
	@Implementation
	@Override
	protected void showDialog(int id) {
		showDialog(id, null);
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// @Direct calls the real Activity method on realActivity, skipping this shadow, so the
		// call does not come back into this override.
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	/**
	 * Names the real Activity method that the reflector calls directly.
	 */
	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
