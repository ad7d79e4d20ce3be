/*
 * Saves note pages as PNG images and moves notes between two stores: app-private files and
 * per-note folders under a public Pictures "scribblepad" root. Note identifiers carry a trailing
 * "external" (an absolute folder path) or "internal" (a bare note name), and most methods strip or
 * add this tag. Internal pages are named "<note>_<n>.png", external pages are a resource prefix
 * plus n plus ".png" inside the note's folder, and n is 1-based in both. The move methods copy
 * every file first and delete the source only after all copies succeed. Results are reported
 * through the activity observer's handler.
 */
package com.app.aha.qnotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.utils.ImageUtil;

/**
 * Stateless holder of static helpers; the only shared state is the file system and the app's
 * private file store.
 */
public class PNGManager {
    /**
     * Delay in milliseconds before each posted move task runs on the observer's handler.
     */
    public static final int RUNNABLE_DELAYED_MS = 100;

    //common methods

    public static File getExternalNoteDirectory(String noteName) {
        // Everything from the first "external" onward is cut, so "<root>/QNote1external" becomes
        // "<root>/QNote1".
        String noteFolder = noteName;
        int tagIdx = noteName.indexOf("external");
        if (tagIdx != -1) {
            noteFolder = noteFolder.substring(0, tagIdx);
        }

        File rootPath = getPublicRootPath();
        File notePath;
        // A name that already holds the root's absolute path is used as is; a bare name such as
        // "QNote1" is placed under the root.
        if (noteFolder.contains(rootPath.getAbsolutePath())) {
            notePath = new File(noteFolder);
        } else {
            notePath = new File(rootPath + "/" + noteFolder);
        }

        // Creates the folder if it is missing, so callers can write into the returned directory at
        // once.
        notePath.mkdirs();

        return notePath;
    }

    public static String saveAsPNG(Context context, String noteName, String noteNamePlusTag,
                                   List<NotePage> pages, int left, int topHeight,
                                   int screenWidth, int screenHeight) {
        //saves the file to the appropriate internal / external storage
        //and returns the file name plus tag
        try {

            // Returns the tagged note name when the pages were written, or null on a failed write
            // or any exception.
            String fullNoteNamePathPlusTag = noteNamePlusTag;
            // With no tag yet, FileManager.doSaveNote saves the note first and supplies the tagged
            // name to return.
            if (fullNoteNamePathPlusTag == null) {
                //not created yet
                fullNoteNamePathPlusTag = FileManager.doSaveNote(context, noteName, pages);
            }

            // The store is chosen from the untagged noteName, not from the tagged name worked out
            // above.
            boolean isExternal = ImageUtil.isExternalFile(noteName);
            boolean success;
            if (isExternal) {
                success = saveAsPNGExternal(context, noteName, pages, screenWidth, screenHeight, left, topHeight);
            } else {
                success = saveAsPNGInternal(context, noteName, pages, screenWidth, screenHeight, left, topHeight);
            }
            // A failed image write turns the whole result into null, even though a name was found.
            if (!success) {
                fullNoteNamePathPlusTag = null;
            }

            return fullNoteNamePathPlusTag;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected static boolean saveAsPNGExternal(Context context, String noteName,
                                               List<NotePage> pages, int screenWidth,
                                               int screenHeight, int left, int topHeight) {
        boolean result;
        try {
            // Folder for this note under the public root, created if needed.
            File notePath = getExternalNoteDirectory(noteName);

            //save the changed pages only
            int pgIdx = 1;
            // pgIdx counts every page, changed or not, so each file number matches the page's
            // 1-based place in the list.
            for (NotePage page: pages) {
                if (page.isPageChanged()) {
                    //only save the pages changed
                    String pngFileName = getExtFileName(context, pgIdx);

                    // The final true argument is passed straight to the page's bitmap builder,
                    // together with the screen size and offsets.
                    Bitmap bitmap = page.createNotePageBitmap(context, screenWidth,
                            screenHeight, left, topHeight, true);

                    File newFile = new File(notePath, pngFileName);
                    FileOutputStream  outStream = new FileOutputStream(newFile);
                    try {
                        // Quality 100 is passed to PNG compression, and the finally block closes
                        // the stream even if compression throws.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                }
                pgIdx++;
            }

            //delete any additional files in the external folder
            int numPages = pages.size();
            // Trims leftover pages: with 3 pages, "..._4.png" has index 4 > 3 and is deleted,
            // while "..._2.png" stays.
            File[] files = notePath.listFiles();
            for (File testFile: files) {
                String testFileName = testFile.getName();
                if (testFileName.endsWith(".png")) {
                    int pgNum = getPNGNoteIdx(testFileName);
                    // Files whose name gives no number, such as "_strokes.qnote", yield -1 and are
                    // never deleted here.
                    if (pgNum != -1) {
                        if (pgNum > numPages) {
                            testFile.delete();
                        }
                    }
                }
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();

            result = false;
        }

        return result;
    }

    protected static boolean saveAsPNGInternal(Context context, String noteName,
                                               List<NotePage> pages, int screenWidth,
                                               int screenHeight, int left, int topHeight) {

        boolean result;
        try {
            // Strips the "internal" tag and any directory part, so "<dir>/QNote1internal" gives
            // "QNote1", the base of the private file names.
            String fileName = getInternalNoteName(noteName);

            int pgIdx = 1;
            for (NotePage page: pages) {
                if (page.isPageChanged()) {
                    //only save the pages changed
                    String pngFileName = getIntFileName(fileName, pgIdx);

                    Bitmap bitmap = page.createNotePageBitmap(context, screenWidth,
                            screenHeight, left, topHeight, true);

                    // MODE_PRIVATE replaces an existing page file of the same name.
                    FileOutputStream outStream = context.openFileOutput(pngFileName, Context.MODE_PRIVATE);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                }
                pgIdx++;
            }

            //delete any additional files
            int numPages = pages.size();
            // Only this note's own page files are considered.
            String[] fileStrs = context.fileList();
            // Same trimming as the external case: page files of this note numbered above
            // pages.size() are removed from private storage.
            for (String testFileStr: fileStrs) {
                if (isIntFileName(testFileStr, fileName)) {
                    //this is a part of this note
                    if (testFileStr.endsWith(".png")) {
                        int pgNum = getPNGNoteIdx(testFileStr);
                        if (pgNum != -1) {
                            if (pgNum > numPages) {
                                context.deleteFile(testFileStr);
                            }
                        }
                    }
                }
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();

            result = false;
        }

        return result;
    }

    public static void findNotesInExternalStorage(Context context, List<String> fileNames) {
        // Nothing is added while external storage is not mounted, so the caller's list is left
        // unchanged.
        boolean externalMounted = SettingsSingleton.getInstance().isExternalStorageMounted(context);
        if (externalMounted) {
            File rootPath = getPublicRootPath();
            String noteDirPrefix = context.getString(R.string.newNoteNamePrefix);
            // listFiles can return null when the root cannot be read; that case adds no names.
            File[] filesList = rootPath.listFiles();
            if (filesList != null) {
                for (File testDir: filesList) {
                    if (testDir.isDirectory()) {
                        // A folder counts as a note when its name contains the new-note prefix
                        // anywhere, not only at the start.
                        if (testDir.getName().indexOf(noteDirPrefix) != -1) {
                            // Appends the tagged absolute path, the form getExternalNoteDirectory
                            // and moveNoteToInternal accept.
                            fileNames.add(testDir.getAbsolutePath() + "external");
                        }
                    }
                }
            }
        }
    }

    public static void findNotesInInternalStorage(Context context, List<String> fileNames) {
        String strokeFileExt = "_strokes.qnote";

        String[] fileList = context.fileList();
        // Each note is found through its stroke file: "QNote1_strokes.qnote" yields
        // "QNote1internal".
        for (String testFileStr: fileList) {
            if (testFileStr.endsWith(strokeFileExt)) {
                String noteName = testFileStr.substring(0, testFileStr.indexOf(strokeFileExt));
                fileNames.add(noteName + "internal");
            }
        }
    }

    /**
     * Returns the note's files ordered for display: the stroke file first (when present), then the
     * PNG pages in rising page number.
     */
    public static List<String> getExternalNoteFileNames(String directoryName) {
        File noteDir = new File(directoryName);
        File[] notesList = noteDir.listFiles();
        List<String> pages = new ArrayList<String>();

        // indexes runs parallel to pages and holds each page's zero-based number, so new entries
        // can be placed in sorted order.
        List<Integer> indexes = new ArrayList<Integer>();

        if (notesList != null) {
            String strokeFileName = null;
            for (File testNote: notesList) {
                if (testNote.isFile()) {
                    String fileName = testNote.getName();
                    if (fileName.endsWith(".png")) {
                        //external file name
                        String noteName = directoryName + "/" + fileName + "external";

                        int fileIdx = getPNGNoteIdx(fileName);
                        if (fileIdx != -1) {
                            //valid
                            fileIdx--;  //to make it zero
                            int i;
                            // Insertion sort by page number: files read in the order 3, 1, 2 give
                            // indexes [2], then [0,2], then [0,1,2].
                            for (i = 0; i < indexes.size(); i++) {
                                Integer testIdx = indexes.get(i);
                                if (fileIdx < testIdx) {
                                    //place it here
                                    break;
                                }
                            }
                            // Equal numbers keep their read order, since the scan stops only at a
                            // strictly larger index.
                            indexes.add(i, fileIdx);
                            pages.add(i, noteName);
                        }
                    } else if (fileName.endsWith("qnote")) {
                        //stroke file name
                        strokeFileName = directoryName + "/" + fileName;
                    }
                }
            }

            // The stroke file goes in at position 0 after sorting, so the page entries start at
            // position 1.
            if (strokeFileName != null) {
                //add it to the beginning
                pages.add(0, strokeFileName);
            }
        }

        return pages;
    }

    /**
     * Builds the same ordered list for a private note: the stroke file name untagged first, then
     * "<note>_<n>.pnginternal" entries by page number.
     */
    public static List<String> getInternalNoteFileNames(Context context, String noteName) {
        List<String> pages = new ArrayList<String>();
        List<Integer> indexes = new ArrayList<Integer>();

        String strokeFileName = null;
        String[] fileList = context.fileList();
        for (String testFile: fileList) {
            // Only this note's own page files pass, so pages of "QNote10" are not mixed into
            // "QNote1".
            if (isIntFileName(testFile, noteName)) {
                int fileIdx = getPNGNoteIdx(testFile);
                if (fileIdx != -1) {
                    //valid
                    fileIdx--;  //to make it zero
                    int i;
                    for (i = 0; i < indexes.size(); i++) {
                        Integer testIdx = indexes.get(i);
                        // Same insertion ordering as the external list, keyed on the zero-based
                        // page number.
                        if (fileIdx < testIdx) {
                            //place it here
                            break;
                        }
                    }
                    indexes.add(i, fileIdx);
                    pages.add(i, testFile + "internal");
                }
            } else if (testFile.equals(FileManager.getInternalNoteStrokeFileName(noteName))) {
                //stroke file name
                strokeFileName = testFile;
            }
        }

        if (strokeFileName != null) {
            //add it to the beginning
            pages.add(0, strokeFileName);
        }

        return pages;
    }


    /**
     * For "QNote1", returns "<root>/QNote1external" when that folder exists on mounted storage,
     * and "QNote1internal" otherwise.
     */
    public static String findFileLocation(Context context, String fileNameNoTag) {
        //e.g qwer.qnote will be looked for in external and internal and the contained file
        //name will be modified to include "external" and "internal"
        boolean externalMounted = SettingsSingleton.getInstance().isExternalStorageMounted(context);
        String location;
        if (externalMounted) {
            String rootPath = getPublicRootPath().getAbsolutePath();
            String testExtPath = rootPath + "/" + fileNameNoTag;
            File noteDir = new File(testExtPath);
            if (noteDir.exists()) {
                location = testExtPath + "external";
            } else {
                //just add it to the internal
                location = fileNameNoTag + "internal";
            }
        } else {
            location = fileNameNoTag + "internal";
        }


        return location;
    }

    /**
     * The argument must contain "external"; without it indexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getExternalNoteNamePath(String dirPathPlusTag) {
        int externalTagIdx = dirPathPlusTag.indexOf("external");
        return dirPathPlusTag.substring(0, externalTagIdx);
    }

    /**
     * Works with or without the tag: "QNote1" and "<dir>/QNote1internal" both give "QNote1".
     */
    public static String getInternalNoteName(String dirPathPlusTag) {
        String fullPathStr = dirPathPlusTag;

        int internalTagIdx = dirPathPlusTag.indexOf("internal");
        if (internalTagIdx != -1) {
            fullPathStr = dirPathPlusTag.substring(0, internalTagIdx);
        }

        int idx = fullPathStr.lastIndexOf("/");
        if (idx != -1) {
            fullPathStr = fullPathStr.substring(idx + 1);
        }
        return fullPathStr;
    }

    /**
     * Takes the last path segment of an external note: "<root>/QNote1external" gives "QNote1".
     */
    public static String getExternalNoteName(String extPathPlusTag) {
        String extPath = getExternalNoteNamePath(extPathPlusTag);
        int idx = extPath.lastIndexOf("/");
        if (idx != -1) {
            extPath = extPath.substring(idx + 1);
        }

        return extPath;
    }

    //common protected methods

    protected static File getPublicRootPath() {
        // Created on every call, so the Pictures directory and its "scribblepad" child exist
        // before callers list or write in them.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        path.mkdirs();

        File rootPath = new File(path + "/scribblepad");
        rootPath.mkdirs();

        return rootPath;
    }

    /**
     * Reads the number between the last underscore and the first dot, or returns -1:
     * "QNote1_2.png" gives 2, and "_strokes.qnote" gives -1 because "strokes" does not parse.
     */
    protected static int getPNGNoteIdx(String fileName) {
        int idx = -1;
        int sepIdx = fileName.lastIndexOf("_");
        if (sepIdx != -1) {
            //probably this is a valid file
            try {
                // A missing dot, or a dot before the underscore, makes substring throw; the empty
                // catch then leaves -1.
                String fileIdx = fileName.substring(sepIdx + 1, fileName.indexOf("."));
                idx = Integer.parseInt(fileIdx);
            } catch (Exception e) {
            }
        }

        return idx;
    }

    //move stuff
    public static void moveNoteFromExtToInternalFromMain(
            final QNotesActivity.ActivityObserver actObserver,
            final Context context,
            final String fileName) {
        // The move runs later on the observer's handler thread; on failure the callback gets the
        // original tagged name.
        Runnable runnable = new Runnable() {
            public void run() {
                String newFileName = moveNoteToInternal(fileName, context);
                if (newFileName != null) {
                    actObserver.onMoveNoteSuccess(newFileName);
                } else {
                    actObserver.onMoveNoteFailed(fileName);
                }
            }
        };

        // Posted with a delay, so this method returns before any file is moved.
        actObserver.getHandler().postDelayed(runnable, RUNNABLE_DELAYED_MS);

    }

    public static void moveNoteFromIntToExternalFromMain(
            final QNotesActivity.ActivityObserver actObserver,
            final Context context,
            final String fileName) {
        // Mirror of the move to internal: on success the callback gets the new tagged external
        // path.
        Runnable runnable = new Runnable() {
            public void run() {
                String newFileName = moveNoteToExternal(fileName, context);
                if (newFileName != null) {
                    actObserver.onMoveNoteSuccess(newFileName);
                } else {
                    actObserver.onMoveNoteFailed(fileName);
                }
            }
        };

        actObserver.getHandler().postDelayed(runnable, RUNNABLE_DELAYED_MS);
    }

    public static void moveAllNotesFromExtToInternalFromMain(
            final QNotesActivity.ActivityObserver actObserver,
            final Context context) {
        // Moves every external note one by one; a failed note is recorded and the loop goes on
        // with the rest.
        Runnable runnable = new Runnable() {
            public void run() {
                List<String> movedList = new ArrayList<String>();
                List<String> failedNotes = new ArrayList<String>();
                List<String> extFiles = new ArrayList<String>();
                findNotesInExternalStorage(context, extFiles);

                for (String extFile: extFiles) {
                    String successStr = moveNoteToInternal(extFile, context);
                    if (successStr != null) {
                        movedList.add(successStr);
                    } else {
                        failedNotes.add(extFile);
                    }
                }

                // One callback reports both lists: failures by their original names, successes by
                // their new tagged names.
                actObserver.onMoveAllNoteToInternalCompleted(failedNotes, movedList);
            }
        };

        actObserver.getHandler().postDelayed(runnable, RUNNABLE_DELAYED_MS);
    }

    public static void moveAllNotesFromIntToExternalFromMain(
            final QNotesActivity.ActivityObserver actObserver,
            final Context context) {
        // Moves every note found through its private stroke file; each is tried even after an
        // earlier failure.
        Runnable runnable = new Runnable() {
            public void run() {
                List<String> failedNotes = new ArrayList<String>();
                List<String> movedList = new ArrayList<String>();

                List<String> intFiles = new ArrayList<String>();
                findNotesInInternalStorage(context, intFiles);

                for (String testFile: intFiles) {
                    String successStr = moveNoteToExternal(testFile, context);
                    if (successStr != null) {
                        movedList.add(successStr);
                    } else {
                        failedNotes.add(testFile);
                    }
                }

                actObserver.onMoveAllNoteToExternalCompleted(failedNotes, movedList);
            }
        };

        actObserver.getHandler().postDelayed(runnable, RUNNABLE_DELAYED_MS);
    }

    /**
     * External page names hold no note name, since the note's folder keeps pages of different
     * notes apart.
     */
    public static String getExtFileName(Context context, int pageIdx) {
        return context.getString(R.string.notePagePNGPrefix)
                + Integer.toString(pageIdx) + ".png";
    }

    /**
     * For example "QNote1" and 2 give "QNote1_2.png", the form getPNGNoteIdx reads back as 2.
     */
    public static String getIntFileName(String intNoteName, int pageIdx) {
        return intNoteName + "_" + Integer.toString(pageIdx) + ".png";
    }

    /**
     * True only for the note's own page files: "QNote1_2.png" is a page of QNote1, and
     * "QNote10_2.png" is not.
     */
    protected static boolean isIntFileName(String fileName, String intNoteName) {
        // Works by parsing the number from the name and rebuilding the expected name; a name with
        // no number rebuilds with -1 and does not match.
        return fileName.equals(getIntFileName(intNoteName, getPNGNoteIdx(fileName)));
    }

    protected static String moveNoteToInternal(String noteNamePlusTag, Context context) {
        //converts the png files in the external storage into internal
        //copies the stroke file as well
        //returns the note file name plus internal
        //returns null on failure
        boolean isExternal = ImageUtil.isExternalFile(noteNamePlusTag);
        // Only names tagged external are handled; any other name returns null with nothing
        // touched.
        if (isExternal) {
            //only external storage can be copied internal
            File extNoteDir = getExternalNoteDirectory(noteNamePlusTag);
            // The folder name becomes the internal note name, so "<root>/QNote1external" moves to
            // "QNote1_<n>.png" files and "QNote1"'s stroke file.
            String noteName = extNoteDir.getName();

            File[] extFileList = extNoteDir.listFiles();
            List<String> convertedFileList = new ArrayList<String>();

            for (File testFile: extFileList) {
                InputStream inputStream = null;
                FileOutputStream internalOut = null;

                InputStreamReader inputStreamReader = null;
                BufferedReader reader = null;
                OutputStreamWriter outputStreamWriter = null;
                BufferedWriter writer = null;
                String internalFileName = null;
                try {
                    String extFileName = testFile.getName();

                    // PNG pages are decoded and compressed again into private storage under
                    // "<note>_<n>.png", keeping the page number taken from the external name.
                    if (extFileName.endsWith(".png")) {
                        int idx = getPNGNoteIdx(extFileName);
                        internalFileName = getIntFileName(noteName, idx);

                        internalOut = context.openFileOutput(internalFileName, Context.MODE_PRIVATE);
                        Bitmap bitmap = ImageUtil.getExternalImgFile(testFile.getAbsolutePath());
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, internalOut);
                        internalOut.flush();

                    } else if (extFileName.endsWith("qnote")) {
                        internalFileName = FileManager.getInternalNoteStrokeFileName(noteName);

                        inputStream = new FileInputStream(testFile);
                        inputStreamReader = new InputStreamReader(inputStream);
                        reader = new BufferedReader(inputStreamReader);

                        internalOut = context.openFileOutput(internalFileName, Context.MODE_PRIVATE);
                        outputStreamWriter = new OutputStreamWriter(internalOut);
                        writer = new BufferedWriter(outputStreamWriter);

                        String line = reader.readLine();
                        while (line != null) {
                            writer.write(line);
                            writer.newLine();

                            line = reader.readLine();
                        }

                        writer.flush();
                    }

                    // Files that are neither PNG nor qnote leave internalFileName null, so they
                    // are not recorded, but they are still deleted below once every copy succeeds.
                    if (internalFileName != null) {
                        convertedFileList.add(internalFileName);
                    }
                } catch (Exception e) {
                    // On any failure the internal files written so far, and the one being
                    // written, are removed and null is returned, leaving the external note in place.
                    for (String fileStr: convertedFileList) {
                        context.deleteFile(fileStr);
                    }
                    if (internalFileName != null) {
                        context.deleteFile(internalFileName);
                    }
                    return null;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }

                        if (internalOut != null) {
                            internalOut.close();
                        }
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (Exception ie) {
                    }
                }
            }

            //all the files successfully moved -> delete the original
            for (File testFile: extFileList) {
                // Reached only when every file was copied; each listed external file is deleted,
                // and then the folder.
                testFile.delete();
            }

            //delete the directory
            extNoteDir.delete();

            // Returns the untagged folder name with the "internal" tag, matching what
            // findNotesInInternalStorage reports.
            return noteName + "internal";
        } else {
            return null;
        }
    }

    protected static String moveNoteToExternal(String noteNamePlusTag, Context context) {
        //converts the internal storage notes to external format
        //can convert both qnote and png files in the internal storage
        //returns null on failure
        String returnStr = null;
        File extDir = null;
        // A name tagged internal moves all of that note's private files; otherwise only a bare
        // ".qnote" stroke file name is handled.
        boolean internal = ImageUtil.isInternalFile(noteNamePlusTag);
        if (internal) {
            // The note's stroke file and page files go into a directory of the same name under
            // the public root.
            String intNoteName = getInternalNoteName(noteNamePlusTag);
            //found all files with the noteName, so convert to png and save in the external storage
            extDir = getExternalNoteDirectory(intNoteName);

            List<String> convertedFileList = new ArrayList<String>();

            String[] filesList = context.fileList();
            for (String testFileStr: filesList) {
                // outputOpened lets the finally block close the page stream only when it was
                // created for this file.
                boolean outputOpened = false;
                FileOutputStream outStream = null;

                try {
                    // Page files keep their number: "QNote1_2.png" is written to the note folder
                    // as the external prefix plus "2.png".
                    if (isIntFileName(testFileStr, intNoteName)) {
                        int pgIdx = getPNGNoteIdx(testFileStr);
                        String extFileName = getExtFileName(context, pgIdx);

                        File extFile = new File(extDir, extFileName);

                        Bitmap bitmap = ImageUtil.getInternalImgFile(context, testFileStr);

                        outStream = new FileOutputStream(extFile);
                        outputOpened = true;

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                    } else if (testFileStr.equals(FileManager.getInternalNoteStrokeFileName(intNoteName))) {
                        copyStrokeFileToExternal(context, extDir, testFileStr);
                    } else {
                        //not for us
                        continue;
                    }

                    convertedFileList.add(testFileStr);
                } catch (Exception e) {
                    // On any failure the whole external folder and its contents are removed; the
                    // private files stay as they were and null is returned.
                    File[] files = extDir.listFiles();
                    for (File file: files) {
                        file.delete();
                    }

                    extDir.delete();
                    return null;
                } finally {
                    try {
                        if (outputOpened) {
                            outStream.close();
                        }
                    } catch (Exception ie) {
                    }
                }
            }

            //all the files converted successfully, so delete the internal copies
            for (String intFile: convertedFileList) {
                context.deleteFile(intFile);
            }
        } else {
            //maybe its the stroke file only
            if (noteNamePlusTag.endsWith(".qnote")) {
                // Untagged stroke file: the folder name is the text before ".qnote" with "Note "
                // swapped for the new-note prefix, so "Note 3.qnote" gives the prefix followed by
                // "3".
                String extNoteName = noteNamePlusTag.substring(0, noteNamePlusTag.indexOf(".qnote"));

                extNoteName = extNoteName.replace("Note ", context.getString(R.string.newNoteNamePrefix));
                extDir = getExternalNoteDirectory(extNoteName);

                try {
                    copyStrokeFileToExternal(context, extDir, noteNamePlusTag);
                    // The private stroke file is deleted only after the copy returned without
                    // throwing.
                    context.deleteFile(noteNamePlusTag);
                } catch (Exception e) {
                    File[] files = extDir.listFiles();
                    for (File file: files) {
                        file.delete();
                    }

                    extDir.delete();
                    // Clearing extDir makes this branch return null after its partial folder is
                    // removed.
                    extDir = null;
                }
            }
        }

        // A non-null extDir means success; the result is the folder's absolute path tagged
        // "external".
        if (extDir != null) {
            returnStr = extDir.getAbsolutePath() + "external";
        }

        return returnStr;
    }

    /**
     * Copies a private stroke file as text into extDir under the fixed name "_strokes.qnote".
     * Errors are passed on to the caller, which then rolls back.
     */
    protected static void copyStrokeFileToExternal(Context context, File extDir, String strokeFileName) throws Exception {
        InputStream is = null;
        FileOutputStream outStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter writer = null;

        try {
            // This fixed name ends in "qnote" and holds no page number, so
            // getExternalNoteFileNames and moveNoteToInternal treat it as the stroke file.
            String extFileName = "_strokes.qnote";

            is = context.openFileInput(strokeFileName);
            inputStreamReader = new InputStreamReader(is);
            reader = new BufferedReader(inputStreamReader);

            File strokeFile = new File(extDir, extFileName);
            outStream = new FileOutputStream(strokeFile);
            outputStreamWriter = new OutputStreamWriter(outStream);
            writer = new BufferedWriter(outputStreamWriter);

            // Line-by-line copy: each line read is written back followed by a line separator.
            String line = reader.readLine();
            while (line != null) {
                writer.write(line);
                writer.newLine();

                line = reader.readLine();
            }

            writer.flush();
        } finally {
            // Closing errors are ignored, so they cannot hide an exception thrown by the copy
            // itself.
            try {
                if (is != null) {
                    is.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ie) {
            }
        }
    }
}
