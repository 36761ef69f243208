/*
 * Check-change handler for the director dialog's front-camera button: it writes the new state to
 * the app and then enables or disables the screenshot and shutter boxes.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class FrontCameraToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DirectorSettingsDialog dialog;

    public FrontCameraToggleListener(DirectorSettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Turns the front camera on or off.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The flag must be written first, because the two lines below read it back through app.
        this.dialog.app.frontCamera = isChecked;
        // The screenshot and shutter boxes stay enabled only while a camera is on.
        this.dialog.screenCheck.setEnabled(this.dialog.app.backCamera | this.dialog.app.frontCamera);
        this.dialog.shutterCheck.setEnabled(this.dialog.app.backCamera | this.dialog.app.frontCamera);
    }
}
