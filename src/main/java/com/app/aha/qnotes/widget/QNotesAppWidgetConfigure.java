/*
 * Widget setup screen that shows every note page as a thumbnail and, on a tap, binds the widget id
 * it was launched for to that page. The result is set to canceled first, so leaving without a
 * choice cancels placing the widget. A selection stores the mapping both ways in
 * SettingsSingleton, draws the widget once through QNotesAppWidgetProvider, and returns RESULT_OK
 * with the id. Subclasses change only how the mapping is stored.
 */
package com.app.aha.qnotes.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.aha.qnotes.R;
import com.app.aha.qnotes.SettingsSingleton;

public class QNotesAppWidgetConfigure extends Activity {
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id, in which case
     * onCreate finishes the activity.
     */
    protected int _appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else, so that every early exit, including the finish below, reports
        // cancel.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.qnotes_appwidget_configure);

        gridView = (GridView)findViewById(R.id.gridView);

        Handler handler = new Handler();
        ImageAdapterAll imgAdapter = new ImageAdapterAll(this, handler);
        gridView.setAdapter(imgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The item is a "name,page" string built by ImageAdapterAll.
                noteItemSelected((String)gridView.getAdapter().getItem(position));
            }
        });

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            _appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (_appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    protected void noteItemSelected(String selectedFileNameAndPgNum) {
        // Must come before the update, because updateAppWidget reads this mapping back from
        // SettingsSingleton.
        storeNoteWidgetProperty(selectedFileNameAndPgNum);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        QNotesAppWidgetProvider.updateAppWidget(getApplicationContext(), appWidgetManager, Integer.toString(_appWidgetId));

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    protected void storeNoteWidgetProperty(String selectedFileNameAndPgNum) {
        // Requires a comma in the string. For example, "notes,3" stores the note name "notes" with
        // this id, and stores "notes,3" under the id.
        String selectedFileName = selectedFileNameAndPgNum.substring(0, selectedFileNameAndPgNum.indexOf(","));
        SettingsSingleton.getInstance().setAppWidgetIdsFromNoteName(getApplicationContext(), selectedFileName, Integer.toString(_appWidgetId));
        SettingsSingleton.getInstance().setNoteNameFromAppWidgetId(getApplicationContext(), _appWidgetId, selectedFileNameAndPgNum);
    }
}
