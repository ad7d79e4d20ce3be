/*
 * Renders the note pages held in SettingsSingleton into a PNG, off the main thread, as an
 * IntentService. The intent carries only the note names, offsets, screen size, rotation and a
 * save-as-current flag. The pages come from shared SettingsSingleton state, so they must be stored
 * there before the intent is handled. After each page's coordinates are recalculated for the given
 * screen size and rotation, PNGManager.saveAsPNG writes the file. On success, the toast, the
 * widget refresh and the optional current-file update are posted back through threadHandler.
 */
package com.app.aha.qnotes.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Surface;
import android.widget.Toast;

import com.app.aha.qnotes.PNGManager;
import com.app.aha.qnotes.R;
import com.app.aha.qnotes.SettingsSingleton;
import com.app.aha.qnotes.widget.QNotesAppWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.tallatix.drawlib.components.NotePage;

public class FlattenNoteService extends IntentService {
    public static final String NOTE_NAME_EXTRA = "noteName";
    public static final String NOTE_NAME_PLUS_TAG = "fileNamePlusTag";
    public static final String LEFT_EXTRA = "left";
    public static final String TOP_HEIGHT_EXTRA = "topHeight";
    public static final String SCREEN_WIDTH_EXTRA = "screenWidth";
    public static final String SCREEN_HEIGHT_EXTRA = "screenHeight";
    public static final String SAVE_NOTE_NAME_CURRENT = "saveNoteName";
    public static final String CURRENT_ROTATION_TYPE = "currentRotationType";

    /**
     * Bound to the thread that runs the constructor. The worker thread running onHandleIntent
     * posts its follow-up work here, so the toast and widget updates run on that thread and not on
     * the worker.
     */
    Handler threadHandler = null;

    public FlattenNoteService() {
        super("FlattenNoteService");

        threadHandler = new Handler();
    }

    public FlattenNoteService(String name) {
        super(name);

        threadHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String noteName = intent.getStringExtra(NOTE_NAME_EXTRA);
            String noteNamePlusTag = intent.getStringExtra(NOTE_NAME_PLUS_TAG);
            // Any missing numeric extra falls back to 0, and the rotation falls back to
            // ROTATION_0.
            int left = intent.getIntExtra(LEFT_EXTRA, 0);
            int topHeight = intent.getIntExtra(TOP_HEIGHT_EXTRA, 0);
            int screenWidth = intent.getIntExtra(SCREEN_WIDTH_EXTRA, 0);
            int screenHeight = intent.getIntExtra(SCREEN_HEIGHT_EXTRA, 0);
            final boolean saveNoteAsCurrent = intent.getBooleanExtra(SAVE_NOTE_NAME_CURRENT, false);
            int currRotationType = intent.getIntExtra(CURRENT_ROTATION_TYPE, Surface.ROTATION_0);

            List<NotePage> pages = SettingsSingleton.getInstance().getNotePagesToFlatten();
            List<NotePage> pgList = new ArrayList<NotePage>();
            // recalcCoords changes the shared page objects in place. pgList is a new list that
            // holds the same objects, not copies.
            for (NotePage pg : pages) {
                pg.recalcCoords(screenWidth, screenHeight, currRotationType);
                pgList.add(pg);
            }
            final Context c = getApplicationContext();
            final String fullNoteNamePlusTag = PNGManager.saveAsPNG(c, noteName, noteNamePlusTag, pgList, left, topHeight, screenWidth, screenHeight);
            // A null result from saveAsPNG counts as failure: no toast, no widget refresh, and the
            // current file name stays unchanged.
            if (fullNoteNamePlusTag != null) {
                threadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context c = getApplicationContext();
                        Toast.makeText(c,
                                c.getString(R.string.flattenNoteSuccessMsg),
                                Toast.LENGTH_SHORT).show();
                        // Widgets are looked up by the plain noteName; updateAppWidgets strips the
                        // storage prefix from it itself.
                        QNotesAppWidgetProvider.updateAppWidgets(c, noteName);
                        if (saveNoteAsCurrent) {
                            // Only when the flag was set does the tagged name returned by
                            // saveAsPNG become the current file.
                            SettingsSingleton.getInstance().setCurrFileName(c,
                                    fullNoteNamePlusTag);
                        }
                    }
                });
            }
        }
    }
}
