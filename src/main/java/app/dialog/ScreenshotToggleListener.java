/*
 * Checkbox handler in DirectorSettingsDialog that writes its state to app.screenshot.
 */
package app.dialog;

import android.widget.CompoundButton;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class ScreenshotToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DirectorSettingsDialog dialog;

    public ScreenshotToggleListener(DirectorSettingsDialog dialog, FullscreenActivity activity) {
        this.dialog = dialog;
    }

    /**
     * A touch on the camera preview saves a screenshot while this is on.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The flag changes at once. No state is saved in this handler.
        this.dialog.app.screenshot = isChecked;
    }
}
