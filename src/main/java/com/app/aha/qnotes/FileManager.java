/*
 * Saves, loads, lists, renames and deletes notes as line-based stroke files. The storage kind
 * comes from tests on the note name: an external note keeps a fixed-name strokes file inside its
 * own directory, an internal note keeps a per-note strokes file in app-private storage, and a
 * legacy note is a single private file. Saving turns pages into text lines with translateNote and
 * writes them. Loading reads the header to pick the V2.0 or original parser, builds NotePage
 * objects and recalculates their coordinates for the current display. The asynchronous entry
 * points post their work to the observer's handler after 100 ms and report back through observer
 * callbacks.
 */
package com.app.aha.qnotes;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.tallatix.drawlib.components.DrawnPoint;
import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.components.Stroke;
import org.tallatix.drawlib.utils.ImageUtil;

/*
 * File format V2.0
 * File consists of:
 * 		header rec: 	V2.0 (this distinguishes orig saves from V2 saves)
 *		2nd rec: 		PageCount (number of pages)
 * 		Then for each page... 
 * 			rotation type	(BITMAP_ORIENT prefix)
 * 			2nd rec: 	colour (BK_COLOR prefix, in integer form)
 * 				strokes (thickness,colour,x,y,x,y,...)
 * 			final rec: 	P (page separator)
 *			
 * Examples:
 *		V2.0
 *		3						3 pages
 *		BITMAP_ORIENT 0
 *		BK_COLOR-263173			background colour code
 *		30,-16777216,398.22378,1059.352,403.5512,1044.7156	thick black
 *		P					page separator
 */
public class FileManager {

	/**
	 * translateNote writes this as the first line. When it is absent, loadStrokeFile treats the
	 * first line as the page count of the original format.
	 */
	public static final String V20_FILE_FORMAT = "V2.0";
	/**
	 * The reader stops collecting lines for the current page when a line equals exactly this
	 * string.
	 */
	private final static String PAGE_SEPARATOR = "P";
	/**
	 * Extension of every stroke file. Different methods test names against it with endsWith,
	 * contains or indexOf.
	 */
	public static final String LEGACY_NOTE_EXT = "qnote";
	/**
	 * Name of the stroke file inside an external note's directory. getFileList drops any private
	 * name that contains this plus the extension.
	 */
	public static final String TEMP_STROKES_FILE_NAME = "_strokes";
	
	/**
	 * Runs doSaveNote on the observer's handler after 100 ms. A non-null result goes to
	 * onSaveSuccess and null goes to onSaveFailed; displayProgress is only passed through.
	 */
	public static void saveNote(final QNotesActivity.ActivityObserver actObserver, final Context c, final String noteName, final List<NotePage> pages, final boolean displayProgress) {

		Runnable saveRunnable = new Runnable() {
			
			@Override
			public void run() {
				String notePathStrPlusTag = doSaveNote(c, noteName, pages);
				if (notePathStrPlusTag != null) {
					actObserver.onSaveSuccess(notePathStrPlusTag, displayProgress);
				}
				else {
					actObserver.onSaveFailed();				
				}
			}

		};
		
		actObserver.getHandler().postDelayed(saveRunnable, 100);

	}
	
	/**
	 * Returns the note's directory path followed by "external" for an external note. For an
	 * already internal note it returns the given name unchanged. For a legacy note it returns the
	 * new internal name followed by "internal", and it returns null when any step throws.
	 */
	public static String doSaveNote(Context c, final String noteName, final List<NotePage> pageList) {
        FileOutputStream outStream = null;
        String returnNotePathStr = null;
    	try {
    		// Translation happens before any stream is opened, so a failure while building the
    		// lines leaves no file created or truncated.
    		List<String> transStrs = translateNote(pageList);
    		boolean isExternal = ImageUtil.isExternalFile(noteName);
    		String saveFileName;
    		String legacyFileNameToDelete = null;
    				
    		if (isExternal) {
    			saveFileName = TEMP_STROKES_FILE_NAME + "." + LEGACY_NOTE_EXT;
    			File noteDirectory = PNGManager.getExternalNoteDirectory(noteName);
    			File stroke = new File(noteDirectory, saveFileName);
    			outStream = new FileOutputStream(stroke);
    			returnNotePathStr = noteDirectory.getAbsolutePath()+"external";
    		}
    		else {
    			
    			//internal
    			String internalNoteName = PNGManager.getInternalNoteName(noteName);
    			returnNotePathStr = noteName;
    			
    			boolean isInternal = ImageUtil.isInternalFile(noteName);
    			// A legacy name has its old prefix plus a space replaced by the new prefix, and
    			// its extension cut off. With prefixes A and B, "A 3.qnote" becomes "B3", whose
    			// stroke file is "B3_strokes.qnote".
    			if (!isInternal) {
    				//save the legacy note as an internal note now and delete the legacy file afterwards
    				legacyFileNameToDelete = internalNoteName;
    				internalNoteName = internalNoteName.replace(c.getString(R.string.noteNamePrefix)+" ", c.getString(R.string.newNoteNamePrefix));
    				int extIdx = internalNoteName.indexOf("."+LEGACY_NOTE_EXT);
    				if (extIdx != -1) {
    					internalNoteName = internalNoteName.substring(0, extIdx);
    				}
    				returnNotePathStr = internalNoteName+"internal";
    			}
    			saveFileName = getInternalNoteStrokeFileName(internalNoteName);
    			outStream = c.openFileOutput(saveFileName, Context.MODE_PRIVATE);
    		}
    		
    		OutputStreamWriter outStreamWriter = new OutputStreamWriter(outStream);
    		BufferedWriter writer = new BufferedWriter(outStreamWriter);
            
        	for (String str : transStrs) {
               writer.write(str);
               writer.newLine();
        	}
           
        	writer.close();
        	outStream.close();
        	
    		// The legacy file is deleted only after the new stroke file has been written and
    		// closed. Any exception before this point keeps the old note.
    		if (legacyFileNameToDelete != null) {
    			c.deleteFile(legacyFileNameToDelete);
    		}
        	
    	} catch (Exception e) {
    		// Any exception while translating, opening or writing ends in null, which makes
    		// saveNote call onSaveFailed.
    		returnNotePathStr = null;
    	}
    	finally {
    		// Covers the exception path, where the close above was skipped. Errors from this close
    		// are ignored.
    		try {
    			if (outStream != null)
    				outStream.close();
    		}
    		catch (Exception e) {
    			 
    		}
    	}
       
       return returnNotePathStr;
	}
	
	/**
	 * Example: "QNote1" gives "QNote1_strokes.qnote". The suffix equals TEMP_STROKES_FILE_NAME
	 * plus the extension, which is what hides these files in getFileList.
	 */
	public static String getInternalNoteStrokeFileName(String internalNoteName) {
		return internalNoteName + "_strokes." + LEGACY_NOTE_EXT;
	}
	
	/**
	 * Posts loadNote to the handler after 100 ms. A null result calls onLoadFailed; otherwise
	 * onLoadSuccess receives the pages, with fileName and currPage passed through unchanged.
	 */
	public static void loadNoteFromMainAct(final QNotesActivity.ActivityObserver actObserver, final Context c, final String fileName, final int currPage) {
		
		Runnable loadRunnable = new Runnable() {
			
			@Override
			public void run() {
				List<NotePage> loadedPages = loadNote(c, fileName);
				if (loadedPages != null) {
					actObserver.onLoadSuccess(loadedPages, fileName, currPage);
				}
				else {
					actObserver.onLoadFailed();				
				}
			}

		};
		
		actObserver.getHandler().postDelayed(loadRunnable, 100);

	}
	
	/**
	 * Returns the pages fitted to the current screen, or null when nothing could be read. A legacy
	 * note returns early from its branch, so a missing legacy file gives an empty list, not null.
	 */
	public static List<NotePage> loadNote(Context c, String fileName) {
		
        List<NotePage> pgList = new ArrayList<NotePage>();

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	int rotation = display.getRotation();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        
        // Width is the live screen value. Height may be replaced below by a page height stored for
        // the current orientation.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        
    	//we need to know whether w > h or h > w.
    	if (height > width) {
    		//portrait
        	int savedHeight = SettingsSingleton.getInstance().getPortraitHeight(c);
        	// -1 means no height has been stored for this orientation, so the screen height is
        	// kept.
        	if (savedHeight != -1) {
        		height = savedHeight;
        	}
    	}
    	else {
    		//landscape
        	int savedHeight = SettingsSingleton.getInstance().getLandscapeHeight(c);
        	if (savedHeight != -1) {
        		height = savedHeight;
        	}
    	}

    	boolean isExternal = ImageUtil.isExternalFile(fileName);
    	if (isExternal) {
    		String pathStrName = PNGManager.getExternalNoteNamePath(fileName);
    		List<String> notesFileNames = PNGManager.getExternalNoteFileNames(pathStrName);
  			pgList = loadPages(EXTERNAL_FILE_NOTE, c, notesFileNames, width, height, rotation);
    		
    	}
    	else {
			boolean isInternal = ImageUtil.isInternalFile(fileName);
			if (!isInternal) {
				//load legacy format (pre V2) note
				return loadLegacyNote(c, fileName, width, height, rotation);
				
			}
			else {
				String internalNoteName = PNGManager.getInternalNoteName(fileName);
		  		List<String> notesFileNames = PNGManager.getInternalNoteFileNames(c, internalNoteName);
		  		pgList = loadPages(INTERNAL_FILE_NOTE, c, notesFileNames, width, height, rotation);
			}
    	}
    	
		// An empty result, such as a note directory with no stroke file, is reported as null so
		// that callers take it as a failed load.
		if (pgList == null || pgList.size() == 0)
			pgList = null;
		
		return pgList;
	}
	
	/**
	 * Parses only the first listed name ending in the extension and ignores the others. With no
	 * such name it returns an empty list; a parse failure passes loadStrokeFile's null through.
	 */
	protected static List<NotePage> loadPages(String fileType, Context c, List<String> notesFileNames, int width, int height, int rotation) {
		List<NotePage> pgList = null;
	  	boolean foundQnote = false;
  		for (String fileStr : notesFileNames) {
  			if (fileStr.endsWith(LEGACY_NOTE_EXT)) {
  				pgList = loadStrokeFile(fileType, c, fileStr, width, height, rotation);
  				foundQnote = true;
  				break;
  			}
  		}
  		if (!foundQnote) {
  			pgList = new ArrayList<NotePage>();
  		}
  		
  		return pgList;
	}
	
	/**
	 * A missing or unreadable legacy file becomes an empty page list, so opening an unknown name
	 * starts a blank note.
	 */
	protected static List<NotePage> loadLegacyNote(Context c, String fileName, int width, int height, int rotation) {
		
  		List<NotePage> pgList = loadStrokeFile(LEGACY_FILE_NOTE, c, fileName, width, height, rotation);
  		//If not found then create new note
  		if (pgList == null) {
  			pgList = new ArrayList<NotePage>();
  		}
		
		return pgList;
	}
	
	/**
	 * Values for fileType. Only EXTERNAL_FILE_NOTE changes behaviour, by opening the name as a
	 * file path; the other two open an app-private file by name.
	 */
	private final static String LEGACY_FILE_NOTE = "Legacy";
	private final static String INTERNAL_FILE_NOTE = "Internal";
	private final static String EXTERNAL_FILE_NOTE = "External";
	/**
	 * Returns the parsed pages, or null on any exception. Examples are a missing file, an empty
	 * file (the first readLine gives null) or a malformed number.
	 */
	protected static List<NotePage> loadStrokeFile(String fileType, Context c, String fileName,  int width, int height, int rotation) {
        
        List<NotePage> pgList = new ArrayList<NotePage>();
		InputStream is = null;
    	try {
    		
     		// Adds the extension when it is missing, so callers may pass a bare note name.
     		if (!fileName.endsWith("."+LEGACY_NOTE_EXT))
         		fileName = fileName.concat("."+LEGACY_NOTE_EXT);
     		
    		if (fileType.equals(EXTERNAL_FILE_NOTE)) {
    			File strokeFile = new File(fileName);
    			is = new FileInputStream(strokeFile);
    		}
    		else {
    			is = c.openFileInput(fileName);
    		}
    		
    		if (is == null) {
    			pgList = null;
    		}
    		else {
    			
    			InputStreamReader isRead = new InputStreamReader(is);
    			BufferedReader bufferedRdr = new BufferedReader(isRead);
    			//First check first line is V2.0; if yes then read page count and handle a page at a time
    			String firstLine = bufferedRdr.readLine();
        		boolean isV20Format = false;
        		int numPages;
        		// Example: a file starting with "V2.0" and then "3" has three V2.0 pages, while
        		// one starting with "3" is an original-format file with three pages.
        		if (firstLine.equals(V20_FILE_FORMAT)) {
            		//First rec is V2 format
        			isV20Format = true;
            		String pgCountStr = bufferedRdr.readLine();
            		numPages = Integer.parseInt(pgCountStr);
        		}
        		else {
            		//Original file format (first rec is the page count)
            		numPages = Integer.parseInt(firstLine);
        		}		
        		
        		// A page count of zero yields one empty page rather than none.
        		if (numPages == 0) {
    				pgList.add(new NotePage());
        		}
        		else {
        			String str;
	        		// Each page collects lines until the separator or the end of the file. A count
	        		// larger than the pages present adds trailing empty pages, because readLine
	        		// keeps returning null.
	        		for (int i = 0; i < numPages; ++i) {
	        			
	        			NotePage page = new NotePage();
	        			page.setPageLocation(i);
	        			str = bufferedRdr.readLine();
	    				while (str != null && !str.equals(PAGE_SEPARATOR)) {
	    			        if (isV20Format) {
	    			        	
	    			        	// In V2.0 the orientation line is skipped and not applied to the
	    			        	// page. "BK_COLOR-263173" sets background -263173, and any other
	    			        	// line is parsed as one stroke.
	    			        	if (!str.contains(BITMAP_ORIENTATION)) {
	    			        		if (str.contains(BK_COLOR)) {
	        			        		String restOfStr = str.substring(BK_COLOR.length());
	    			        			int backgroundColor = Integer.parseInt(restOfStr);
	        			        		page.setBackgroundColor(backgroundColor);
	    			        		}
	    			        		else {
	        				        	Stroke newStroke = parseNoteStrV20(str);
	        				        	page.addStroke(newStroke);
	    			        		}
	    			        	}
	        				}
	        				else {
	        					// One original-format line can hold several strokes, so the page's
	        					// stroke list is passed in for the parser to append to.
	        					parseNoteStrOrig(str, page.getStrokes());
	        				}
	        				str = bufferedRdr.readLine();
	    				}
		    			
	    				// Points are read in their stored form and recalculated for this screen's
	    				// width, height and rotation before the page is kept.
	    				page.recalcCoords(width, height, rotation);
		             	pgList.add(page);
	        		}
        		}
    		}
    	}
    	catch (Exception e) {
    		pgList = null;
    	}
    	finally {
    		try {
    			if (is != null)
    				is.close();
    		}
    		catch (Exception e) {}
    	}

    	return pgList;
	}

	/**
	 * Loads the whole note to return one page. A failed or empty load gives a new blank page, and
	 * a position past the end falls back to the first page.
	 */
	public static NotePage loadNotePage(Context c, String fileName, int pagePos) {
    	
		NotePage pageRead = null;
		
		List<NotePage> pages = loadNote(c, fileName);
		if (pages == null || pages.size() == 0) {
    		pageRead = new NotePage();
		}
		else {
			if (pagePos >= pages.size()) {
				pageRead = pages.get(0);
			}
			else {
				pageRead = pages.get(pagePos);
			}		
		}
		
		return pageRead;
	}
	
	/**
	 * Uses the same name tests as loading. A name that is neither external nor internal is treated
	 * as a legacy private file, with the extension added when it is absent.
	 */
	public static boolean deleteNote(Context c, String fileName) {
		
		boolean deleted = true;
		
		if (ImageUtil.isExternalFile(fileName)) {
			deleted = deleteExternalNote(fileName);
		}
		else if (ImageUtil.isInternalFile(fileName)) {
			deleted = deleteInternalNote(c, fileName);
		}
		else if (fileName.contains("."+LEGACY_NOTE_EXT)) {
			deleted = c.deleteFile(fileName);
		}
		else {
			deleted = c.deleteFile(fileName + "."+LEGACY_NOTE_EXT);
		}
		
		return deleted;
	}
	
	protected static boolean deleteExternalNote(String fileName) {
		
		File noteDirectory = PNGManager.getExternalNoteDirectory(fileName);
		boolean deleted = deleteExtFilesAndDirectory(noteDirectory);
		
		return deleted;
	}
	
	/**
	 * Scans every app-private file and deletes the note's stroke file and each name PNGManager
	 * matches to this note. The results of the single deletes are ignored, so false comes only
	 * from an exception.
	 */
	protected static boolean deleteInternalNote(Context c, String fileName) {
		
		boolean deleted = true;
		String noteName;
		
		try {
			noteName = PNGManager.getInternalNoteName(fileName);
			String[] fileList = c.fileList();
			for (String testFileStr : fileList) {
				// Only the note's own stroke file and page files are deleted, so "QNote1" leaves
				// "QNote10_1.png" alone.
				if (testFileStr.equals(getInternalNoteStrokeFileName(noteName))
						|| PNGManager.isIntFileName(testFileStr, noteName)) {
					c.deleteFile(testFileStr);
				}	
			}
		}
		catch (Exception e) {
			deleted = false;
		}
				
		return deleted;
	}
	
	/**
	 * Deletes each entry and then the directory. The result reflects only the directory delete,
	 * which fails if any entry was left behind.
	 */
	protected static boolean deleteExtFilesAndDirectory(File delDirectory) {
		
		File[] filesInDir = delDirectory.listFiles();
		for (File delFile : filesInDir) {
			delFile.delete();
		}
	
		boolean deleted = delDirectory.delete();
		
		return deleted;
	}
	
	/**
	 * Builds the list on the handler after 100 ms and passes it to onFileList; there is no failure
	 * callback.
	 */
	public static void getFileListForMain(final QNotesActivity.ActivityObserver actObserver, final Context c) {
				
		Runnable fileListRunnable = new Runnable() {
			
			@Override
			public void run() {
				actObserver.onFileList(getFileList(c));
			}

		};
		
		actObserver.getHandler().postDelayed(fileListRunnable, 100);

    }
	
    /**
     * Collects legacy private files, meaning names that contain the extension but not the
     * stroke-file suffix. It then lets PNGManager add the external and internal notes to the same
     * list, and sorts the list ignoring case, so "A.qnote" comes before "b.qnote".
     */
    public static List<String> getFileList(Context c) {
    	List<String> fileNames = new ArrayList<String>();
    	String[] strings = c.fileList();
        for (int i=0; i < strings.length; i++) {
          	String testStr = strings[i];
         	if (testStr.indexOf("."+LEGACY_NOTE_EXT) != -1 && testStr.indexOf(TEMP_STROKES_FILE_NAME+"."+LEGACY_NOTE_EXT) == -1) {
         		//skip the stroke files of internal notes
         		fileNames.add(testStr);
         	}
        }
        PNGManager.findNotesInExternalStorage(c, fileNames);
        PNGManager.findNotesInInternalStorage(c, fileNames);
        
        //sort filenames before returning
        Comparator<String> compare = new Comparator<String>() {
			public int compare(String s1, String s2) {
	               return s1.compareToIgnoreCase(s2);
			}
        };
        Collections.sort(fileNames, compare);
        
        return fileNames;
    }
    
    /**
     * Same names and order as getFileList, copied into an array.
     */
    public static String[] getFileListArray(Context c) {
    	List<String> fileList = getFileList(c);
    	String[] strArray = new String[fileList.size()];
    	for(int i = 0; i < fileList.size(); ++i) {
    		strArray[i] = fileList.get(i);
    	}
    	return strArray;
    }
    
	/**
	 * Works on app-private files only. Both names get the extension, an empty file is created
	 * under the new name, and the current file is then moved onto it. If the move fails, the
	 * placeholder is deleted again; any exception leaves false.
	 */
	public static boolean renameNote(Context c, String currFileName, String newFileName) {
       
    	boolean fRenamed = false;
    	
   		if (!currFileName.endsWith("."+LEGACY_NOTE_EXT))
         	currFileName = currFileName.concat("."+LEGACY_NOTE_EXT);
   		if (!newFileName.endsWith("."+LEGACY_NOTE_EXT))
         	newFileName = newFileName.concat("."+LEGACY_NOTE_EXT);
         
       	try {
       		//Create the new file
       		FileOutputStream outStream = c.openFileOutput(newFileName, Context.MODE_PRIVATE);
       		outStream.close();
       		//Rename
       		File currFile = c.getFileStreamPath(currFileName);
       		fRenamed = currFile.renameTo(c.getFileStreamPath(newFileName));
       		if (!fRenamed)
       			c.deleteFile(newFileName);
       	}
       	catch (Exception e) {}

       	return fRenamed;
	}
	
	/**
	 * Builds the V2.0 lines that loadStrokeFile reads: the header, the page count, and then for
	 * each page its orientation line, its background line, one line per stroke and the separator.
	 * Example: a stroke of thickness 30 and colour -16777216 with two points becomes
	 * "30,-16777216,x1,y1,x2,y2", using each point's getNatX and getNatY.
	 */
	protected static List<String> translateNote(List<NotePage> pageList) {
    	List<String> fileStrs = new ArrayList<String>();
		fileStrs.add(V20_FILE_FORMAT);
    	
    	String pgCount = Integer.toString(pageList.size());
    	fileStrs.add(pgCount);
    	
       	for (NotePage pg : pageList) {
       		int rotationType = pg.getCurrentRotationType();
       		String rotationTypeStr = BITMAP_ORIENTATION + Integer.toString(rotationType);
    		fileStrs.add(rotationTypeStr);
    		String backgroundColorStr = BK_COLOR + Integer.toString(pg.getBackground());
    		fileStrs.add(backgroundColorStr);
    		for (Stroke st : pg.getStrokes()) {
    			int thicknessVal = st.getThickness();
				String ptStr = thicknessVal + "," + Integer.toString(st.getColor());
    			for (DrawnPoint pt : st.getPoints()) {
    	            String xStr = Float.toString(pt.getNatX());
    	            String yStr = Float.toString(pt.getNatY());
    	            ptStr = ptStr.concat("," + xStr + "," + yStr);
				}
    			fileStrs.add(ptStr);
    		}
    		fileStrs.add(PAGE_SEPARATOR);
       	}
       	
		return fileStrs;
	}
	
	/**
	 * BK_COLOR has no trailing separator, so the colour digits, with any minus sign, follow it
	 * directly.
	 */
	public static final String BK_COLOR = "BK_COLOR";
	/**
	 * The trailing space is part of the prefix, giving lines such as "BITMAP_ORIENT 0". The reader
	 * only checks that a line contains it.
	 */
	public static final String BITMAP_ORIENTATION = "BITMAP_ORIENT ";
	/**
	 * Letter thickness codes from the original format. parseNoteStrV20 also accepts them when its
	 * first field is not a number.
	 */
	public final static String THICKNESS_THIN_CODE = "L";
	public final static String THICKNESS_MEDIUM_CODE = "M";
	public final static String THICKNESS_THICK_CODE = "T";
	public final static String THICKNESS_VERY_THIN_CODE = "V";
	public final static String THICKNESS_ERASE_CODE = "E";
	
	/**
	 * Parses one V2.0 stroke line: the thickness, the colour as a signed int, then x,y pairs
	 * stored as the points' native coordinates.
	 */
	protected static Stroke parseNoteStrV20(String noteStr) {
    	
		String tempStr = noteStr;
    	//pluck the first two numbers...thickness, colour
    	String xStr, yStr;
    	String lineCode = tempStr.substring(0, tempStr.indexOf(","));
    	tempStr = tempStr.substring(tempStr.indexOf(",")+1);
    	int colorVal = Integer.parseInt(tempStr.substring(0, tempStr.indexOf(",")));
    	tempStr = tempStr.substring(tempStr.indexOf(",")+1);
    	
    	// A first field that is not numeric falls back to the letter codes, and any unknown letter
    	// becomes the thick thickness.
    	int thicknessVal;
    	try {
    		thicknessVal = Integer.parseInt(lineCode);
    	}
    	catch (NumberFormatException e) {
	    	if (lineCode.equals(THICKNESS_MEDIUM_CODE)) {
	    		thicknessVal = Stroke.MED_THICKNESS;
	    	}
	    	else if (lineCode.equals(THICKNESS_THIN_CODE)) {
	    		thicknessVal = Stroke.THIN_THICKNESS;
	    	}
	    	else if (lineCode.equals(THICKNESS_VERY_THIN_CODE)) {
	    		thicknessVal = Stroke.VERY_THIN_THICKNESS;
	    	}
	    	else if (lineCode.equals(THICKNESS_ERASE_CODE)) {
	    		thicknessVal = Stroke.ERASE_THICKNESS;
	    	}
	    	else { //thick
	    		thicknessVal = Stroke.THICK_THICKNESS;
	    	}
    	}
    	
    	Stroke stroke = new Stroke(thicknessVal, colorVal);
    	
    	// Each pass takes one x and one y; the last y has no trailing comma, so it takes the rest
    	// of the line. Example: "1.0,2.0,3.0,4.0" yields (1.0,2.0) and then (3.0,4.0).
    	while (!tempStr.equals("")) {
	    	xStr = tempStr.substring(0, tempStr.indexOf(","));
	    	tempStr = tempStr.substring(tempStr.indexOf(",")+1);
	    	if (tempStr.indexOf(",") != -1) {
	    		yStr = tempStr.substring(0, tempStr.indexOf(","));
	    		tempStr = tempStr.substring(tempStr.indexOf(",")+1);
	    	}
	    	else {
	    		yStr = tempStr;
	    		tempStr = "";
	    	}
	    	
    		DrawnPoint newPt = new DrawnPoint();
   		   	newPt.setNatX(Float.parseFloat(xStr));
    		newPt.setNatY(Float.parseFloat(yStr));
   	    	stroke.addPoint(newPt);
			
    	}
    	
    	return stroke;
    }
	
	/**
	 * Original-format lines carry no stroke boundaries. They hold a letter thickness code, a
	 * colour and then all the points, and strokes are recovered from jumps between consecutive
	 * points. Every stroke from one line shares its thickness and colour.
	 */
	protected static void parseNoteStrOrig(String noteStr, List<Stroke> strokes) {
    	
		// -1 means no point has been read yet, which makes the first point open a stroke.
		float prevX = -1, prevY = -1;
		final float DELTA_THRESHOLD = 40;
		Stroke stroke = null;
		String xStr, yStr;
		int colorVal, thicknessVal;

    	String tempStr = noteStr;
    	//pluck the first two numbers...thickness code, colour
    	String lineCode = tempStr.substring(0, tempStr.indexOf(","));
    	tempStr = tempStr.substring(tempStr.indexOf(",")+1);
    	colorVal = Integer.parseInt(tempStr.substring(0, tempStr.indexOf(",")));
    	tempStr = tempStr.substring(tempStr.indexOf(",")+1);
    	
    	if (lineCode.equals(THICKNESS_MEDIUM_CODE)) {
    		thicknessVal = Stroke.MED_THICKNESS;
    	}
    	else if (lineCode.equals(THICKNESS_THIN_CODE)) {
    		thicknessVal = Stroke.THIN_THICKNESS;
    	}
    	else if (lineCode.equals(THICKNESS_VERY_THIN_CODE)) {
    		thicknessVal = Stroke.VERY_THIN_THICKNESS;
    	}
    	else if (lineCode.equals(THICKNESS_ERASE_CODE)) {
    		thicknessVal = Stroke.ERASE_THICKNESS;
    	}
    	else { //thick
    		thicknessVal = Stroke.THICK_THICKNESS;
    	}
    	
    	while (!tempStr.equals("")) {
	    	xStr = tempStr.substring(0, tempStr.indexOf(","));
	    	tempStr = tempStr.substring(tempStr.indexOf(",")+1);
	    	if (tempStr.indexOf(",") != -1) {
	    		yStr = tempStr.substring(0, tempStr.indexOf(","));
	    		tempStr = tempStr.substring(tempStr.indexOf(",")+1);
	    	}
	    	else {
	    		yStr = tempStr;
	    		tempStr = "";
	    	}
	    	
    		DrawnPoint newPt = new DrawnPoint();
    		float xVal = Float.parseFloat(xStr);
    		float yVal = Float.parseFloat(yStr);
   		   	newPt.setNatX(xVal);
    		newPt.setNatY(yVal);
    		
    		// Example: after (10,10), the point (60,12) has xDiff 50 > 40 and opens a new stroke,
    		// while (30,25), with diffs 20 and 15, extends the current one.
    		float xDiff = Math.abs(xVal - prevX);
    		float yDiff = Math.abs(yVal - prevY);
	    	if (prevX == -1 || xDiff > DELTA_THRESHOLD || yDiff > DELTA_THRESHOLD) {
	    		//a large jump between points starts a new stroke
	    		stroke = new Stroke(thicknessVal, colorVal);
	    		strokes.add(stroke);
	    	}
	    	stroke.addPoint(newPt);
	    
	    	prevX = xVal;
	    	prevY = yVal;
			
    	}
    	
    }


}
