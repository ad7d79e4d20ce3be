/*
 * Keeps image paths in a list whose 1-based positions are the ids. insert records the _data path
 * and answers with the table URI plus that id, query finds the id again from a path, and openFile
 * opens the file behind an id for reading.
 */
package com.app.aha.qnotes;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's media provider as an app that targets SDK 28 sees it: images are registered by
 * their path (_data), found by it, and read back through their content URI.
 */
public class LegacyMediaProvider extends ContentProvider {
	/**
	 * The list never shrinks, since delete and update change nothing, so an id stays valid for the
	 * provider's life.
	 */
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.Images.Media.DATA));
		// After the third insert the id is 3, and openFile turns it back into index 2.
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
		// Only args[0] is read, as the path, and the selection text is ignored. A path inserted
		// twice is found at its first id, and an unknown path gives an empty cursor.
		int idx = paths.indexOf(args[0]);
		if (idx != -1) {
			cursor.addRow(new Object[] { idx + 1 });
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(paths.get((int) ContentUris.parseId(uri) - 1));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
