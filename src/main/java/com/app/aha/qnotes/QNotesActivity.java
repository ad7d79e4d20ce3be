package com.app.aha.qnotes;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aha.qnotes.service.FlattenNoteService;
import com.app.aha.qnotes.widget.QNotesAppWidgetConfigureLandscape;
import com.app.aha.qnotes.widget.QNotesAppWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.tallatix.drawlib.DrawActivity;
import org.tallatix.drawlib.DrawCanvasPanel;
import org.tallatix.drawlib.components.NotePage;
import org.tallatix.drawlib.history.HistoryObject;
import org.tallatix.drawlib.utils.ImageUtil;

public class QNotesActivity extends DrawActivity {
	public static final int MAX_FILE_NAME_DISPLAY = 20;
    protected static final int OPEN_FILE_DIALOG = 1;
	protected static final int CHANGE_THICKNESS_DIALOG = 2;
	protected static final int SHARE_MULTI_PAGE_NOTE_DIALOG = 3;
	/* constants used to see what followon op to do */
	protected static final int FOLLOW_ON_SAVE_NO_OP = 0; // when hit save button
	protected static final int FOLLOW_ON_SAVE_NEW_NOTE = 2; // for 'new note' menu item
	protected static final int FOLLOW_ON_SAVE_LOAD_NOTE = 3; // when 'open' a note from file manager 
	/**
	 * Read by processFollowOnOp after a successful save. The save button resets it to
	 * FOLLOW_ON_SAVE_NO_OP.
	 */
	private int _saveFollowOnOp = FOLLOW_ON_SAVE_NO_OP;
	/* buttons */
	public Button saveButton;
	protected Button undoButton;
	protected Button redoButton;
	private Button newPageButton;
	private Button prevPageButton;
	private Button nextPageButton;
	private Button eraserButton;
	private Button openButton;
	private Button colorButton;
	private Button settingsButton;
	/* picture num view item */
	private TextView pageNumView;
	/* dialog for load note */
	private ProgressDialog progressDlg;
	/* flag set to true when onCreate gets called
	 *  - checked once the drawing surface has been created
	 */
	private boolean _onCreateCalled = false;
	/* flag used to prevent incorrect sequencing of 
	 * onNewIntent and onStart 
	 */
	private boolean _onNewIntentCalled = false;
	/* file names currently stored */
	private List<String> currentFileNamesList = new ArrayList<String>();
	/* menu bar */
	private Menu menuBar;
	/* share action provider */
	private ShareActionProvider shareActionProvider;
	/* handler and observer for callbacks on the activity thread */
	private Handler _handler;
	private ActivityObserver _actObserver;
	/* flag telling whether the note needs to be flattened (saved) */
	public boolean isNeedFlattening = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.qnotes);
        
        // show any newly added features
        try {
        	// get stored version code
        	int currStoredVersionCode = 
        		SettingsSingleton.getInstance().getAppCurrVersionCode(getApplicationContext());
        	
        	// Any failure reading the stored or installed version is swallowed. The update message
        	// is then skipped, but start-up continues.
        	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		int versionCode = pInfo.versionCode;
    		if (versionCode > currStoredVersionCode) {
    			// we are installing a new version
    			UpdateMessageDisplay.showUpdateMsg(this);
    			// Storing the new code means the message is shown only once per upgrade.
    			SettingsSingleton.getInstance().setAppCurrVersionCode(getApplicationContext(), versionCode);
    		}
                		
        }
        catch(Exception e) {
        }
        

        // show EULA agreement. must be done onCreate
        Eula.show(this);
        
        // Consumed by notifySurfaceCreated, so the last note is loaded at most once per onCreate.
        _onCreateCalled = true;
        
        newPageButton = (Button)findViewById(R.id.newPageButton);
        newPageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label and stored page number move to the last index, and adding a page
				// counts as an unsaved change.
				addNewPage();
				// set view to the newly created page
				int newPageNum = pageList.size() - 1;
				setPageNumView(newPageNum);
				
				notifySaveableAction();
			}
		});
        
        prevPageButton = (Button)findViewById(R.id.prevButton);
        prevPageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int currPos = SettingsSingleton.getInstance().getCurrentPageNum(getApplicationContext());
				// Page 0 has no left neighbour, so the click does nothing there. The stored page
				// number is kept in step by setPageNumView.
				if (currPos !=0) {
					// move left one page
					int newPos = currPos - 1;
					// set page to left
					drawPanel.setCurrPage(pageList.get(newPos));
					setPageNumView(newPos);
				}
			}
		});
        
        nextPageButton = (Button)findViewById(R.id.nextPageButton);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currPos = SettingsSingleton.getInstance().getCurrentPageNum(getApplicationContext());
				// move right one page
				int newPos = currPos + 1;
				// On the last page the click does nothing.
				if (newPos < pageList.size()) {
					// set page to right
					drawPanel.setCurrPage(pageList.get(newPos));
					setPageNumView(newPos);
				}
				
			}
		});
        
        eraserButton = (Button)findViewById(R.id.eraseButton);
        eraserButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean eraseMode = isEraseMode();
				setEraseMode(!eraseMode);
				if (isEraseMode()) {
                	eraserButton.setBackgroundResource(R.drawable.eraser_enabled);
                }
                else {
                	eraserButton.setBackgroundResource(R.drawable.e_eraser);
                }
			}
		});
        
        undoButton = (Button)findViewById(R.id.undoButton);
		undoButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				undoLastAction();
			}
		});
		// Undo and redo start disabled. The notify callbacks enable them as history builds.
		undoButton.setEnabled(false);
		
		redoButton = (Button)findViewById(R.id.redoButton);
		redoButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				redoAction();
			}
		});
		redoButton.setEnabled(false);
        
        settingsButton = (Button)findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLineThicknessDialog();		
			}
		});
     
        colorButton = (Button)findViewById(R.id.colorButton);
        colorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showColorPickerDialog();
			}
		});
        
        saveButton = (Button)findViewById(R.id.saveButton);
        saveButton.setEnabled(false); // MUST be after setContentView()
        saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset so a plain save does not repeat a follow-on op left over from an earlier
				// request.
				_saveFollowOnOp = FOLLOW_ON_SAVE_NO_OP; // this is just an ordinary save op
				saveButtonClicked(true);
			}
		});
        
        
        openButton = (Button)findViewById(R.id.openButton);
        openButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openButtonClicked();
			}
		});
        
        pageNumView = (TextView)findViewById(R.id.pageNum);
        
        drawPanel = (DrawCanvasPanel)findViewById(R.id.canvasPanel);
        // needed for storing height/width info at run time
        if (drawPanel != null) {
        	drawPanel.registerDrawActivity(this);
        }
        
        // establish default location of storing notes
        SettingsSingleton.getInstance().isExternalStorageMounted(getApplicationContext());
        
        // get background color
        backgroundColor = SettingsSingleton.getInstance().getBackgroundColor(getApplicationContext());
        
        // A first page must exist before setPageNumView below, which labels against
        // pageList.size().
        addNewPage();
    	
        // process the intent that started this activity
        processIntent(getIntent());
        
        // needed for proper display of the page number
        setPageNumView(SettingsSingleton.getInstance().getCurrentPageNum(getApplicationContext()));
        
        currentLineThickness = SettingsSingleton.getInstance().getLineThickness(getApplicationContext());
        currentLineColor = SettingsSingleton.getInstance().getLineColor(getApplicationContext());
        
        // for undo-redo of paths
        setHistoryMode(true);
        
        // Bound to the thread running onCreate, so work posted to it runs on the thread that owns
        // the views.
        _handler = new Handler(); // "couple" with current thread
		_actObserver = new ActivityObserver(_handler); 
	    
	    /* handles issue where the height / width may have changed at run time.
	     * attempt to adjust portraitWidth and landscapeHeight that were just measured at run time.
	     * Cannot eliminate checking of storedPortWidth == -1, as need to make
	     * heights and widths consistent.
	     */
	    Display d = getWindowManager().getDefaultDisplay();
	    Rect rectSize = new Rect();
	    d.getRectSize(rectSize);
	    int dHeight = rectSize.height();
	    int dWidth = rectSize.width();
            
	    int portraitWidth = SettingsSingleton.getInstance().getPortraitWidth(getApplicationContext());
	    // -1 means no dimensions are stored yet. On that first run all four values are filled
	    // together, using the rule that a width in one orientation is the height in the other. For
	    // a 720x1280 portrait display, portraitWidth and landscapeHeight become 720, and
	    // portraitHeight and landscapeWidth become 1280.
	    if (portraitWidth == -1) {
                // so initializing both h and w is consistent		
		boolean isCurrentlyPortrait = false;
		// A square display counts as landscape here.
		if (dHeight > dWidth) 
			isCurrentlyPortrait = true;
                
		int portraitHeight;
		if (isCurrentlyPortrait) {
                    portraitWidth = dWidth;

                    // now set to landscape to get the other dimensions
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // the request takes effect later, so the landscape width is this height
                    d.getRectSize(rectSize);
                    portraitHeight = rectSize.height();

                    // now leave the orientation free again
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else {
                    portraitHeight = dWidth;

                    // now set to portrait to get the other dimensions
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // the request takes effect later, so the portrait width is this height
                    d.getRectSize(rectSize);
                    portraitWidth = rectSize.height();

                    // now leave the orientation free again
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		SettingsSingleton.getInstance().setPortraitWidth(getApplicationContext(), portraitWidth);
                SettingsSingleton.getInstance().setLandscapeHeight(getApplicationContext(), portraitWidth);
                SettingsSingleton.getInstance().setPortraitHeight(getApplicationContext(), portraitHeight);
                SettingsSingleton.getInstance().setLandscapeWidth(getApplicationContext(), portraitHeight);
            }
	    /* only want to adjust one dimension of preference stored-value at run time
	     * - this would be portrait width and landscape height - NOT both 
             * BUT we want to VERIFY that this VALUE was not changed from startup
	     */
	    else {
                // Later starts measure only the current orientation's width. Each stored value
                // that width maps to is compared once. A match sets its verified flag, so this
                // block never rewrites it again. A mismatch overwrites it and leaves it
                // unverified, so it is compared again on the next start.
                int currWidth;
                if (dHeight > dWidth) {
                    currWidth = dWidth;
                    /* work with portrait width and height
                     */
                    Context c = getApplicationContext();
                    boolean isPortraitWidthVerified = 
                        SettingsSingleton.getInstance().getIsPortraitWidthVerified(c); 
                    boolean isLandscapeHeightVerified = 
                        SettingsSingleton.getInstance().getIsLandscapeHeightVerified(c); 
                
                    if (!isPortraitWidthVerified) {
                    	int pWidth = SettingsSingleton.getInstance().getPortraitWidth(c); 
                    	if (pWidth == currWidth) {
                    		SettingsSingleton.getInstance().setIsPortraitWidthVerified(c, true);
                    	}
                    	else {
                    		SettingsSingleton.getInstance().setPortraitWidth(getApplicationContext(), currWidth);
                    	}
                    }
                    if (!isLandscapeHeightVerified) {
                    	int lHeight = SettingsSingleton.getInstance().getLandscapeHeight(c); 
                    	if (lHeight == currWidth) {
                    		SettingsSingleton.getInstance().setIsLandscapeHeightVerified(c, true);
                    	}
                    	else {
                    		SettingsSingleton.getInstance().setLandscapeHeight(getApplicationContext(), currWidth);
                    	}
                    }
                }
                else {
                    // In landscape the current width is both the portrait height and the landscape
                    // width, so both are checked against dWidth.
                    currWidth = dWidth; 
                    Context c = getApplicationContext();
                	boolean isPortraitHeightVerified = 
                        SettingsSingleton.getInstance().getIsPortraitHeightVerified(c); 
                    boolean isLandscapeWidthVerified = 
                        SettingsSingleton.getInstance().getIsLandscapeWidthVerified(c); 
                    
                    if (!isPortraitHeightVerified) {
                    	int pHeight = SettingsSingleton.getInstance().getPortraitHeight(c); 
                    	if (pHeight == currWidth) {
                    		SettingsSingleton.getInstance().setIsPortraitHeightVerified(c, true);
                    	}
                    	else {
                    		SettingsSingleton.getInstance().setPortraitHeight(getApplicationContext(), currWidth);
                    	}
                    }
                    if (!isLandscapeWidthVerified) {
                    	int lWidth = SettingsSingleton.getInstance().getLandscapeWidth(c); 
                    	if (lWidth == currWidth) {
                    		SettingsSingleton.getInstance().setIsLandscapeWidthVerified(c, true);
                    	}
                    	else {
                    		SettingsSingleton.getInstance().setLandscapeWidth(getApplicationContext(), currWidth);
                    	}
                    }
                }

	    }
    }
    
    /**
    * This handles the case when we are in single top mode and a new intent 
    * is passed to the existing activity rather than launching a new one.
    */
    @Override
    public void onNewIntent(Intent intent) {
    	String newFileName = processIntent(intent);
    	if (newFileName != null) {
        	// need to load noteName
        	loadFile(newFileName, SettingsSingleton.getInstance().getCurrentPageNum(getApplicationContext()));
    	}
    	// getIntent() is not set to this intent. This flag makes the next onStart skip
    	// getIntent() instead of loading its note again, and onStart clears the flag.
    	_onNewIntentCalled = true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /* stores height/width info at run time. Needed for
     * managing pref settings for run time of qnotes on different
     * android devices.
     */
    @Override
    public void storeCurrHeightWidth(int orientation, int currWidth) {
        // Same pairing as in onCreate: the portrait width is also stored as the landscape height,
        // and the landscape width as the portrait height. Any orientation other than
        // SCREEN_ORIENTATION_PORTRAIT is treated as landscape.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
		SettingsSingleton.getInstance().setPortraitWidth(getApplicationContext(), currWidth);
		SettingsSingleton.getInstance().setLandscapeHeight(getApplicationContext(), currWidth);
                
	}
	else {
		SettingsSingleton.getInstance().setLandscapeWidth(getApplicationContext(), currWidth);
		SettingsSingleton.getInstance().setPortraitHeight(getApplicationContext(), currWidth);
            
	}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menuitems, menu); 
	    
	    // Locate ShareActionProvider
	    MenuItem shareItem = menu.findItem(R.id.menuItemShareOnePage);
	    shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	    
	    // updateShareMenuItem uses this and does nothing until it is set.
	    menuBar = menu; 	// save menu bar for disabling, enabling later
	    
	    return true;
	}	
	
	/** 
	 * Updates the visibility and titles of the menu items before the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// see if must disable or enable features that are dependent on sd-card presence
		boolean isExtStorageMounted = SettingsSingleton.getInstance().isExternalStorageMounted(getApplicationContext());
		
                // Runs each time the menu opens, so item visibility follows the current note and
                // storage state. Both note stores are scanned every time.
                MenuItem deleteNoteMenuItem = menu.findItem(R.id.deleteNoteMenuItem);
                String currFileName = SettingsSingleton.getInstance().getCurrFileName(getApplicationContext());	
                if (deleteNoteMenuItem != null) {
                    if (currFileName != null) 
			deleteNoteMenuItem.setVisible(true);
                    else 
			deleteNoteMenuItem.setVisible(false);
		}
                // if no currFileName or extStorageMounted disable move menuitem
                MenuItem moveNoteToOtherMenuItem = menu.findItem(R.id.moveNoteToOtherStorageMenuItem);
		if (moveNoteToOtherMenuItem != null) {
                    // Moving needs a named note and mounted external storage.
                    if (currFileName != null && isExtStorageMounted) {
			moveNoteToOtherMenuItem.setVisible(true);
			// determine if current note title should be 'internal' or 'external'
			boolean isExternal = ImageUtil.isExternalFile(currFileName);
			if (isExternal) {
                            moveNoteToOtherMenuItem.setTitle(R.string.moveNoteToInternalLabel);
			}
			else {
                            moveNoteToOtherMenuItem.setTitle(R.string.moveNoteToExternalLabel);
			}
                    }
                    else {
			moveNoteToOtherMenuItem.setVisible(false);
                    }
		}
		
                // only enable 'move all to internal' if exist external notes
		MenuItem moveAllToInternalMenuItem = menu.findItem(R.id.externalToInternalMenuItem);
		if (moveAllToInternalMenuItem != null) {
                    List<String> externalNotes = new ArrayList<String>();
                    PNGManager.findNotesInExternalStorage(getApplicationContext(), externalNotes);
                    if (externalNotes.size() > 0) {
			moveAllToInternalMenuItem.setVisible(true);
                    }
                    else {
			moveAllToInternalMenuItem.setVisible(false);
                    }
		}
                MenuItem moveAllToExternalMenuItem = menu.findItem(R.id.internalToExternalMenuItem);
		if (moveAllToExternalMenuItem != null) {
                    List<String> internalNotes = new ArrayList<String>();
                    PNGManager.findNotesInInternalStorage(getApplicationContext(), internalNotes);
                    if (internalNotes.size() > 0 && isExtStorageMounted) {
			moveAllToExternalMenuItem.setVisible(true);
                    }
                    else {
			moveAllToExternalMenuItem.setVisible(false);
                    }
		}
			
		updateShareMenuItem();
		return true;
	}
	
	/**
	 * set up when single page share to be invoked
	 */
	private void setupSinglePgShareIntent() {
		String currFileName = getCurrFileName();
		if (currFileName != null) {
			// retrieve the stored item
            Intent shareIntent = ShareManager.createSinglePageShareIntent(getApplicationContext(), 
            		currFileName); 	            
            // attach the intent to the ShareActionProvider
            if (shareActionProvider != null ) {
            	shareActionProvider.setShareIntent(shareIntent);
            } 
		}		
	}
	
	/**
	 * update the share menu item
	 */
	private void updateShareMenuItem() {
		// Does nothing until onCreateOptionsMenu has stored the menu.
		if (menuBar != null) {
			String currFileName = SettingsSingleton.getInstance().getCurrFileName(getApplicationContext());
			// disable the share menu button if there is a need to save
			MenuItem shareMenuItem1 = menuBar.findItem(R.id.menuItemShareOnePage);
			MenuItem shareMenuItem2 = menuBar.findItem(R.id.menuItemShareMultPage);
			// Sharing uses the saved file, so both share items stay hidden while there are unsaved
			// changes (save button enabled) or the note has no name. A note of several pages is
			// shared through the dialog, and a single page through the ShareActionProvider intent.
			if (saveButton.isEnabled() || currFileName == null) { 
				shareMenuItem1.setVisible(false);
				shareMenuItem2.setVisible(false);
			}
			else { 
				// load dialog enable menu item when is a single page
				if (pageList.size() > 1) {
					// MULTIPLE page note loaded
					shareMenuItem1.setVisible(false);
					shareMenuItem2.setVisible(true);
				}
				else {
					// SINGLE page note loaded
					shareMenuItem1.setVisible(true);
					shareMenuItem2.setVisible(false);
					setupSinglePgShareIntent();
				}
			}			
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.newNoteMenuItem:
	            newNoteMenuItemCalled();
	            break;
	        case R.id.erasePageMenuItem:
	        	clearScreen();
	            break;
	        case R.id.deletePageMenuItem:
	        	deletePageMenuItemCalled();
	            break;
	        case R.id.menuItemShareMultPage:
	  	        showDialog(SHARE_MULTI_PAGE_NOTE_DIALOG);	        	
	        	break;
	        case R.id.deleteNoteMenuItem:
	        	deleteNoteMenuItemCalled();
	            break;
	        case R.id.settingsMenuItem:
	        	settingsMenuItemCalled();
	        	break;
	        case R.id.moveNoteToOtherStorageMenuItem:
	        	moveToOtherStorageMenuItemCalled(item);
	        	break;
	        case R.id.internalToExternalMenuItem:
	        	internalToExternalMenuItemCalled();
	        	break;
	        case R.id.externalToInternalMenuItem:
	        	externalToInternalMenuItemCalled();
	        	break;	   	        
	        case R.id.visitUsMenuItem:
	        	launchBrowserIntent();
	        	break;
	        case R.id.helpMenuItem:
                    HelpDisplay.showHelp(this);
                    break;
	        default:
	        	break;
	    }
	    
	    return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!_onNewIntentCalled) {
			String newFileName = processIntent(getIntent());
			// The launching intent is handled once, so coming back from another screen keeps
			// the note as it is on screen.
			setIntent(new Intent());
			if (newFileName != null) {
	        	// need to load 
	        	loadFile(newFileName, SettingsSingleton.getInstance().getCurrentPageNum(getApplicationContext()));
			}	
		}
		else {
			// reset the flag
			_onNewIntentCalled = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// AutoSaveAtExit 
		boolean isAutoSave = SettingsSingleton.getInstance().getIsAutoSaveAtExit(getApplicationContext());
		if (isAutoSave) {
			// Sends the note to FlattenNoteService only if something changed since the last
			// request. true asks for the saved name to be kept as the current one.
			requestFlattenCurrNote(true);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/* for undo/redo callbacks to set the pageNum */
	@Override
	public void undoAddPage(HistoryObject undoObj) {
		super.undoAddPage(undoObj);
		// Undoing an added page shows the page before it, or the first page.
		setPageNumView(Math.max(undoObj.getPageLocation() -1, 0));
	}
	
	@Override
	public void undoDelPage(HistoryObject undoObj) {
		super.undoDelPage(undoObj);
		// Undoing a deletion shows the restored page at its old position.
		setPageNumView(undoObj.getPageLocation());
	}
	
	@Override
	public void undoErasePage(HistoryObject undoObj) {
		super.undoErasePage(undoObj);
		int currPageNum = SettingsSingleton.getInstance().getCurrentPageNum(getApplicationContext());
		// Only the visible page needs redrawing. Other pages are drawn from pageList when they are
		// next shown.
		if (currPageNum == undoObj.getPageLocation()) {
			// redraw the page 
			drawPanel.setCurrPage(pageList.get(currPageNum));
		} 
	}
	
	@Override
	public void redoAddPage(HistoryObject redoObj) {
		super.redoAddPage(redoObj);
		setPageNumView(redoObj.getPageLocation());
	}
	
	@Override
	public int redoDelPage(HistoryObject redoObj) {
		int newCurrPageIdx = super.redoDelPage(redoObj);
		setPageNumView(newCurrPageIdx);
		return newCurrPageIdx;
	}
	
	@Override
	public void redoErasePage(HistoryObject redoObj) {
		super.redoErasePage(redoObj);
		int erasePageIdx = redoObj.getPageLocation();
		int currPageLocation = 
			SettingsSingleton.getInstance().getCurrentPageNum(getApplicationContext());

		// Only the visible page needs clearing on screen.
		if (erasePageIdx == currPageLocation) {
			drawPanel.clearCurrentPage();
		}

	}
	
	/**
	 * Notify the activity that new stroke data is being stored in the undo list.
	 * This includes enabling (if needed) save button.
	 * 
	 */
	@Override
	public void notifyStoreUndoHistObj() {
	    // enable save button, set drawable, set save mode
	    notifySaveableAction();
	     
		/* workout whether to enable/disable undoButton
		 */ 
		int undoListSize = histManager.getUndoListSize();
		// A new stroke starts a new branch of history. The undo button follows the undo list,
		// while redo is always disabled and its list cleared below.
		if (undoListSize > 0) {
			undoButton.setEnabled(true);
			undoButton.setBackgroundResource(R.drawable.undo);
		}
		else {
			undoButton.setEnabled(false);
			undoButton.setBackgroundResource(R.drawable.undo_gray);
		}
		/* disable redo button
		 */
		redoButton.setEnabled(false);
		redoButton.setBackgroundResource(R.drawable.redo_gray);
		
		// clear the redo list
		histManager.clearRedoList();
	}

	/**
	 * Notify the activity that an undo action has
	 * been requested.
	 */
	@Override
	public void notifyUndoAction() {
        updateUndoRedoAction();
	}
	
	/** 
	 * Notify the activity that a redo action has
	 * been requested.
	 */
	@Override
	public void notifyRedoAction() {
        updateUndoRedoAction();
	}
	
	/**
	 * Updates undo-redo action.
	 */
	public void updateUndoRedoAction() {
		/* workout whether to enable/disable undoButton
		 */ 
		int undoListSize = histManager.getUndoListSize();
		if (undoListSize > 0) {
			undoButton.setEnabled(true);
			undoButton.setBackgroundResource(R.drawable.undo);
		}
		else {
			undoButton.setEnabled(false);
			undoButton.setBackgroundResource(R.drawable.undo_gray);
		}
		/* enable/disable redoButton
		 */
		int redoListSize = histManager.getRedoListSize();
		if (redoListSize > 0) {
			redoButton.setEnabled(true);
			redoButton.setBackgroundResource(R.drawable.redo);
		}
		else {
			redoButton.setEnabled(false);
			redoButton.setBackgroundResource(R.drawable.redo_gray);
		}
		
	}
	
	/**
	 * Notify the activity that a saveable action has taken place,
	 * by enabling save button etc
	 */
	@Override
	public void notifySaveableAction() {
		// flag the fact we need to save
		SettingsSingleton.getInstance().setSaveMode(true);

		// enable save button
		saveButton.setEnabled(true);
		saveButton.setBackgroundResource(R.drawable.save);
		
		isNeedFlattening = true; // inform that need to save if nec
	  	updateShareMenuItem(); // disable the share menu button temporarily
	}
	
	@Override
	public void notifySurfaceCreated() {
		// The flag limits this to the first surface after onCreate. Later surface recreations keep
		// the note already in memory. Without the startup option the stored name is cleared, so
		// the blank note gets a fresh name when saved.
		if (_onCreateCalled) {
			_onCreateCalled = false; // reset
			
			/* if user has specified in settings option to 
			* 'loadLastNoteAtStartup' then read in the note here
			*/
			boolean isLoadNoteAtStartup = 
				SettingsSingleton.getInstance().getIsStartupLoadLastNote(getApplicationContext()); 
			String currFileName = SettingsSingleton.getInstance().getCurrFileName(getApplicationContext());
			if (currFileName != null && isLoadNoteAtStartup) {
				// retrieve the last page 
				loadFile(currFileName, SettingsSingleton.getInstance().getCurrentPageNum(getApplicationContext()));
			}
			else {
				// start with no current note
				SettingsSingleton.getInstance().setCurrFileName(getApplicationContext(), null);
			}
		}
	}
	
    /**
     * Called from onSaveSuccess once the save has finished. NEW_NOTE clears the screen and
     * LOAD_NOTE opens the load dialog.
     */
    public void processFollowOnOp() {
    	// process any followon op, that requires user confirmation that note was saved
    	switch (_saveFollowOnOp) {
    		case FOLLOW_ON_SAVE_NO_OP:
    			// do nothing
    			break;
    		case FOLLOW_ON_SAVE_NEW_NOTE:
		        removeNoteFromScreen();
    			break;
    		case FOLLOW_ON_SAVE_LOAD_NOTE:
    			displayLoadDialog();
    			break;
    		default:
    			break;
    	}    	
    }

	/**
	 * Get the height of the current screen
	 * 
	 * @param width
	 * @return
	 */
	@Override
	public int getTrueHeight(int width) {
		// Orientation is judged by comparing the visible view height with the given width. A
		// stored height for that orientation replaces the measured one, and -1 means none is
		// stored. With width 720, visible height 1100 and a stored portrait height of 1280, the
		// result is 1280.
		int viewHeight = getViewVisibleHeight();
		
		// check to see if have a stored current height/width.
		int storedHeight;
		
		if (viewHeight > width)  { // portrait mode
			// does a portrait height exist
			storedHeight = SettingsSingleton.getInstance().getPortraitHeight(getApplicationContext());
			if (storedHeight != -1) {
				viewHeight = storedHeight;
			}
		}
		else {
			// does a landscape height exist
			storedHeight = SettingsSingleton.getInstance().getLandscapeHeight(getApplicationContext());
			if (storedHeight != -1) {
				viewHeight = storedHeight;
			}				
		}
		
		return viewHeight;
	}
	
	/**
	 * record a new file name selected from an intent
	 * @param intent
	 */
	protected String processIntent(Intent intent) {
		/* If the callback is from the widget (i.e. action = appwidgetFileName) then we
    	 * need to open the required displayed note 
    	 */
    	String newFileName = null;
    	// Only widget launches carry an action containing "com.app.aha.qnotes.appwidgetFileName.",
    	// with the widget id as the text after the last dot. Any other intent, or a widget id with
    	// no stored note, returns null and changes no settings.
    	if (intent.getAction() != null) {
    		String actionStr = intent.getAction();
    		if (actionStr.indexOf(QNotesAppWidgetProvider.WIDGET_FILENAME_ACTION) != -1) {
    			// we are to load a file
    			/* get appwidgetid
    			 */
    			String widgetId = actionStr.substring(actionStr.lastIndexOf(".") + 1);
    			// get the fileName associated with the given widgetID
    			String fileNameAndPgNum = 
    				SettingsSingleton.getInstance().getNoteNameFromAppWidgetId(getApplicationContext(), widgetId); 
    			if (fileNameAndPgNum != null) {
    				// filter off the pgNum portion
    				String fileName = SettingsSingleton.parseFileNamePgNumStr(fileNameAndPgNum);
    				// retrieve the file location (internal or external)
    				String fileLocation = 
    					PNGManager.findFileLocation(getApplicationContext(), fileName);
    				// The stored value is the note name, a comma, then the page index, optionally
    				// followed by "<landscape>". For example ",2<landscape>" after the name gives
    				// page index 2. With no comma the page is 0.
    				int pgIdx = 0;
    				// extract the pg num
    				int commaIdx = fileNameAndPgNum.indexOf(",");
    				if (commaIdx != -1) {
    					// retrieve the page number
    					String pgIdxStr = fileNameAndPgNum.substring(commaIdx + 1);    				
    					// Only the digits before the tag are parsed. A non-numeric page part makes
    					// Integer.parseInt throw NumberFormatException out of this method.
    					int landscapeTagIdx = pgIdxStr.indexOf(QNotesAppWidgetConfigureLandscape.LANDSCAPE_WIDGET_TAG);
    					if (landscapeTagIdx != -1) {
    	    				pgIdx = Integer.parseInt(pgIdxStr.substring(0, landscapeTagIdx));
    	    				
    					}
    					else {
    	    				pgIdx = Integer.parseInt(pgIdxStr);    						
    					}
    				}
    				    				
    				// need to save these in the settings singleton
    				SettingsSingleton.getInstance().setCurrFileName(getApplicationContext(), 
    						fileLocation);
    				// Both values are stored before returning, so callers read the widget's page
    				// back through getCurrentPageNum when loading.
    				SettingsSingleton.getInstance().setCurrentPageNum(getApplicationContext(), 
    						pgIdx);
    				newFileName = fileLocation;
    		    }		
    		}
    	}
    	// null if there was no new file to open
    	return newFileName;
	}
	
	/**
	 * Creates the various dialogs on the screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		    case OPEN_FILE_DIALOG:
			    dialog = new OpenNoteDialog(this, currentFileNamesList);
                break;
            case CHANGE_THICKNESS_DIALOG:
            	dialog = new ChangeLineThicknessDialog(this, _actObserver);
            	break;
            case SHARE_MULTI_PAGE_NOTE_DIALOG:
            	dialog = new ShareMultPageNoteDialog(this);
            	break;
		    default:
                break;
		}
		
		return dialog;
	}
	
	/**
	 * Prepare the supported dialogs. 
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Runs before every showing of a cached dialog. The open dialog gets the latest list from
		// onFileList, and the share dialog gets the current name and pages.
		switch(id) {
		    case OPEN_FILE_DIALOG:
		    	((OpenNoteDialog)dialog).init(currentFileNamesList, _actObserver);
	            break;
            case CHANGE_THICKNESS_DIALOG:
            	((ChangeLineThicknessDialog) dialog).init();
            	break;
            case SHARE_MULTI_PAGE_NOTE_DIALOG:
            	((ShareMultPageNoteDialog)dialog).init(
            			getCurrFileName(), pageList);
            	break;
		    default:
	            break;

		}
	}
	
	/**
	 * Move note to other storage menu item
	 */
	protected void moveToOtherStorageMenuItemCalled(final MenuItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirmLabel);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.okLabel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doMoveNote(item); 
			    }
		});

		builder.setNegativeButton(R.string.cancelButtonLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing - will close on its own
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// do nothing
			}
		});

		String confirmMsg = getString(R.string.confirmMoveNote);
		builder.setMessage(confirmMsg);

		AlertDialog confirmDlg = builder.create();
		confirmDlg.show();		
	}
	
	/**
	 * Moves the current note to the other storage
	 */
	protected void doMoveNote(MenuItem item) {
		// get current fileName
		String currFileName = SettingsSingleton.getInstance().getCurrFileName(getApplicationContext());
		if (currFileName != null) {
			// The direction is taken from the item's title, which onPrepareOptionsMenu set from
			// whether the current note is external. Any title other than moveNoteToExternalLabel
			// moves the note to internal. The progress dialog is dismissed by onMoveNoteSuccess or
			// onMoveNoteFailed.
			String title = item.getTitle().toString();
			progressDlg = ProgressDialog.show(this, "", 
					getString(R.string.moveNoteProgressMsg), false);
			if (title.equals(getString(R.string.moveNoteToExternalLabel))) {
				// move from internal to external
				PNGManager.moveNoteFromIntToExternalFromMain(_actObserver, getApplicationContext(), currFileName);
			}
			else {
				// move from external to internal
				PNGManager.moveNoteFromExtToInternalFromMain(_actObserver, getApplicationContext(), currFileName);
			}
		}
	}
	
	/**
	 * Moves all notes in External to Internal storage.
	 */
	protected void externalToInternalMenuItemCalled() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirmLabel);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.okLabel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doMoveAllToInternal(); 
			    }
		});

		builder.setNegativeButton(R.string.cancelButtonLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing - will close on its own
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// do nothing
			}
		});

		String confirmMsg = getString(R.string.confirmMoveAllToInternal);
		builder.setMessage(confirmMsg);

		AlertDialog confirmDlg = builder.create();
		confirmDlg.show();		
	}
	
	/**
	 * Move all notes within external storage to internal
	 */
	protected void doMoveAllToInternal() {
			// Dismissed in onMoveAllNoteToInternalCompleted.
			progressDlg = ProgressDialog.show(this, "", 
					getString(R.string.moveAllNotesProgressMsg), false);
			PNGManager.moveAllNotesFromExtToInternalFromMain(_actObserver, getApplicationContext());
	}
	
	/**
	 * Moves all notes in Internal to External storage.
	 */
	protected void internalToExternalMenuItemCalled() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirmLabel);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.okLabel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doMoveAllToExternal(); 
			    }
		});

		builder.setNegativeButton(R.string.cancelButtonLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing - will close on its own
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// do nothing
			}
		});

		String confirmMsg = getString(R.string.confirmMoveAllToExternal);
		builder.setMessage(confirmMsg);

		AlertDialog confirmDlg = builder.create();
		confirmDlg.show();		
	}
	
	/**
	 * Move all notes within internal storage to external
	 */
	protected void doMoveAllToExternal() {
		// Dismissed in onMoveAllNoteToExternalCompleted.
		progressDlg = ProgressDialog.show(this, "", 
				getString(R.string.moveAllNotesProgressMsg), false);
		PNGManager.moveAllNotesFromIntToExternalFromMain(_actObserver, getApplicationContext());
	}

	/**
	 * Delete the current note displayed.
	 */
	protected void deleteNoteMenuItemCalled() {
		// get current fileName
		String fileName = SettingsSingleton.getInstance().getCurrFileName(getApplicationContext());	
		if (fileName != null) {
			deleteNote(fileName);
		}
	}

	/**
	 * Opens up the settings activity
	 */
	protected void settingsMenuItemCalled() {
		Intent intent = new Intent(this, SettingsActivity.class); 
		startActivity(intent);			
	}

	/**
	 * Delete a note menu item.
	 */
	protected void deleteNote(final String fileName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirmLabel);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.okLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDeleteNote(fileName);
			}
		});

		builder.setNegativeButton(R.string.cancelButtonLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing - will close on its own
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// do nothing
			}
		});

		String confirmMsg = getString(R.string.confirmDelete);
		builder.setMessage(confirmMsg);

		AlertDialog confirmDlg = builder.create();
		confirmDlg.show();		
	}

	/**
	 * Delete a note
	 */
	public boolean doDeleteNote(String fileName) {
		boolean result = false;
		
		// A null fileName skips the file deletion and is treated as a successful delete.
		boolean deleteSuccessful = true;
		
    	if (fileName != null) {
    		deleteSuccessful = FileManager.deleteNote(getApplicationContext(), fileName);
    	}
    	
    	String currFileOnScreen = 
			SettingsSingleton.getInstance().getCurrFileName(getApplicationContext());
		
    	// The screen is cleared only after a successful delete.
    	if (deleteSuccessful && currFileOnScreen != null) {
    		// The note on screen is cleared when its stored name contains fileName anywhere, not
    		// only on an exact match.
    		if (currFileOnScreen.indexOf(fileName) != -1) {
    			removeNoteFromScreen();
    		}    		
    	}

        if (!deleteSuccessful) {
            String deleteFailStr = getString(R.string.deleteFailMsg);
            Toast.makeText(getApplicationContext(), deleteFailStr, Toast.LENGTH_SHORT).show();
    	}
        else { 
        	// Widgets are refreshed only after a successful delete.
        	result = true;
        	// need to update all app widgets
        	QNotesAppWidgetProvider.updateAppWidgets(getApplicationContext(), fileName);
        }   
        
        return result;
	}    	
	
	/**
	 * Remove a note from the screen.
	 *
	 */
	protected void removeNoteFromScreen() {
		backgroundColor = SettingsSingleton.getInstance().getBackgroundColor(getApplicationContext()); 
		
		// The page list is cleared and refilled while holding the surface holder's lock, so code
		// drawing under the same lock never finds it empty. addNewPage gives the new note its
		// first page before the lock is released.
		synchronized (drawPanel.getHolder()) {
			// clear all active pages, and recreate them
			pageList.clear();
			addNewPage();
			// reset page view
			setPageNumView(0);
		}
		// reset history mechanism as well
		histManager.clearAllHistory();
		disableUndoRedoButtons();
		// dont need to save any more, as we now are a new note
		saveButton.setEnabled(false);
		saveButton.setBackgroundResource(R.drawable.save_gray);
		/* reset save mode */
		SettingsSingleton.getInstance().setSaveMode(false);
		// reset current filename to null as this is now a new note
		SettingsSingleton.getInstance().setCurrFileName(getApplicationContext(), null);
	}

	/* Disables undo/redo buttons */
	protected void disableUndoRedoButtons() {
		undoButton.setEnabled(false);
		undoButton.setBackgroundResource(R.drawable.undo_gray);
		redoButton.setEnabled(false);
		redoButton.setBackgroundResource(R.drawable.redo_gray);
	}
	
	/**
	 * Delete the current page
	 */
	protected void deletePageMenuItemCalled() {
		int currPageLocation = SettingsSingleton.getInstance().getCurrentPageNum(getApplicationContext());
		// delete the current page
		int newPageLocation = deleteCurrentPage(currPageLocation);
		// update page number
		setPageNumView(newPageLocation);

		// enable save button
		notifySaveableAction();
	}
	
	/**
	 * Re-create a new note
	 */
	protected void newNoteMenuItemCalled() {
		// Must come before removeNoteFromScreen, which clears the pages and sets the current file
		// name to null; the flatten request reads both. false is passed because the note on screen
		// is about to be replaced.
		requestFlattenCurrNote(false); // save the current note first
		
		removeNoteFromScreen();
	}

	/**
	 * Shows a line thickness dialog to adjust the 
	 * line thickness of the Canvas.
	 */
	protected void showLineThicknessDialog() {
		showDialog(CHANGE_THICKNESS_DIALOG);
	}
	
	/**
	 * Shows a Color Changing Dialog
	 */
	@SuppressWarnings("deprecation")
	protected void showColorPickerDialog() {
		// Open a Color Picker Dialog
		int currentColor = SettingsSingleton.getInstance().getLineColor(getApplicationContext()); 
		final ColorPickerDialog pickerDlg = new ColorPickerDialog(this, currentColor);
		pickerDlg.setAlphaSliderVisible(false);
		pickerDlg.setButton(ColorPickerDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setNewLineColor(pickerDlg.getColor());
            }
		}); 
		pickerDlg.setButton(ColorPickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
		});		
		pickerDlg.show();
	}

	/**
	 * Set new line color
	 */
	private void setNewLineColor(int newColor) {
        currentLineColor = newColor;
		SettingsSingleton.getInstance().setLineColor(getApplicationContext(), newColor);
	}

	/* displays correct page num 
	 * We check that the current page is less than total page count
	 */
	private void setPageNumView(int pos) {
		// Positions past the end are clamped to the last page, and the label is 1-based. Position
		// 5 with 3 pages shows " 3 of 3" and stores 2 as the current page. Negative positions are
		// not clamped.
		int pageListSize = pageList.size();
		if (pos >= pageListSize) {
			pos = pageListSize - 1;
		}
		int pageNum = pos + 1;
		pageNumView.setText(" " + pageNum + " of " + pageList.size());
		
		// store the value
		SettingsSingleton.getInstance().setCurrentPageNum(getApplicationContext(), pos);
	}
	
	/**
	 * Visit the vendor website
	 */
	private void launchBrowserIntent() {
		String url = "http://www.vendor-site.example";
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		startActivity(browserIntent);
	}
	
	/**
	 * Saves a note
	 */
	private void saveButtonClicked(boolean displayProgress) {
		// A null name means an unnamed single blank page, so nothing is written and save mode is
		// cleared. Otherwise the progress dialog shown below is dismissed by onSaveSuccess or
		// onSaveFailed.
		String currFileName = getCurrFileName();

		// save a note only if there turns out to be a name of the file that we press save with
		if (currFileName == null) {
			// cannot save a note unless there is a fileName 
			// reset flag (its true at this point)
			SettingsSingleton.getInstance().setSaveMode(false);
			if (displayProgress && progressDlg != null)
				progressDlg.dismiss(); // if error, remove the save dialog
		}
		else {
			if (displayProgress)
				progressDlg = ProgressDialog.show(this, getString(R.string.saveDialogTitle), 
					getString(R.string.saveProgressMsg), true);
			// disable save button
			if (displayProgress) {
				// onSaveFailed re-enables the button if the save does not go through.
				saveButton.setEnabled(false);
				saveButton.setBackgroundResource(R.drawable.save_gray);
			}
			FileManager.saveNote(_actObserver, getApplicationContext(), currFileName, pageList, displayProgress);
		}
	}
	
	/**
	 * Get current filename for requesting the flatten (i.e. compress) of the note
	 * @param saveFileNameCurrent
	 */
	private void requestFlattenCurrNote(boolean saveFileNameCurrent) {
		requestFlattenCurrNote(saveFileNameCurrent, null);
	}
	
	/**
	 * Request FlattenNoteService to flatten (i.e. compress) the note.
	 * 
	 * @param saveFileNameCurrent If we need to update SettingsSingleton with saved filename
	 */
	private void requestFlattenCurrNote(boolean saveFileNameCurrent, String fileNamePlusTag) {
		if (isNeedFlattening) {
			// reset flag
			isNeedFlattening = false;
			
			
			String currFileName;
			
			if (fileNamePlusTag != null) {
				currFileName = fileNamePlusTag;
			}
			else {
				currFileName = getCurrFileName();
			}
			
			if (currFileName != null) {	
				// The pages go to the service through SettingsSingleton rather than the intent.
				// Only the name, geometry, rotation and flags travel as extras.
				SettingsSingleton.getInstance().setNotePagesToFlatten(pageList);
				int width = drawPanel.getWidth();
				int servIntLeft = drawPanel.getLeft();
				Intent servIntent = new Intent(this, FlattenNoteService.class);
				servIntent.putExtra(FlattenNoteService.NOTE_NAME_EXTRA, currFileName);
				servIntent.putExtra(FlattenNoteService.LEFT_EXTRA, servIntLeft);				
				servIntent.putExtra(FlattenNoteService.TOP_HEIGHT_EXTRA, drawPanel.topHeight);
				// store screenwidth here as may not be possible later 
				// due to lack of references of DrawCanvasPanel
				servIntent.putExtra(FlattenNoteService.SCREEN_WIDTH_EXTRA, width);
				// getTrueHeight lets a stored height for the current orientation win over the
				// measured view height.
				int finalHeight = getTrueHeight(width);
				servIntent.putExtra(FlattenNoteService.SCREEN_HEIGHT_EXTRA, finalHeight);
				servIntent.putExtra(FlattenNoteService.SAVE_NOTE_NAME_CURRENT, saveFileNameCurrent);
                                servIntent.putExtra(FlattenNoteService.CURRENT_ROTATION_TYPE, 
                                        getWindowManager().getDefaultDisplay().getRotation());
                                
				// When given, fileNamePlusTag is sent both as noteName and under its own key. When
				// null, that extra is left out.
				if (fileNamePlusTag != null) {
					servIntent.putExtra(FlattenNoteService.NOTE_NAME_PLUS_TAG, fileNamePlusTag);
				}
				startService(servIntent);
			}
		}
	}
	


	/**
	 * Get the current fileName for this note
	 * @return
	 */
	private String getCurrFileName() {
		// Returns the stored name if there is one. For an unnamed note that is a single page with
		// no visible strokes, it returns null. Otherwise it returns a freshly generated name,
		// which is not stored here: it only becomes current once onSaveSuccess records it. Two
		// calls a second apart can therefore return different names.
		String currFileName = 
			SettingsSingleton.getInstance().getCurrFileName(getApplicationContext());
		if (currFileName == null) {
			// check to see if we have a single, blank page. If so, then we 
			// dont save a note to file. If 2+ pages, then save.
			if (pageList.size() == 1 && !pageList.get(0).hasVisibleStrokes()) {
				// we have a single blank page. Don't store a file.
				currFileName = null;
			}
			else {
				currFileName = generateFileName();
			}
		}
		
		return currFileName;	
	}
	
	/**
	 * Generate the filename for the current note
	 * @return
	 */
	private String generateFileName() {
		// The name is the newNoteNamePrefix string, the next note index, an underscore, a 14-digit
		// yyyyMMddHHmmss timestamp in the default time zone, then "internal" or "external" from
		// the default-storage setting. Index 7 on external storage gives the prefix, then "7_",
		// then 14 digits, then "external".
		int nextFileIdx = SettingsSingleton.getInstance().getNextNoteIdx(getApplicationContext());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = sdf.format(new Date());
		
		String tag = "internal";
		
		boolean isExternalStorage = 
			SettingsSingleton.getInstance().getIsDefaultStorageExternal(getApplicationContext());
		
		if (isExternalStorage) {
			tag = "external";			
		}
		
		String currFileName = getString(R.string.newNoteNamePrefix) + nextFileIdx + "_" +
				timeStamp + tag;

		return currFileName;
	}
	
	/**
	 * Open button was clicked - displays a loads notes dialog
	 */
	private void openButtonClicked() {
		displayLoadDialog();
	}
	
	/**
	 * Displays a load dialog 	
	 */
	private void displayLoadDialog() {
		// get the list of files
		progressDlg = ProgressDialog.show(this, "", 
				getString(R.string.openLoadDialogProgressMsg), false);
		// The progress dialog stays up until onFileList or onOpenDialogDisplayed dismisses it.
		FileManager.getFileListForMain(_actObserver, getApplicationContext());
	}
	
	/**
	 * Load a new file
	 * @param fileNameStr
	 * @param currPage
	 */
    public void loadFile(String fileNameStr, int currPage) {
    	// A progress dialog is shown only if none is referenced. onLoadSuccess or onLoadFailed
    	// dismisses it.
    	if (progressDlg == null) { 
    		progressDlg = ProgressDialog.show(this, "", getString(R.string.loadingFileProgressMsg), false);
    	}
    	FileManager.loadNoteFromMainAct(_actObserver, getApplicationContext(), fileNameStr, currPage);
    }
    
 	/**
     * Flattens the current note and loads a new file
     * @param newNoteName
     * @param currPage
     */
    public void flattenNoteAndLoadNewFile(String newNoteName, int currPage) {
        /*  inform the user that we are loading a new file.
         *  This progress dialog should be dismissed when
         *  note loading has completed
         */
    	progressDlg = ProgressDialog.show(this, "", 
                getString(R.string.loadingFileProgressMsg), false);

        // save the current note here
    	requestFlattenCurrNote(false); 
    	// load new note
    	FileManager.loadNoteFromMainAct(_actObserver, getApplicationContext(), newNoteName, currPage);
    }
    
	/**
	 * Display toast for failed save operation
	 * @param c
	 */
	private void displaySaveErrorToast(Context c) {
		String saveErrorMsg = c.getString(R.string.saveErrorMsg);
		Toast toast = Toast.makeText(c, saveErrorMsg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Inner class. Receives callbacks for QNotesActivity, holding the QNotesActivity Handler.
	 */
	public class ActivityObserver {
		/**
		 * The callbacks below touch views, dialogs and activity fields, so they must run on the
		 * thread that owns them. getHandler exposes the handler created in onCreate for that.
		 */
		private Handler _handler;
		
		public ActivityObserver(Handler handler) {
			_handler = handler;
		}
		
		/**
		 * Get the handler associated with QNotesActivity
		 * @return handler associated with QNotesActivity.
		 */
		public Handler getHandler() {
			return _handler;
		}
		
		/**
		 * Set the current progress.
		 * @param progressVal
		 */
		public void setProgress(int progressVal) {
			if (progressDlg != null) {
				progressDlg.setProgress(progressVal);
			}
		}

		
		/**
		 * Callback when a Save operation has terminated with success.
		 * @param savedFileName
		 * @param displayProgress
		 */
		public void onSaveSuccess(String savedFileName, boolean displayProgress) {
			// have to flatten (i.e. compress) the note now
			requestFlattenCurrNote(true, savedFileName);
			// dismiss the progress dialog 
			if (displayProgress && progressDlg != null) {
				// By here the flatten request has already gone out under savedFileName, before
				// that name is stored as current. processFollowOnOp runs last, and a NEW_NOTE
				// follow-on clears the name again.
				progressDlg.dismiss();
			}
			// clear the save mode
			SettingsSingleton.getInstance().setSaveMode(false);	
			
			// set the saved file name
			SettingsSingleton.getInstance().setCurrFileName(getApplicationContext(), 
					savedFileName);
			
			// take care of any additional ops after save has completed
			processFollowOnOp();
			// update the share menu item
		  	updateShareMenuItem();
		}
		
		/**
		 * Callback when a save operation has terminated with failure.
		 */
		public void onSaveFailed() {
			// dismiss the progress dialog 
			if (progressDlg != null) {
			progressDlg.dismiss();
			}
			displaySaveErrorToast(getApplicationContext());
			
			// re-enable saveButton as no refresh nec at this point
			saveButton.setEnabled(true);
			// Save mode is not touched, and the button is re-enabled so the save can be retried.
			saveButton.setBackgroundResource(R.drawable.save);
		}

		/**
		 * Callback when a load operation has terminated with success.
		 */
		public void onLoadSuccess(List<NotePage> loadedPages, 
				String fileName, int currPage) {

			// dismiss dialog once notes have been loaded
			if (progressDlg != null) {
				progressDlg.dismiss();
			}
			
			// do page list stuff
			if (loadedPages.size() != 0) {
				// An empty result leaves the current note untouched apart from the dismissed
				// dialog.
				pageList = loadedPages; // set page to newly created pageList 
				// A page index of -1, or one past the end, lands on page 0, which is also stored.
				if (currPage >= pageList.size() || currPage == -1) {					
					currPage = 0; // just set landing page to first page
					SettingsSingleton.getInstance().setCurrentPageNum(getApplicationContext(), currPage);
				}	

				// The note's background is taken from its first page.
				backgroundColor = pageList.get(0).getBackground();
				setPageNumView(currPage);
				drawPanel.setCurrPage(pageList.get(currPage));
				// now recalc coords of all strokes
				int width = drawPanel.getWidth();
				int height = getTrueHeight(width);
				// Every page, not just the visible one, is rescaled to the current width, height
				// and rotation.
				for (NotePage pg : pageList) {
					pg.recalcCoords(width, height, currRotationType);
				}
				
				SettingsSingleton.getInstance().setCurrFileName(getApplicationContext(), 
						fileName);
				
				// disable save button
				saveButton.setEnabled(false);
				saveButton.setBackgroundResource(R.drawable.save_gray);
				// no need to save now
				SettingsSingleton.getInstance().setSaveMode(false);
				// clear the Undo/Redo history
				histManager.clearAllHistory();
				// A freshly loaded note has nothing to save and no history.
				disableUndoRedoButtons();			
			    // update the share menu item
			  	updateShareMenuItem();
			}	 
		}
		
		/**
		 * Callback when a load operation has terminated with failure.
		 */
		public void onLoadFailed() {
			// dismiss progress dialog
			if (progressDlg != null) {
				progressDlg.dismiss();
			}
			Toast.makeText(getApplicationContext(), R.string.openFailMsg, 
					Toast.LENGTH_SHORT).show();
			// Clearing the name leaves the note on screen unnamed, so a later save generates a new
			// name.
			SettingsSingleton.getInstance().setCurrFileName(getApplicationContext(), null);
		}
		
		/**
		 * Callback when a file filter has returned an updated list of file names.
		 */
		public void onFileList(List<String> fileNames) {
			
			currentFileNamesList = fileNames;

			// With files, the progress dialog stays up until onOpenDialogDisplayed. With none, it
			// is dismissed here.
			if (currentFileNamesList.size() != 0) {
				showDialog(OPEN_FILE_DIALOG);			
			}
			else {
				// dismiss progress dialog
				if (progressDlg != null) {
					progressDlg.dismiss();
				}			
				Toast.makeText(getApplicationContext(), R.string.noNotesSavedMsg, 
						Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Callback when the Open Dialog to display file names has been shown
		 */
		public void onOpenDialogDisplayed() {
			if (progressDlg != null) {
				progressDlg.dismiss();
			}	
		}
		
		/**
		 * Callback when the line thickness has changed.
		 * @param newThickness
		 */
		public void onLineThicknessChanged(int newThickness) {
			currentLineThickness = newThickness;
			SettingsSingleton.getInstance().setLineThickness(
					getApplicationContext(), currentLineThickness);
		}
		
		/**
		 * Callback when the move of a note has completed successfully.
		 * @param newFileName
		 */
		public void onMoveNoteSuccess(String newFileName) {
			if (progressDlg != null) {
				progressDlg.dismiss();
			}
			Toast.makeText(getApplicationContext(), R.string.moveNoteSuccess, 
					Toast.LENGTH_SHORT).show();			
			// set the new file name
			SettingsSingleton.getInstance().setCurrFileName(getApplicationContext(), newFileName);
		}
		
		/**
		 * Callback when the move of a note has failed.
		 * @param fileName of note we tried to move
		 */
		public void onMoveNoteFailed(String fileName) {
			if (progressDlg != null) {
				progressDlg.dismiss();
			}
			Toast.makeText(getApplicationContext(), R.string.moveNoteFailed, 
					Toast.LENGTH_SHORT).show();			
		}
		
		/**
		 * Callback when the move of all notes has completed - either successfully or not.
		 * @param failedNotes
		 * @param movedList
		 */
		public void onMoveAllNoteToExternalCompleted(List<String> failedNotes,
				List<String> movedList) {
			if (progressDlg != null) {
				progressDlg.dismiss();
			}
			// update the current note name if it was moved
			String currFileName = SettingsSingleton.getInstance().getCurrFileName(getApplicationContext()); 
			if (currFileName != null) {
				boolean isExternal = ImageUtil.isExternalFile(currFileName);
				if (!isExternal) {
					// must be an internal note, locate the new name within the movedList
					String noteName = PNGManager.getInternalNoteName(currFileName);
					// The internal note's name is searched for as a substring of each moved path,
					// and the first match becomes current. A note missing from movedList keeps its
					// old name.
					for (String testNoteStr : movedList) {
						if (testNoteStr.indexOf(noteName) != -1) {
							// we have located the same note in new place
							SettingsSingleton.getInstance().setCurrFileName(getApplicationContext(), testNoteStr);
							break;
						}
					}
				}
			}
			
			notifyStatusofAllMove(failedNotes);
		}
		
		/**
		 * Callback when the move of all notes has completed - either successfully or not.
		 * @param failedNotes
		 * @param movedList
		 */
		public void onMoveAllNoteToInternalCompleted(List<String> failedNotes,
				List<String> movedList) {
			if (progressDlg != null) {
				progressDlg.dismiss();
			}
			// update the current note name if it was moved
			String currFileName = SettingsSingleton.getInstance().getCurrFileName(getApplicationContext());
			if (currFileName != null) {
				boolean isInternal = ImageUtil.isInternalFile(currFileName);
				if (!isInternal) {
					/* must be an external note, locate the new name within the movedList
					 * Need to retrieve the name only from the currFileName before we search within
					 * the movedList
					 */
					String noteName = PNGManager.getExternalNoteNamePath(currFileName);
					// filter off the external path
					noteName = noteName.substring(noteName.lastIndexOf("/") + 1);
					// Only the part after the last '/' is matched, so a/b/name gives name. The
					// first moved entry containing it becomes current.
					for (String testStr : movedList) {
						if (testStr.indexOf(noteName) != -1) {
							// we have located the same note in new place
							SettingsSingleton.getInstance().setCurrFileName(getApplicationContext(), testStr);
							break;
						}
					}
				}
			}
			
			notifyStatusofAllMove(failedNotes);
		}
		
		/**
		 * Notify the status of the move of all notes - either success or fail.
		 * @param failedNotes
		 */
		protected void notifyStatusofAllMove(List<String> failedNotes) {
			// An empty failure list reports full success, even when movedList is empty too.
			if (failedNotes.size() > 0) {
				// we have detected some failed moves 
				Toast.makeText(getApplicationContext(), R.string.someNotesMovedFailed, 
						Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.allNotesMovedSuccess,  
						Toast.LENGTH_SHORT).show();
			}			
		}
	}
}
