/*
 * Checkbox handler in LocationSettingsDialog that writes its state to app.showStreetCity.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class StreetCityCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Only the dialog's app is used.
     */
    public final LocationSettingsDialog dialog;

    public StreetCityCheckListener(LocationSettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * This toggle writes showStreetCity directly. No state is saved here.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.dialog.app.showStreetCity = isChecked;
    }
}
