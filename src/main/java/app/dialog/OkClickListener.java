/*
 * Positive-button handler of a ColorPickerDialog. It reports the picked colour, alpha included, to
 * the picker's listener.
 */
package app.dialog;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {

	public final ColorPickerDialog picker;

	public OkClickListener(ColorPickerDialog picker) {
		this.picker = picker;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The colour is read from the picker at click time.
		picker.listener.onColorChanged(ColorPickerDialog.getColorWithAlpha(picker));
	}
}
