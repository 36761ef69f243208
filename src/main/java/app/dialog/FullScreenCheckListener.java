/*
 * Check-change handler on the location dialog that stores the full-screen choice and at once
 * offers a restart through RestartDialog.
 */
package app.dialog;

import android.app.Activity;
import android.widget.CompoundButton;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class FullScreenCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final LocationSettingsDialog dialog;
    public final Activity activity;

    public FullScreenCheckListener(LocationSettingsDialog dialog, FullscreenActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.dialog.app.fullScreen = isChecked;
        // A new RestartDialog is built on every change, including a change back to the earlier
        // value.
        new RestartDialog(this.activity);
    }
}
