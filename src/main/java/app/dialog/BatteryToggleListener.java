/*
 * Check-change handler that copies the director dialog's battery box into app.keepScreenOn.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class BatteryToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DirectorSettingsDialog dialog;

    public BatteryToggleListener(DirectorSettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Keeps the screen on while the compass page is shown.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the flag is stored here; no view or screen setting is changed by this listener.
        this.dialog.app.keepScreenOn = isChecked;
    }
}
