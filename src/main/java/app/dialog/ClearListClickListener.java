/*
 * Click handler on the satellite settings dialog that opens the app's delete-list confirmation
 * over the given activity.
 */
package app.dialog;

import android.view.View;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

public final class ClearListClickListener implements View.OnClickListener {

    public final SatelliteSettingsDialog dialog;
    public final FullscreenActivity activity;

    public ClearListClickListener(SatelliteSettingsDialog dialog, FullscreenActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Deletes the saved copy after a yes.
     */
    @Override
    public final void onClick(View view) {
        // Called by class name on MyApplication, so no app instance is needed; only the activity
        // is passed on.
        MyApplication.showDeleteListDialog(this.activity);
    }
}
