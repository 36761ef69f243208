/*
 * Dialog-cancel handler that reports to the picker's listener through the same onCancel call as
 * the cancel button.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {

	public final ColorPickerDialog picker;

	public CancelListener(ColorPickerDialog picker) {
		this.picker = picker;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		picker.listener.onCancel();
	}
}
