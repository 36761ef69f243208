/*
 * Click handler for the save button of the satellite settings dialog. It hands the activity to
 * MyApplication.showSaveListDialog.
 */
package app.dialog;

import android.view.View;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

public final class SaveListClickListener implements View.OnClickListener {

    public final SatelliteSettingsDialog dialog;
    public final FullscreenActivity activity;

    public SaveListClickListener(SatelliteSettingsDialog dialog, FullscreenActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Writes the list to the saved copy.
     */
    @Override
    public final void onClick(View view) {
        // The static call receives only the activity, so nothing held by the settings dialog is
        // passed on.
        MyApplication.showSaveListDialog(this.activity);
    }
}
