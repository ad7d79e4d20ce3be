/*
 * Grid adapter that offers every page of every saved note, not just each note's first page. Each
 * entry's name is the note name with its storage prefix stripped, a comma, and the page index; a
 * note "x" with three pages yields "x,0", "x,1" and "x,2". Loading happens on the handler given to
 * the constructor, and the grid refreshes through notifyDataSetChanged once every note is
 * processed.
 */
package com.app.aha.qnotes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.app.aha.qnotes.FileManager;
import com.app.aha.qnotes.PNGManager;
import com.app.aha.qnotes.R;

import java.util.ArrayList;
import java.util.List;

import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.utils.ImageUtil;

public class ImageAdapterAll extends ImageAdapter {
    /**
     * Must be set before init runs, because init posts its loading work to it.
     */
    private Handler _handler;

    public ImageAdapterAll(Context c, Handler handler) {
        _handler = handler;
        init(c);
    }

    /**
     * Lists start empty; the posted runnable fills them later on the handler's thread and then
     * tells the grid that the data changed.
     */
    public void init(Context c) {
        _context = c;
        _notesNameList = new ArrayList<String>();
        _notesImageList = new ArrayList<Bitmap>();

        _handler.post(new Runnable() {
            @Override
            public void run() {
                // The loop runs on the handler's thread and appends to the same lists the grid
                // reads.
                List<String> notesNameList = FileManager.getFileList(_context);
                for (String fileName : notesNameList) {
                    List<NotePage> pages = FileManager.loadNote(_context, fileName);
                    // A name that is neither external nor internal keeps its full form.
                    String fileNameStripped = fileName;
                    if (ImageUtil.isExternalFile(fileName)) {
                        fileNameStripped = PNGManager.getExternalNoteName(fileName);
                    } else if (ImageUtil.isInternalFile(fileName)) {
                        fileNameStripped = PNGManager.getInternalNoteName(fileName);
                    }

                    // A note that fails to load (null pages) adds no entries and no toast.
                    if (pages != null) {
                        int pgIdx = 0;
                        for (NotePage pg : pages) {
                            _notesImageList.add(ThumbnailFactory.createBigThumbNailBitmap(_context, pg));
                            // QNotesAppWidgetConfigure later splits this at the first comma to
                            // recover the note name.
                            _notesNameList.add(fileNameStripped + "," + pgIdx);
                            pgIdx++;
                        }
                    }
                }

                if (_notesImageList.size() == 0) {
                    Toast.makeText(_context,
                            R.string.noNotesSavedWidgetMsg, Toast.LENGTH_LONG).show();
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Counts images rather than names. Both lists grow in step, so the grid shows nothing until
     * the runnable has run.
     */
    public int getCount() {
        return _notesImageList.size();
    }
}
