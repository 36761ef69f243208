package app.dialog;

import android.widget.CompoundButton;

public final class StreetCityToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsDialog2 dialog;

    public StreetCityToggleListener(SettingsDialog2 dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows the street/city fields and looks addresses up.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.dialog.app.startCentered = isChecked;
    }
}
