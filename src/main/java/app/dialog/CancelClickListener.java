/*
 * Button handler for the colour picker that passes a cancel press to the picker's listener as
 * onCancel.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

	public final ColorPickerDialog picker;

	public CancelClickListener(ColorPickerDialog picker) {
		this.picker = picker;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		picker.listener.onCancel();
	}
}
