/*
 * Settings screen that reads and writes preferences through SettingsSingleton: default storage
 * location, background color, loading the last note at startup, and autosave at exit. onCreate
 * sets each control from the stored values. Each change is saved at once, with no separate save
 * step. The radio and checkbox handlers take a View and are never registered as listeners here,
 * which fits the layout's onClick attribute.
 */
package com.app.aha.qnotes;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class SettingsActivity extends Activity {
	/**
	 * Matched as an exact int, so only this exact value counts as the default when enabling the
	 * reset button.
	 */
	public static final int DEFAULT_BK_COLOR = Color.WHITE;
	private RadioButton internalStorageButton;
	private RadioButton externalStorageButton;
	private Button changeBKColorButton;
	private Button resetBKColorButton; 
	private CheckBox loadLastNoteStartupCheckbox;
	private CheckBox autoSaveCheckbox;
	private Button whatsNewButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		internalStorageButton = (RadioButton) findViewById(R.id.internalStorageRadio);
		externalStorageButton = (RadioButton) findViewById(R.id.externalStorageRadio);
		boolean isExternalStorage = SettingsSingleton.getInstance().getIsDefaultStorageExternal(getApplicationContext());
		boolean isExternalStorageMounted = SettingsSingleton.getInstance().isExternalStorageMounted(getApplicationContext());
		// External is shown only when both preferred and mounted. For example, if external is
		// preferred but no card is mounted, internal appears checked, while the stored preference
		// stays unchanged.
		if (isExternalStorage && isExternalStorageMounted) {
			externalStorageButton.setChecked(true);
			internalStorageButton.setChecked(false);
		} else {
			externalStorageButton.setChecked(false);
			internalStorageButton.setChecked(true);
			// Disabling both radios stops the user from choosing the hidden external option by any
			// route.
			if(!isExternalStorageMounted) {//no external storage: hide it and lock the choice
				externalStorageButton.setVisibility(View.INVISIBLE);
				externalStorageButton.setEnabled(false);
				internalStorageButton.setEnabled(false);
			}
		}
		
		
		changeBKColorButton = (Button)findViewById(R.id.changeBkColorButton);
		changeBKColorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showColorPickerDialog();
				
			}
		});
		resetBKColorButton = (Button)findViewById(R.id.resetBkColorButton);
		resetBKColorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingsSingleton.getInstance().setBackgroundColor(getApplicationContext(), DEFAULT_BK_COLOR);
				// The stored color now equals the default, so the button disables itself.
				resetBKColorButton.setEnabled(false);				
			}
		});
		// Reset starts enabled only when a non-default color is stored.
		if(SettingsSingleton.getInstance().getBackgroundColor(getApplicationContext()) == DEFAULT_BK_COLOR) {
			resetBKColorButton.setEnabled(false);
		} else {
			resetBKColorButton.setEnabled(true);
		}
		
		whatsNewButton = (Button)findViewById(R.id.whatsNewButton);
		whatsNewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWhatsNewDialog();
				
			}
		});
		
		loadLastNoteStartupCheckbox = (CheckBox)findViewById(R.id.lastNoteAtStartupCheckBox);
		autoSaveCheckbox = (CheckBox)findViewById(R.id.autoSaveAtExitCheckBox);
		loadLastNoteStartupCheckbox.setChecked(SettingsSingleton.getInstance().getIsStartupLoadLastNote(getApplicationContext()));
		autoSaveCheckbox.setChecked(SettingsSingleton.getInstance().getIsAutoSaveAtExit(getApplicationContext()));
	}
	
	/**
	 * Reads the external button instead of the clicked view; with two radios, unchecked external
	 * means internal.
	 */
	public void onRadioButtonClicked(View view) {
	    if(externalStorageButton.isChecked()) {
	    	SettingsSingleton.getInstance().setIsDefaultStorageExternal(getApplicationContext(), true);
	    } else {
	    	SettingsSingleton.getInstance().setIsDefaultStorageExternal(getApplicationContext(), false);
	    }
	}
	
	/**
	 * Stores the checkbox's new state under the preference matching its id; other ids are ignored.
	 */
	public void onCheckboxClicked(View view) {
	    // Is the view now checked?
	    boolean checked = ((CheckBox) view).isChecked();
	    // Check which checkbox was clicked
	    switch(view.getId()) {
	        case R.id.lastNoteAtStartupCheckBox:
	            if(checked) {
	            	SettingsSingleton.getInstance().setIsStartupLoadLastNote(getApplicationContext(), true);
	            }
	            else {
	            	SettingsSingleton.getInstance().setIsStartupLoadLastNote(getBaseContext(), false);
	            }
	            break;
	        case R.id.autoSaveAtExitCheckBox:
	            if(checked) {
	            	SettingsSingleton.getInstance().setIsAutoSaveAtExit(getApplicationContext(), true);
	            }
	            else {
	            	SettingsSingleton.getInstance().setIsAutoSaveAtExit(getApplicationContext(), false);
	            }
	            break;
	    }
	}
		
	/**
	 * Shows the color picker dialog.
	 */
	protected void showColorPickerDialog() {
		// The picker opens at the stored color, so cancelling changes nothing visible.
		int currentColor = SettingsSingleton.getInstance().getBackgroundColor(getApplicationContext());
		final ColorPickerDialog pickerDlg = new ColorPickerDialog(this, currentColor);
		// The user cannot change transparency through a slider.
		pickerDlg.setAlphaSliderVisible(false);
		pickerDlg.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//When OK Button is clicked, store the picked color as the new background color
				setNewBackgroundColor(pickerDlg.getColor());					
			}
		});
		// Cancel stores nothing; only OK writes the picked color.
		pickerDlg.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
							
			}
		});
		pickerDlg.show();
	}
	
	protected void showWhatsNewDialog() {
		UpdateMessageDisplay.showUpdateMsg(this);		
	}
	
	/*Set a new background color in settings singleton and enable the reset button if it differs from the default*/
	private void setNewBackgroundColor(int newColor) {
		SettingsSingleton.getInstance().setBackgroundColor(getApplicationContext(), newColor);
		// Never disables the button: picking the default after a custom color leaves reset
		// enabled.
		if(newColor != DEFAULT_BK_COLOR) {
			resetBKColorButton.setEnabled(true);
		}
	}
}
