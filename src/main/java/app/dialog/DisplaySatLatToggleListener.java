/*
 * Check-change handler that copies the satellite dialog's label box into app.showSatLabel.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class DisplaySatLatToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SatelliteSettingsDialog dialog;

    public DisplaySatLatToggleListener(SatelliteSettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows the satellite latitude with each name.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the flag is written; no view is refreshed from here.
        this.dialog.app.showSatLabel = isChecked;
    }
}
