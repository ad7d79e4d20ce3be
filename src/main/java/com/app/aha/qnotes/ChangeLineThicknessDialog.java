/*
 * A dialog for picking the line thickness with a seek bar. It shows the value in pixels and a live
 * preview line, and it reports the chosen value to the activity's observer only when OK is
 * pressed. onCreate looks up the views and attaches the listeners, then calls init, which sets the
 * bar, label and preview from the stored thickness setting. Cancel just dismisses the dialog, so
 * the observer hears nothing.
 */
package com.app.aha.qnotes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class ChangeLineThicknessDialog extends Dialog {
	
	public ChangeLineThicknessDialog(Context context, QNotesActivity.ActivityObserver _actObserver) {
		super(context);
		_context = context;
		_observer = _actObserver;
	}

	private SeekBar _thicknessBar = null;
	private TextView _thicknessTextDisplay = null;
	private PreviewLineView _previewLine = null;
	private Button _okButton = null;
	private Button _cancelButton = null;
	private Context _context;
	private QNotesActivity.ActivityObserver _observer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_line_thickness);
        setTitle(R.string.thicknessLabel);
        
		_okButton = (Button)findViewById(R.id.lineThickOkButton);
		_okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okButtonClicked();
			}
		});
		
		_cancelButton = (Button)findViewById(R.id.lineThickCancelButton);
		_cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelButtonClicked();
			}
		});
		
		_thicknessTextDisplay = (TextView)findViewById(R.id.thicknessVal);
        _thicknessBar = (SeekBar)findViewById(R.id.thicknessBar);
        _thicknessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Zero is pushed back to 1. The setProgress(1) call re-enters this listener with
				// progress 1, and this call also goes on to show 1 in the label and the preview.
				if (progress == 0) {
					progress = 1;
					_thicknessBar.setProgress(1);
				}
				
				setThicknessLabel(progress);
				_previewLine.setNewThickness(progress);
			}

        });
        
		_previewLine = (PreviewLineView)findViewById(R.id.previewLine);

		// init has to run after _previewLine is looked up, because its setProgress fires
		// onProgressChanged, which updates the preview.
		init();	
    		
	}
		   
	public void init() {
		
		int currThickness = SettingsSingleton.getInstance().getLineThickness(_context);
        _thicknessBar.setProgress(currThickness);		
        setThicknessLabel(currThickness);
        _previewLine.setNewThickness(currThickness);
	}
			
	private void okButtonClicked() {
		
		// Reads the bar's current progress, so a drag to 0 is reported as the clamped 1. Nothing
		// is stored here; the observer decides what to do with the value.
		int currThickness = _thicknessBar.getProgress();
		_observer.onLineThicknessChanged(currThickness);
		dismiss();	
	}

	private void cancelButtonClicked() {
		dismiss();
	}
	
	private void setThicknessLabel(int currThickness) {
				
		_thicknessTextDisplay.setText(currThickness+" px");
		
	}
}
