/*
 * Shows a non-cancelable dialog whose message is the full text of the "whatsnew" asset.
 * showUpdateMsg builds the dialog and gets the text from readMsgText. readMsgText closes its
 * reader through closeStream, both after a normal read and after a failed one.
 */
package com.app.aha.qnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class UpdateMessageDisplay {
    public static final String ASSET_MSG = "whatsnew";

    public static void showUpdateMsg(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.whatsNewButtonLabel);
        builder.setCancelable(false); // don't make the dialog go away when the user hits the back button
        builder.setPositiveButton(R.string.okLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );
        // readMsgText never returns null. If the asset cannot be read, the dialog still appears,
        // with an empty message under its title and OK button.
        CharSequence msgTxt = readMsgText(context);
        builder.setMessage(msgTxt);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static CharSequence readMsgText(Activity context) {
        StringBuilder buffer = new StringBuilder();

        BufferedReader in = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(ASSET_MSG)));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line endings, so each line gets a '\n' back. Any text that is
                // read therefore ends with a newline.
                buffer.append(line).append('\n');
            }
        } catch (IOException e) {
            // The finally block still runs closeStream before this return completes.
            return "";
        } finally {
            closeStream(in);
        }

        return buffer;
    }

    /**
     * The stream may be null here, because opening the asset can throw before the reader is
     * assigned.
     */
    private static void closeStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignore
        }
    }
}
