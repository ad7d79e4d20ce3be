/*
 * Shows a modal dialog whose message is the bundled "help" asset, read afresh on each call before
 * the dialog is built. A read failure gives an empty message instead of an error, and the reader
 * is closed either way.
 */
package com.app.aha.qnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class HelpDisplay {
	public static final String ASSET_HELP = "help";

	public static void showHelp(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.helpLabel);
		// Back key and outside taps cannot close it, so the OK button is the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		CharSequence helpTxt = readHelpText(activity);
		builder.setMessage(helpTxt);
		builder.create().show();
	}

	private static CharSequence readHelpText(Activity activity) {
		CharSequence helpTxt = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_HELP)));
			StringBuilder text = new StringBuilder();
			String line = null;
			// readLine drops line terminators, so each line is re-joined with '\n'; non-empty help
			// text therefore always ends with a newline.
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
			// Assigned only after the whole asset is read, so an IOException partway leaves the
			// message empty, not partial.
			helpTxt = text;
		} catch (IOException e) {
			//leave helpTxt empty
		} finally {
			closeStream(reader);
		}
		return helpTxt;
	}

	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) { }
		}
	}
}
