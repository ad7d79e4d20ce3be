/*
 * Grid adapter that pairs each note file name with a big thumbnail of that note's first page. init
 * renders every thumbnail up front, in the same order as the names, so the name list and the image
 * list stay index-aligned. getItem returns the name and getView shows the bitmap at the same
 * position.
 */
package com.app.aha.qnotes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.aha.qnotes.FileManager;

import java.util.ArrayList;
import java.util.List;

import org.tallatix.drawlib.components.NotePage;

public class ImageAdapter extends BaseAdapter {
    protected Context _context;
    protected List<String> _notesNameList;
    protected List<Bitmap> _notesImageList;

    /**
     * Leaves every field null. A subclass must fill them, as ImageAdapterAll does, before any list
     * method is called.
     */
    public ImageAdapter() {
    }

    public ImageAdapter(Context c, List<String> notesNameList) {
        init(c,notesNameList);
    }

    public void init(Context c, List<String> notesNameList) {
        _context = c;
        // The caller's list is kept as is, so removeFileName also removes entries from the
        // caller's list.
        _notesNameList = notesNameList;

        _notesImageList = new ArrayList<Bitmap>();
        for (String fileName: _notesNameList) {
            // Only page 0 of each note is loaded, so each file gets exactly one thumbnail.
            NotePage notePg = FileManager.loadNotePage(c, fileName, 0);
            _notesImageList.add(ThumbnailFactory.createBigThumbNailBitmap(c, notePg));
        }
    }

    public int getCount() {
        return _notesNameList.size();
    }

    public Object getItem(int position) {
        return _notesNameList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes from both lists at the same index to keep them aligned. The grid only redraws once
     * the adapter is notified.
     */
    public void removeFileName(int position) {
        _notesNameList.remove(position);
        _notesImageList.remove(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: each call builds a new ImageView sized to the big thumbnail.
        ImageView imgView = new ImageView(_context);

        imgView.setImageBitmap(_notesImageList.get(position));
        imgView.setLayoutParams(new AbsListView.LayoutParams(ThumbnailFactory.BIG_THUMBNAIL_WIDTH,
                ThumbnailFactory.BIG_THUMBNAIL_HEIGHT));
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setPadding(8, 8, 8, 8);
        return imgView;
    }
}
