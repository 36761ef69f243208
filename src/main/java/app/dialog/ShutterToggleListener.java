/*
 * Checkbox handler in DirectorSettingsDialog that writes its state to app.shutter.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class ShutterToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DirectorSettingsDialog dialog;

    public ShutterToggleListener(DirectorSettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Plays the shutter sound when a screenshot is taken.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The flag changes at once. No state is saved in this handler.
        this.dialog.app.shutter = isChecked;
    }
}
