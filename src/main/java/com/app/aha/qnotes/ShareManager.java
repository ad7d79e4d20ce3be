/*
 * Builds share intents that send note pages as PNG images and chooses where each page's URI comes
 * from based on where the note is stored. For a note that ImageUtil.isExternalFile reports as
 * external, the page file is looked up by path in the MediaStore images table and added to it when
 * absent. Otherwise the page file in the app's files directory is exposed through FileProvider. A
 * single page gives an ACTION_SEND intent and a list gives ACTION_SEND_MULTIPLE, both typed
 * image/png and granting the receiving app read access.
 */
package com.app.aha.qnotes;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.tallatix.drawlib.utils.ImageUtil;

public class ShareManager {
	
	/**
	 * Page indexes start at 1 for the callers here, so this shares the note's first page.
	 */
	public static Intent createSinglePageShareIntent(Context c, String currFileName) {
		return createSingleShareIntent(c, currFileName, 1);
	}
	
	public static Intent createSingleShareIntent(Context c, String currFileName, int pgIdx) {
		boolean isExternal = ImageUtil.isExternalFile(currFileName);
		Uri fileUri;
		
		if( isExternal ) {
			fileUri = getExternalUri(c, currFileName, pgIdx);
		}
		else{
			fileUri = getInternalUri(c, currFileName, pgIdx);
		}
		
		return createIntentForSingleFile(fileUri);
	}
	
	/**
	 * Each index is mapped the same way as in createSingleShareIntent; an empty list would give an
	 * intent with an empty stream list, which the dialog never sends.
	 */
	public static Intent createMultiShareIntent(Context c, String currFileName, List<Integer> pgIndexes) {
		boolean isExternal = ImageUtil.isExternalFile(currFileName);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		if( isExternal ) {
			for(Integer idx : pgIndexes) {
				uris.add(getExternalUri(c, currFileName, idx));
			}
		}
		else{
			for(Integer idx : pgIndexes) {
				uris.add(getInternalUri(c, currFileName, idx));
			}
		}
		
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		shareIntent.setType("image/png");
		// Lets the receiving app read the content URIs.
		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return shareIntent;
	}
	
	protected static Uri getExternalUri(Context c, String fileName, int pgIdx) {
		File extDir = PNGManager.getExternalNoteDirectory( fileName );
		String pgName = PNGManager.getExtFileName( c, pgIdx );
		File pngFile = new File(extDir, pgName);
		String filePathStr = pngFile.getAbsolutePath();
		
		//Content resolver is used for any caller of this method to be able to find the file using a uri.
		Uri uri;
		// Matches on the DATA column, the file's absolute path, so a file that already has a row
		// reuses it instead of being inserted again.
		Cursor cursor = c.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePathStr}, null);
		
		if( cursor != null && cursor.moveToFirst() )
		{
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			// The content URI is the images table URI with the row id appended.
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePathStr);
			// No row exists yet, so a row pointing at the path is inserted and the URI for the new
			// row is returned.
			uri = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		if( cursor != null ) {
			cursor.close();
		}
		
		return uri;
	}
	
	protected static Uri getInternalUri(Context c, String fileName, int pgIdx) {
		String internalNoteName = PNGManager.getInternalNoteName( fileName );
		String notePageName = PNGManager.getIntFileName( internalNoteName, pgIdx );
		// The authority string must match a FileProvider declared for the app, and the file must
		// lie under one of that provider's configured paths, or getUriForFile throws
		// IllegalArgumentException.
		File intPNGFile = new File(c.getFilesDir(), notePageName);
		
		//Uses FileProvider for internal storage images in order for other apps to be able to find the file using uri.
		return FileProvider.getUriForFile(c, "com.app.aha.qnotes.fileprovider", intPNGFile );
	}
	
	protected static Intent createIntentForSingleFile(Uri fileUri)
	{
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		return shareIntent;
	}
	
}
