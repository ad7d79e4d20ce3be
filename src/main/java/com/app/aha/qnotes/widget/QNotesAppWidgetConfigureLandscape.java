/*
 * Widget setup variant that appends the landscape tag to both stored values;
 * QNotesAppWidgetProvider later reads that tag and rotates the widget's thumbnail.
 */
package com.app.aha.qnotes.widget;

import android.os.Bundle;

import com.app.aha.qnotes.SettingsSingleton;

public class QNotesAppWidgetConfigureLandscape extends QNotesAppWidgetConfigure {
    public static final String LANDSCAPE_WIDGET_TAG = "<landscape>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void storeNoteWidgetProperty(String selectedFileNameAndPgNum) {
        String selectedFileName = selectedFileNameAndPgNum.substring(0, selectedFileNameAndPgNum.indexOf(","));
        // For example, id 17 on page "x,1" stores "17<landscape>" under note x and
        // "x,1<landscape>" under id 17.
        SettingsSingleton.getInstance().setAppWidgetIdsFromNoteName(getApplicationContext(), selectedFileName, _appWidgetId + LANDSCAPE_WIDGET_TAG);
        SettingsSingleton.getInstance().setNoteNameFromAppWidgetId(getApplicationContext(), _appWidgetId, selectedFileNameAndPgNum + LANDSCAPE_WIDGET_TAG);
    }
}
