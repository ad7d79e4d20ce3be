/*
 * Draws note-page thumbnails into home-screen widgets and clears a widget's settings when it is
 * deleted. In SettingsSingleton, each widget id maps to a "note,page" string that may end in the
 * landscape tag, and each note name maps to a list of widget ids that may carry the same tag.
 * updateAppWidget turns an id into a page, and doUpdateWidget renders that page, rotates it for
 * landscape, attaches a tap intent and pushes RemoteViews. updateAppWidgets applies this to every
 * widget that shows one note.
 */
package com.app.aha.qnotes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.RemoteViews;

import com.app.aha.qnotes.FileManager;
import com.app.aha.qnotes.PNGManager;
import com.app.aha.qnotes.QNotesActivity;
import com.app.aha.qnotes.R;
import com.app.aha.qnotes.SettingsSingleton;

import java.util.List;

import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.utils.ImageUtil;

public class QNotesAppWidgetProvider extends AppWidgetProvider {
    /**
     * The widget id is appended to this action, so each widget's intent differs by action and
     * keeps its own PendingIntent instead of sharing one.
     */
    public static final String WIDGET_FILENAME_ACTION = "com.app.aha.qnotes.appwidgetFileName.";

    @Override
    public void onUpdate(final Context c, final AppWidgetManager mgr,
                         final int[] appWidgetsIds) {
        // The redraw is posted, so it runs on a later turn of the calling thread's message loop,
        // not inside onUpdate.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < appWidgetsIds.length; ++i) {
                    int appWidgetId = appWidgetsIds[i];
                    // These ids carry no tag, so removeLandscapeTag inside updateAppWidget leaves
                    // them unchanged.
                    updateAppWidget(c, mgr, Integer.toString(appWidgetId));
                }
            }
        });
    }

    @Override
    public void onDeleted(Context c, int[] appWidgetIds) {
        super.onDeleted(c, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; ++i) {
            int appWidgetId = appWidgetIds[i];
            String fileNameAndPgNum = SettingsSingleton.getInstance().getNoteNameFromAppWidgetId(c, appWidgetId);
            // A null result means the widget was never configured, so there is nothing to clear.
            if (fileNameAndPgNum != null) {
                // widget tied to a file note
                String fileName = SettingsSingleton.parseFileNamePgNumStr(fileNameAndPgNum);
                String appWidgetIdStr = Integer.toString(appWidgetId);
                // Deletes the id-to-page entry, which is keyed by the bare id.
                SettingsSingleton.getInstance().removePreference(c, appWidgetIdStr);
                // The tagged form goes first: removing the bare id first would leave its tag behind.
                SettingsSingleton.getInstance().removeAppWidgetIdFromNoteName(c, fileName, appWidgetIdStr
                        + QNotesAppWidgetConfigureLandscape.LANDSCAPE_WIDGET_TAG);
                SettingsSingleton.getInstance().removeAppWidgetIdFromNoteName(c, fileName, appWidgetIdStr);
            }
        }
    }

    public static void updateAppWidgets(Context c, String fileName) {
        String fileNameNoTag;
        // Any name that is not external is treated as internal.
        if (ImageUtil.isExternalFile(fileName)) {
            fileNameNoTag = PNGManager.getExternalNoteName(fileName);
        } else {
            fileNameNoTag = PNGManager.getInternalNoteName(fileName);
        }

        // Ids in this list may carry the landscape tag; each is stripped before lookup because the
        // id-to-page entry is keyed by the bare id.
        List<String> widgetIds = SettingsSingleton.getInstance().getAppWidgetIdsFromNoteName(c, fileNameNoTag);

        if (widgetIds.size() > 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);

            for (String widgetId: widgetIds) {
                widgetId = removeLandscapeTag(widgetId);
                updateAppWidget(c, appWidgetManager, widgetId);
            }
        }
    }

    public static void updateAppWidget(Context c, AppWidgetManager appWidgetManager,
                                       String appWidgetId) {
        boolean isLandscapeWidget = false;
        // The landscape flag comes from the stored page string, not from the id, so the tag can be
        // dropped here.
        appWidgetId = removeLandscapeTag(appWidgetId);
        String fileNameAndPgNum = SettingsSingleton.getInstance().getNoteNameFromAppWidgetId(c, appWidgetId);
        if (fileNameAndPgNum != null) {
            // widget tied to a file note
            String fileName = SettingsSingleton.parseFileNamePgNumStr(fileNameAndPgNum);
            // For example, "x,1<landscape>" gives pgIdxStr "1<landscape>", which yields pgIdx 1
            // and landscape true. A page part that is not numeric makes parseInt throw
            // NumberFormatException.
            String pgIdxStr = getAppWidgetPgIdx(c, fileNameAndPgNum);
            int pgIdx;
            if (pgIdxStr.contains(QNotesAppWidgetConfigureLandscape.LANDSCAPE_WIDGET_TAG)) {
                pgIdx = Integer.parseInt(pgIdxStr.substring(0,
                        pgIdxStr.indexOf(QNotesAppWidgetConfigureLandscape.LANDSCAPE_WIDGET_TAG)));
                isLandscapeWidget = true;
            } else {
                pgIdx = Integer.parseInt(pgIdxStr);
            }

            // The note name is turned back into the name FileManager loads from before the page is
            // read.
            String fileNamePlusTag = PNGManager.findFileLocation(c, fileName);
            NotePage page = FileManager.loadNotePage(c, fileNamePlusTag, pgIdx);
            doUpdateWidget(c, page, appWidgetManager, appWidgetId, isLandscapeWidget);
        }
    }

    /**
     * Uses pages already in memory instead of loading from storage. The stored page index must be
     * below notePages.size().
     */
    public static void updateAppWidget(Context c, AppWidgetManager appWidgetManager,
                                       String appWidgetId, List<NotePage> notePages) {
        boolean isLandscapeWidget = false;
        appWidgetId = removeLandscapeTag(appWidgetId);
        String fileNameAndPgNum = SettingsSingleton.getInstance().getNoteNameFromAppWidgetId(c, appWidgetId);
        if (fileNameAndPgNum != null) {
            // widget tied to a file note
            String pgIdxStr = getAppWidgetPgIdx(c, fileNameAndPgNum);
            int pgIdx;
            if (pgIdxStr.contains(QNotesAppWidgetConfigureLandscape.LANDSCAPE_WIDGET_TAG)) {
                pgIdx = Integer.parseInt(pgIdxStr.substring(0,
                        pgIdxStr.indexOf(QNotesAppWidgetConfigureLandscape.LANDSCAPE_WIDGET_TAG)));
                isLandscapeWidget = true;
            } else {
                pgIdx = Integer.parseInt(pgIdxStr);
            }

            NotePage page  = notePages.get(pgIdx);
            doUpdateWidget(c, page, appWidgetManager, appWidgetId, isLandscapeWidget);
        }
    }

    protected static String getAppWidgetPgIdx(Context c, String fileNameAndPgNum) {
        String pgIdx = "0";
        // With no comma, page "0" is used. Otherwise everything after the first comma is returned,
        // including any landscape tag.
        int commaIdx = fileNameAndPgNum.indexOf(",");
        if (commaIdx != -1) {
            pgIdx = fileNameAndPgNum.substring(commaIdx+1);
        }
        return pgIdx;
    }

    protected static void doUpdateWidget(Context c, NotePage page, AppWidgetManager appWidgetManager,
                                         String appWidgetId, boolean isLandscapeWidget) {
        Bitmap bitmap = ThumbnailFactory.createWidgetThumbNailBitmap(c, page);
        if (isLandscapeWidget) {
            // The thumbnail is drawn in portrait, so a landscape widget gets it rotated by 270
            // degrees.
            bitmap = ImageUtil.rotateBitmap(bitmap, 270);
        }
        // Create an Intent to launch QNotesActivity
        Intent intent = new Intent(c, QNotesActivity.class);
        // Gives every widget its own action, as described for WIDGET_FILENAME_ACTION.
        intent.setAction(WIDGET_FILENAME_ACTION + appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the layout for the App Widget and attach an on-click listener
        // to the image
        RemoteViews views = new RemoteViews(c.getPackageName(),
                R.layout.qnotes_appwidget);

        views.setImageViewBitmap(R.id.widgetImage, bitmap);
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);

        // Tell the AppWidgetManager to perform an update on the current app
        // widget
        appWidgetManager.updateAppWidget(Integer.parseInt(appWidgetId), views);
    }

    /**
     * For example, "17<landscape>" becomes "17"; an untagged id is returned unchanged.
     */
    protected static String removeLandscapeTag(String appWidgetId) {
        int tagIdx = appWidgetId.indexOf(QNotesAppWidgetConfigureLandscape.LANDSCAPE_WIDGET_TAG);
        if (tagIdx != -1) {
            appWidgetId = appWidgetId.substring(0, tagIdx);
        }
        return appWidgetId;
    }
}
