/*
 * Dialog showing saved note names in a grid: a tap opens that note through the parent activity and
 * closes the dialog, and a long press asks for confirmation and then deletes. The grid gets its
 * adapter only when init runs, which posts the adapter setup to the observer's handler and then
 * notifies the observer. onCreate must have run before that posted task, because the task uses
 * gridView. After each delete the entry leaves the adapter, and the dialog closes itself once no
 * names remain.
 */
package com.app.aha.qnotes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.app.aha.qnotes.widget.ImageAdapter;

import java.util.List;

public class OpenNoteDialog extends Dialog {	
	private Context _context;
	private QNotesActivity _parent;
	private List<String> _notesNamesList = null;
	private GridView gridView;
	private ImageAdapter imgAdapter;

	public OpenNoteDialog(QNotesActivity parent, List<String> initFileNamesList) {
		super(parent);
		_context = parent;
		_parent = parent;
		_notesNamesList = initFileNamesList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.open_note);	    
		setTitle(R.string.openLabel);
		gridView = (GridView) findViewById(R.id.openNoteGridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				noteSelected((String)gridView.getAdapter().getItem(position));
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				handleLongClick(position);
				return true;
			}

		});


	}	

	/**
	 * Replaces the list given to the constructor; the posted task reads _notesNamesList when it
	 * runs, not when init is called.
	 */
	public void init(List<String> fileNamesList, final QNotesActivity.ActivityObserver actObserver) {
		_notesNamesList = fileNamesList;
		actObserver.getHandler().post(new Runnable() {
			public void run() {
				imgAdapter = new ImageAdapter(_context, _notesNamesList);//initialize only AFTER activity has been displayed
				gridView.setAdapter(imgAdapter);
				// The observer is told only after the adapter is in place, so anything it does can
				// rely on a populated grid.
				actObserver.onOpenDialogDisplayed();
			}
		});
	}

	/**
	 * position is final so the Yes handler, which runs later, deletes the item that was
	 * long-pressed.
	 */
	protected void handleLongClick(final int position) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(_parent);
		alertbox.setTitle(R.string.confirmLabel);
		alertbox.setCancelable(true);
		alertbox.setMessage(R.string.confirmDelete);
		alertbox.setPositiveButton(R.string.yesLabel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// The name is looked up when Yes is clicked, using the position captured at the
				// long press.
				String fileName = (String)gridView.getAdapter().getItem(position);
				boolean success = _parent.doDeleteNote(fileName);
				if(success) {
					imgAdapter.removeFileName(position);
					// Setting the adapter again makes the grid redraw without the removed entry.
					gridView.setAdapter(imgAdapter);
				}
				// Checked whether or not the delete succeeded; a failed delete with names left
				// keeps the dialog open.
				if(imgAdapter.getCount() == 0) {
					Toast.makeText(_context, R.string.noNotesSavedMsg,
							Toast.LENGTH_SHORT).show();
					OpenNoteDialog.this.dismiss();
				}
			}
		});
		alertbox.setNegativeButton(R.string.cancelButtonLabel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		alertbox.create().show();
	}


	private void noteSelected(String fileName) {
		_parent.flattenNoteAndLoadNewFile(fileName, 0);
		dismiss();
	}

}
