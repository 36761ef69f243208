/*
 * Closing handler for the location settings dialog; it saves the settings changed there and
 * returns the main activity to page 1.
 */
package app.dialog;

import android.content.DialogInterface;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class LocationSettingsCancelListener implements DialogInterface.OnCancelListener {

    public final LocationSettingsDialog dialog;

    public LocationSettingsCancelListener(LocationSettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * State is saved with false, then page 1 is shown. The host must be a FullscreenActivity, or
     * the cast fails.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Saving comes first, so the state is stored before the page switch.
        this.dialog.app.saveState(false);
        ((FullscreenActivity) this.dialog.host).showPage(1);
    }
}
