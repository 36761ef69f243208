/*
 * Checkbox handler in SatelliteSettingsDialog for app.showStreetCity.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class StreetCityToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SatelliteSettingsDialog dialog;

    public StreetCityToggleListener(SatelliteSettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows the street/city fields and looks addresses up.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // StreetCityCheckListener writes the same flag, so both dialogs share one setting.
        this.dialog.app.showStreetCity = isChecked;
    }
}
