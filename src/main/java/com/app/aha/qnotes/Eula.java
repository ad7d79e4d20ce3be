/*
 * Shows a license dialog that back and outside taps can't close, unless SettingsSingleton already
 * reports acceptance. Its text is the whole EULA asset. Accept writes true into the private eula
 * preferences, and Refuse finishes the activity that was passed in.
 */
package com.app.aha.qnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the end-user license agreement until the user accepts it. Accepting stores the answer
 * where SettingsSingleton.isEULAAccepted reads it; refusing closes the activity.
 */
public class Eula {
	public static final String ASSET_EULA = "EULA";
	public static final String PREFERENCES_EULA = "eula";
	public static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	public static void show(final Activity activity) {
		// Returning early lets callers run show on every start; the dialog appears only until
		// acceptance is stored.
		if (SettingsSingleton.getInstance().isEULAAccepted(activity)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		builder.setCancelable(false); // only Accept or Refuse close it
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
				// commit writes synchronously before it returns, so the answer is stored even if
				// the process ends right after the tap.
				preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setMessage(readEula(activity));
		builder.create().show();
	}

	/**
	 * Returns the agreement asset's text, or an empty text if it can't be read.
	 */
	private static CharSequence readEula(Activity activity) {
		// The \A delimiter matches only at the start of input, so next returns the whole asset as
		// one token; an empty asset has no token, hence the hasNext check.
		try (InputStream in = activity.getAssets().open(ASSET_EULA);
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		} catch (IOException e) {
			// With an unreadable asset the dialog still opens with no text, so the user can still
			// accept or refuse.
			return "";
		}
	}
}
