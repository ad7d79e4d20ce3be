/*
 * Inherits all behavior; landscape drawing follows each widget's stored tag.
 */
package com.app.aha.qnotes.widget;

public class QNotesAppWidgetProviderLandscape extends QNotesAppWidgetProvider {
}
