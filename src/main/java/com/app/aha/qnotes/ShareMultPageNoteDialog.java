/*
 * Shows a grid of page thumbnails that the user can tick, then shares the ticked pages as images.
 * init stores the page list, builds one thumbnail per page and a selection array with every entry
 * false. onCreate wires up the share and select-all buttons and attaches the adapter. The
 * selection array is the state that all parts share: the adapter's clicks toggle single entries,
 * select-all sets every entry, and share turns ticked positions into 1-based page numbers for
 * ShareManager. init must run before either button is pressed, because both read the arrays it
 * creates.
 */
package com.app.aha.qnotes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.aha.qnotes.widget.ThumbnailFactory;

import java.util.ArrayList;
import java.util.List;

import org.tallatix.drawlib.components.NotePage;

public class ShareMultPageNoteDialog extends Dialog {

	Button shareButton;
	Button selectAllButton;
	GridView gridView;
	
	private Boolean thumbnailsSelection[];
	private Bitmap pagesThumbnails[];
	/**
	 * True while the button offers to select all and false while it offers to unselect all; it is
	 * changed together with the button label.
	 */
	boolean isSelectAllOption;

	/**
	 * Empty until init replaces it, so the grid shows no cells before then.
	 */
	List<NotePage> pages = new ArrayList<NotePage>();
	String currentFileName;
	
	public ShareMultPageNoteDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_mult_pages);

		setTitle(R.string.shareDialogTitle);

		shareButton = (Button)findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareButtonClicked();
			}
		});
		
		isSelectAllOption = true;
		selectAllButton = (Button)findViewById(R.id.selectAllButton);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAllButtonClicked();
			}
		});
		selectAllButton.setText(R.string.selectAllButtonLabel);
		
		gridView = (GridView)findViewById(R.id.shareMultNoteGridView);
		
		ShareImageAdapter adapter = new ShareImageAdapter();
		gridView.setAdapter(adapter);
	}
	
	public class ShareImageAdapter extends BaseAdapter {
		
		private LayoutInflater _inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the NotePage.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Inflates a new cell only when no recycled view is offered; a recycled view carries
			// its holder in its tag.
			if( convertView == null ){
				holder = new ViewHolder();
				convertView = _inflater.inflate(R.layout.note_page_item, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.pageImage);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.pageItemCheckBox);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The position is stored as the view id so the click listener can read it back; it is
			// set again on every bind because a recycled cell may now show a different page.
			holder.imageview.setId(position);
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = v.getId();
					processSelectionFlag(position);
					// Redraws the grid so the checkbox in the tapped cell shows the new state.
					notifyDataSetChanged();
				}
			});
			
			holder.checkbox.setId(position);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = v.getId();
					// The checkbox has already flipped itself when tapped; setting it from the
					// array afterwards keeps the box and the array in agreement without redrawing
					// the grid.
					processSelectionFlag(position);
					((CheckBox) v).setChecked(thumbnailsSelection[position]);
				}
			});

			holder.imageview.setImageBitmap(pagesThumbnails[position]);
			holder.checkbox.setChecked(thumbnailsSelection[position]);
			holder.id = position;
			return convertView;
		}

		protected void processSelectionFlag(int position) {
			if (thumbnailsSelection[position]) {
				thumbnailsSelection[position] = false;
			} else {
				thumbnailsSelection[position] = true;
			}
			
			updateSelectAllButton();
		}
		
		/**
		 * When every entry is true, for example three of three pages ticked, the label switches to
		 * unselect all. With an empty array the loop finds nothing unticked, so the label also
		 * shows unselect all.
		 */
		protected void updateSelectAllButton() {
			boolean isAllItemsSelected = true;
			for( int i = 0; i < thumbnailsSelection.length; i++ ) {
				if( !thumbnailsSelection[i] ) {
					isAllItemsSelected = false;
					break;
				}
			}
			//change the button label depending on whether we now need to select all, or unselect all.
			if( isAllItemsSelected ) {
				isSelectAllOption = false;
				selectAllButton.setText(R.string.unSelectAllButtonLabel);
			}else {
				isSelectAllOption = true;
				selectAllButton.setText(R.string.selectAllButtonLabel);
			}
		}
	}
	
	class ViewHolder {
		ImageView imageview;
		CheckBox checkbox;
		int id;
	}
	
	/**
	 * May run before onCreate, while selectAllButton is still null, so the button is reset only if
	 * it exists. Every page's thumbnail is built here, on the calling thread.
	 */
	public void init(String currFileName, List<NotePage> pgList) {
		currentFileName = currFileName;
		pages = pgList;
		pagesThumbnails = new Bitmap[pages.size()];
		thumbnailsSelection = new Boolean[pages.size()];
		
		Context c = getContext();
		
		for( int i = 0; i < pages.size(); i++ ) {
			pagesThumbnails[i] = ThumbnailFactory.createBigThumbNailBitmap( c, pages.get(i));
			// The array holds boxed Booleans, which start as null, so each entry must be set here
			// before the adapter and the buttons unbox it.
			thumbnailsSelection[i] = false;
		}
		
		if( selectAllButton != null ) {
			isSelectAllOption = true;
			selectAllButton.setText(R.string.selectAllButtonLabel);
		}
	}

	protected void shareButtonClicked() {
		ArrayList<Integer> pgIndexes = new ArrayList<Integer>();
		
		for( int i = 0; i < thumbnailsSelection.length; i++ ) {
			if( thumbnailsSelection[i] ) {
				// Positions start at 0 and page indexes at 1: ticks at positions 0 and 2 give [1,
				// 3], which goes to the multi-page intent.
				pgIndexes.add(i+1);
			}
		}
		
		Context c = getContext();
		Intent shareIntent = null;
		
		if( pgIndexes.size() == 1 ) {
			shareIntent = ShareManager.createSingleShareIntent(c, currentFileName, pgIndexes.get(0));
		}
		else if( pgIndexes.size() > 1 ) {
			shareIntent = ShareManager.createMultiShareIntent(c, currentFileName, pgIndexes);
		}
		else {
			//no page selected...Let the user know.
			Toast.makeText(c, R.string.noSharePagesSelected, Toast.LENGTH_SHORT).show();
		}
		
		if( shareIntent != null ) {
			c.startActivity(Intent.createChooser(shareIntent, c.getString(R.string.multiShareText)));
		}
	}
	
	/**
	 * Pressing the button flips between the two modes and applies the new state to every page,
	 * then notifies the adapter so all visible checkboxes redraw.
	 */
	protected void selectAllButtonClicked() {
		boolean selectionFlag = false;
	
		if( isSelectAllOption ) {
			isSelectAllOption = false;
			selectAllButton.setText(R.string.unSelectAllButtonLabel);
			selectionFlag = true;
		}
		else {
			isSelectAllOption = true;
			selectAllButton.setText(R.string.selectAllButtonLabel);
			selectionFlag = false;
		}
		
		for( int i = 0; i < thumbnailsSelection.length; i++ ) {
			thumbnailsSelection[i] = selectionFlag;
		}
		
		((ShareImageAdapter)gridView.getAdapter()).notifyDataSetChanged();
	}
}
