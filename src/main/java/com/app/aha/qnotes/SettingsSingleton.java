/*
 * Stores the app's settings in one private SharedPreferences file and hands them out through a
 * single lazily created instance. Each getter reads the file again and falls back to a fixed
 * default. Each setter opens an editor, puts one value and commits it. The save flag and the list
 * of pages to flatten are the only values held in memory. The same file also holds two widget
 * mappings: a note name keyed to a comma-separated list of widget ids, and a widget id, written in
 * decimal, keyed to a note entry.
 */
package com.app.aha.qnotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import org.tallatix.drawlib.components.NotePage;

public class SettingsSingleton {
	
	/**
	 * Name of the file that every getter and setter except isEULAAccepted reads and writes;
	 * changing it leaves previously saved settings unreachable.
	 */
	public final static String PREF_FILE = "SharedPrefs";
	/**
	 * Keys inside that file; renaming one leaves the old value under the old key, so its getter
	 * falls back to the default.
	 */
	public final static String PREF_CURRENT_VERSION_CODE = "currentVersionCode";
	public final static String PREF_LINE_THICKNESS = "lineThickness";
	public final static String PREF_LINE_COLOR = "lineColor";
	public final static String PREF_BACKGROUND_COLOR = "backgroundColor";
	public final static String PREF_DEFAULT_EXTERNAL_STORAGE = "isDefaultExternalStorage";
	public final static String PREF_STARTUP_LOAD_LAST_NOTE = "startupLoadLastNote";
	public final static String PREF_AUTOSAVE_AT_EXIT = "autosaveAtExit";
	public final static String PREF_PORTRAIT_WIDTH = "portraitWidth";
	public final static String PREF_PORTRAIT_HEIGHT = "portraitHeight";
	public final static String PREF_PORTRAIT_WIDTH_VERIFIED = "portraitWidthVerified";
	public final static String PREF_PORTRAIT_HEIGHT_VERIFIED = "portraitHeightVerified";
	public final static String PREF_LANDSCAPE_WIDTH = "landscapeWidth";
	public final static String PREF_LANDSCAPE_HEIGHT = "landscapeHeight";
	public final static String PREF_LANDSCAPE_WIDTH_VERIFIED = "landscapeWidthVerified";
	public final static String PREF_LANDSCAPE_HEIGHT_VERIFIED = "landscapeHeightVerified";
	public final static String PREF_CURRENT_FILE_NAME = "currentFileName";
	public final static String PREF_NOTE_NUM_IDX = "noteNumIdx";
	public final static String PREF_DONATED = "isDonated";
	public final static String PREF_CURRENT_PAGE_NUM = "currentPageNum";
	public final static String PREF_SHOWED_V20_UPGRADE_MSG = "showedV20Upgrade";
	public final static String PREF_SHOWED_V30_UPGRADE_MSG = "showedV30Upgrade";
	
	/**
	 * Static and held only in memory; setNotePagesToFlatten replaces it and getNotePagesToFlatten
	 * returns it as is, so every caller shares the same list.
	 */
	private static List<NotePage> _notePages = new ArrayList<NotePage>();
	/**
	 * Never written to preferences: it holds whatever setSaveMode last set in this run, and false
	 * before that.
	 */
	private boolean _saveFlag = false;
	
	private static SettingsSingleton instance;

	private SettingsSingleton() {
		//prevent intantiation.
	}
	
	public static SettingsSingleton getInstance() {
	      if(instance == null) {
	         instance = new SettingsSingleton();
	      }
	      return instance;
	}
	
	/**
	 * Returns the text before the first comma, or the whole string when there is none: "note1,3"
	 * gives "note1" and "a,b,c" gives "a". A null argument throws NullPointerException.
	 */
	public static String parseFileNamePgNumStr(String fileNameAndPgNum) {
		if( fileNameAndPgNum.indexOf(",") != -1 ){
			return fileNameAndPgNum.substring(0, fileNameAndPgNum.indexOf(","));
		}
		else
			return fileNameAndPgNum;
	}
	
	public int getLineThickness(Context c) {
		return getSharedPref(c).getInt(PREF_LINE_THICKNESS, 10);
	}
	
	public void setLineThickness(Context c, int thickness) {
		writeToPrefInt(c, PREF_LINE_THICKNESS, thickness);
	}
	
	public int getCurrentPageNum(Context c) {
		return getSharedPref(c).getInt(PREF_CURRENT_PAGE_NUM, 0 );
	}
	
	public void setCurrentPageNum(Context c, int currPageNum) {
		writeToPrefInt(c, PREF_CURRENT_PAGE_NUM, currPageNum);
	}
	
	public int getLineColor(Context c) {
		return getSharedPref(c).getInt(PREF_LINE_COLOR, Color.BLACK);
	}
	
	public void setLineColor(Context c, int newColor) {
		writeToPrefInt(c, PREF_LINE_COLOR, newColor);
	}
	
	public int getBackgroundColor(Context c) {
		return getSharedPref(c).getInt(PREF_BACKGROUND_COLOR, Color.WHITE);
	}
	
	public void setBackgroundColor(Context c, int newColor) {
		writeToPrefInt(c, PREF_BACKGROUND_COLOR, newColor);
	}
	
	public boolean getIsStartupLoadLastNote(Context c) {
		return getSharedPref(c).getBoolean( PREF_STARTUP_LOAD_LAST_NOTE, true);
	}
	
	public void setIsStartupLoadLastNote(Context c, boolean  isLoadAtStartup) {
		writeToPrefBoolean(c, PREF_STARTUP_LOAD_LAST_NOTE, isLoadAtStartup );
	}
	
	public boolean getIsAutoSaveAtExit(Context c) {
		return getSharedPref(c).getBoolean( PREF_AUTOSAVE_AT_EXIT, true);
	}
	
	public void setIsAutoSaveAtExit(Context c, boolean isAutoSave) {
		writeToPrefBoolean(c, PREF_AUTOSAVE_AT_EXIT, isAutoSave );
	}
	
	public boolean getIsDefaultStorageExternal(Context c) {
		return getSharedPref(c).getBoolean( PREF_DEFAULT_EXTERNAL_STORAGE, false);
	}
	
	public void setIsDefaultStorageExternal(Context c, boolean isDefaultExternal) {
		writeToPrefBoolean(c, PREF_DEFAULT_EXTERNAL_STORAGE, isDefaultExternal );
	}
	
	public int getPortraitWidth(Context c) {
		return getSharedPref(c).getInt(PREF_PORTRAIT_WIDTH, -1);
	}
	
	/**
	 * A width of 0 is stored as -1, the same value the getter returns when nothing is saved, so 0
	 * and unset cannot be told apart later; the other three dimension setters follow the same
	 * rule.
	 */
	public void setPortraitWidth(Context c, int newWidth) {
		writeToPrefInt(c, PREF_PORTRAIT_WIDTH, newWidth == 0 ? -1 : newWidth);
	}
	
	public int getPortraitHeight(Context c) {
		return getSharedPref(c).getInt(PREF_PORTRAIT_HEIGHT, -1);
	}
	
	public void setPortraitHeight(Context c, int newHeight) {
		writeToPrefInt(c, PREF_PORTRAIT_HEIGHT, newHeight == 0 ? -1 : newHeight);
	}
	
	public int getLandscapeWidth(Context c) {
		return getSharedPref(c).getInt(PREF_LANDSCAPE_WIDTH, -1);
	}
	
	public void setLandscapeWidth(Context c, int newWidth) {
		writeToPrefInt(c, PREF_LANDSCAPE_WIDTH, newWidth == 0 ? -1 : newWidth);
	}
	
	public int getLandscapeHeight(Context c) {
		return getSharedPref(c).getInt(PREF_LANDSCAPE_HEIGHT, -1);
	}
	
	public void setLandscapeHeight(Context c, int newHeight) {
		writeToPrefInt(c, PREF_LANDSCAPE_HEIGHT, newHeight == 0 ? -1 : newHeight);
	}
	
	public boolean showSaveMode() {
		return _saveFlag;
	}
	
	public void setSaveMode(boolean saveEnable) {
		_saveFlag = saveEnable;
	}
	
	public List<NotePage> getNotePagesToFlatten() {
		return _notePages;
	}
	
	/**
	 * Copies the references into a fresh list, so later adds or removes on the caller's list do
	 * not reach it, though the NotePage objects themselves are shared.
	 */
	public void setNotePagesToFlatten(List<NotePage> pages) {
		_notePages = new ArrayList<NotePage>();
		for( NotePage pg: pages ){
			_notePages.add(pg);
		}
	}
	
	public String getCurrFileName(Context c) {
		return getSharedPref(c).getString(PREF_CURRENT_FILE_NAME, null);
	}
	
	public void setCurrFileName(Context c, String newFileName) {
		writeToPrefString(c, PREF_CURRENT_FILE_NAME, newFileName);
	}
	
	/**
	 * Returns the stored index and saves that index plus one: on a fresh install the first call
	 * returns 1 and stores 2, and the next returns 2 and stores 3. Every call uses up a number,
	 * whether or not the caller keeps it.
	 */
	public int getNextNoteIdx(Context c)
	{
		int currIdx = getSharedPref(c).getInt(PREF_NOTE_NUM_IDX, 1 );
		int newIdx = currIdx + 1;
		writeToPrefInt(c, PREF_NOTE_NUM_IDX, newIdx);
		return currIdx;
	}
	
	public boolean isDonated(Context c) {
		return getSharedPref(c).getBoolean(PREF_DONATED, false );
	}
	
	public void setDonated(Context c, boolean donated ) {
		writeToPrefBoolean(c, PREF_DONATED, donated );
	}
	
	public boolean isV20Showed(Context c) {
		return getSharedPref(c).getBoolean(PREF_SHOWED_V20_UPGRADE_MSG, false );
	}
	
	public void setShowedV20(Context c, boolean isShowed ) {
		writeToPrefBoolean(c, PREF_SHOWED_V20_UPGRADE_MSG, isShowed );
	}
	
	public boolean isV30Showed(Context c) {
		return getSharedPref(c).getBoolean(PREF_SHOWED_V30_UPGRADE_MSG, false );
	}
	
	public void setShowedV30(Context c, boolean isShowed) {
		writeToPrefBoolean(c, PREF_SHOWED_V30_UPGRADE_MSG, isShowed );
	}
	
	public boolean getIsPortraitWidthVerified(Context c) {
		return getSharedPref(c).getBoolean(PREF_PORTRAIT_WIDTH_VERIFIED, false );
	}
	
	public void setIsPortraitWidthVerified(Context c, boolean isVerified) {
		writeToPrefBoolean(c, PREF_PORTRAIT_WIDTH_VERIFIED, isVerified );
	}
	
	public boolean getIsPortraitHeightVerified(Context c) {
		return getSharedPref(c).getBoolean(PREF_PORTRAIT_HEIGHT_VERIFIED, false );
	}
	
	public void setIsPortraitHeightVerified(Context c, boolean isVerified) {
		writeToPrefBoolean(c, PREF_PORTRAIT_HEIGHT_VERIFIED, isVerified );
	}
	
	public boolean getIsLandscapeWidthVerified(Context c) {
		return getSharedPref(c).getBoolean(PREF_LANDSCAPE_WIDTH_VERIFIED, false );
	}
	
	public void setIsLandscapeWidthVerified(Context c, boolean isVerified) {
		writeToPrefBoolean(c, PREF_LANDSCAPE_WIDTH_VERIFIED, isVerified );
	}
	
	public boolean getIsLandscapeHeightVerified(Context c) {
		return getSharedPref(c).getBoolean(PREF_LANDSCAPE_HEIGHT_VERIFIED, false );
	}
	
	public void setIsLandscapeHeightVerified(Context c, boolean isVerified) {
		writeToPrefBoolean(c, PREF_LANDSCAPE_HEIGHT_VERIFIED, isVerified );
	}
	
	public int getAppCurrVersionCode(Context c)
	{
		return getSharedPref(c).getInt(PREF_CURRENT_VERSION_CODE, 12);
	}
	
	public void setAppCurrVersionCode(Context c, int versionCode)
	{
		writeToPrefInt(c, PREF_CURRENT_VERSION_CODE, versionCode);
	}
	
	public boolean isEULAAccepted(Context c)
	{
		// Reads a separate preferences file named "eula", not PREF_FILE, and treats a missing flag
		// as not accepted.
		SharedPreferences preferences = c.getSharedPreferences("eula", Context.MODE_PRIVATE);
		return preferences.getBoolean("eula.accepted", false);
	}
	
	/**
	 * Splits the list stored under the note name: "5,12" gives ["5","12"], a missing key or empty
	 * string gives an empty list, and "5,,12" keeps an empty entry in the middle.
	 */
	public List<String> getAppWidgetIdsFromNoteName(Context c, String noteName)
	{
		List<String> widgetIds = new ArrayList<String>();
		
		String ids = getSharedPref(c).getString(noteName, null);
		
		while( ids!= null && !ids.equals("") )
		{
			String widgetId;
			int idx = ids.indexOf(",");
			if( idx != -1 ){
				widgetId = ids.substring(0, idx);
				ids = ids.substring(idx+1);
			}
			else
			{
				widgetId = ids;
				ids = "";
			}
			widgetIds.add( widgetId );
		}
		
		return widgetIds;
	}
	
	/**
	 * Appends without checking for duplicates: with "5" stored, adding "12" gives "5,12", and
	 * adding "5" again gives "5,12,5". The note name itself is the key, in the same file as the
	 * settings.
	 */
	public void setAppWidgetIdsFromNoteName(Context c, String noteName, String appWidgetId)
	{
		String currStr = getSharedPref(c).getString(noteName, null);
		if( currStr == null ) {
			currStr = appWidgetId;
		}
		else
		{
			currStr = currStr.concat("," + appWidgetId);
		}
		
		writeToPrefString(c, noteName, currStr);
	}
	
	/**
	 * Removes only the first matching entry, so from "5,12,5" removing "5" leaves "12,5". Nothing
	 * happens when the note has no list.
	 */
	public void removeAppWidgetIdFromNoteName(Context c, String noteName, String appWidgetId) {
		String currStr = getSharedPref(c).getString(noteName, null);
		
		if (currStr != null) {
			// Chooses which separator to strip along with the id: from "5,12", removing "5" gives
			// "12" and removing "12" gives "5". Only a whole entry matches, so removing "2" from
			// "12,3,2" gives "12,3".
			int idxWCommaAtEnd = ("," + currStr).indexOf("," + appWidgetId + ",");
    		int idxWCommaAtFront = (currStr + ",").indexOf("," + appWidgetId + ",");
    		
    		String newStr;
    		if( idxWCommaAtEnd != -1 ){
    			// The index found in the comma-prefixed string equals the position where the id
    			// starts in currStr, so skipping the id's length plus one drops both the id and
    			// its trailing comma.
    			newStr = currStr.substring(0, idxWCommaAtEnd) + currStr.substring(idxWCommaAtEnd + appWidgetId.length() + 1);
    		}
    		else if( idxWCommaAtFront != -1 ){
    			// Reached only when the id is the last entry, since a match in the middle would
    			// already have been found above; cutting at its leading comma drops both.
    			newStr = currStr.substring(0, idxWCommaAtFront);
    		}
    		else{
    			// A lone entry has no comma on either side, so "5" minus "5" gives "", while a
    			// list that lacks the id stays unchanged.
    			newStr = currStr.equals(appWidgetId) ? "" : currStr;
    		}
    		
    		// An emptied list deletes the key instead of storing "", so the next append sees null
    		// and writes "7" rather than ",7".
    		if( newStr.length() != 0 ){
    			writeToPrefString(c, noteName, newStr);
    		}
    		else
    		{
    			removePreference(c, noteName);
    		}
        }
	}
	
	/**
	 * Both overloads read the same key, so an id of 7 and the string "7" find the same entry; null
	 * when nothing is saved.
	 */
	public String getNoteNameFromAppWidgetId(Context c, int appWidgetId)
	{
		return getSharedPref(c).getString( Integer.toString( appWidgetId ), null );
	}
	
	public String getNoteNameFromAppWidgetId(Context c, String appWidgetId)
	{
		return getSharedPref(c).getString(appWidgetId, null);
	}
	
	/**
	 * Stores the text exactly as passed; parseFileNamePgNumStr recovers the part before its first
	 * comma.
	 */
	public void setNoteNameFromAppWidgetId(Context c, int appWidgetId, String noteNameAndPgNum)
	{
		writeToPrefString(c, Integer.toString( appWidgetId ), noteNameAndPgNum);
	}
	
	public void removePreference(Context c, String key)
	{
		SharedPreferences pref = getSharedPref(c);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.remove(key);
		
		editor.commit();
	}
	
	/**
	 * When storage is not mounted, this also resets the default-storage preference to false, so
	 * getIsDefaultStorageExternal returns false until it is set again. A read-only mount counts as
	 * not mounted.
	 */
	public boolean isExternalStorageMounted(Context c) {
		boolean externalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals(state) )
		{
			externalStorageAvailable = true;
		}
		else
		{
			setIsDefaultStorageExternal(c, false);
		}
		return externalStorageAvailable;
	}
	
	private SharedPreferences getSharedPref(Context c){
		return c.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Each write helper uses commit(), which writes before it returns, so a caller that changes
	 * several settings makes one commit per value.
	 */
	private void writeToPrefInt(Context c, String propName, int value){
		SharedPreferences pref = getSharedPref(c);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putInt(propName, value);

		editor.commit();
	}
	
	private void writeToPrefString(Context c, String propName, String value)
	{
		SharedPreferences pref = getSharedPref(c);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(propName, value);

		editor.commit();
	}
	
	private void writeToPrefBoolean(Context c, String propName, boolean value){
		SharedPreferences pref = getSharedPref(c);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean(propName, value);

		editor.commit();
	}
}
