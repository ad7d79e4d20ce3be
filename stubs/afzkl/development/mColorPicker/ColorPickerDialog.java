/*
 * Stand-in for the third-party mColorPicker library's ColorPickerDialog, which no package
 * registry here serves. Written from QNotes' own calls: an AlertDialog with one slider per
 * colour channel (alpha, red, green, blue) over a preview of the colour; getColor returns what
 * the sliders show, starting from the initial colour.
 */
package afzkl.development.mColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
	private final SeekBar[] _channels = new SeekBar[4]; // alpha, red, green, blue
	private final View _preview;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		_preview = new View(context);
		layout.addView(_preview, LinearLayout.LayoutParams.MATCH_PARENT, 80);
		int[] values = { Color.alpha(initialColor), Color.red(initialColor),
				Color.green(initialColor), Color.blue(initialColor) };
		for (int i = 0; i < _channels.length; i++) {
			_channels[i] = new SeekBar(context);
			_channels[i].setMax(255);
			_channels[i].setProgress(values[i]);
			_channels[i].setOnSeekBarChangeListener(this);
			layout.addView(_channels[i]);
		}
		_preview.setBackgroundColor(initialColor);
		setView(layout);
	}

	public void setAlphaSliderVisible(boolean visible) {
		_channels[0].setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getColor() {
		return Color.argb(_channels[0].getProgress(), _channels[1].getProgress(),
				_channels[2].getProgress(), _channels[3].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		_preview.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
