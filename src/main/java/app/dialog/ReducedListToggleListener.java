/*
 * Checkbox handler in SatelliteSettingsDialog that turns the reduced satellite list on or off.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.CompoundButton;

/**
 * Enables the three list fields together and writes the same choice to app.reduced. Text is black
 * when enabled and white when disabled.
 */
public final class ReducedListToggleListener implements
				CompoundButton.OnCheckedChangeListener {

	public final SatelliteSettingsDialog panel;

	@Override
	public final void onCheckedChanged(
			CompoundButton compoundButton, boolean isChecked) {
		// The constructor of SatelliteSettingsDialog applies the same enabling and colours, so the
		// fields look the same at open time and after a toggle.
		panel.beginListField.setEnabled(isChecked);
		panel.endListField.setEnabled(isChecked);
		panel.maxLatitudeField.setEnabled(isChecked);
		panel.beginListField.setTextColor(isChecked ? Color.BLACK : Color.WHITE);
		panel.endListField.setTextColor(isChecked ? Color.BLACK : Color.WHITE);
		panel.maxLatitudeField.setTextColor(isChecked ? Color.BLACK : Color.WHITE);

		// SatelliteSettingsCancelListener compares app.reduced with the dialog's reducedList.
		// Toggling on and back off therefore does not cause a reload.
		panel.app.reduced  = isChecked;
        // initialized is set on every toggle, whether checked or unchecked.
        panel.app.initialized = true;
	}
    public ReducedListToggleListener(SatelliteSettingsDialog panel) {
		this.panel = panel;
	}
}
