/*
 * Click handler on the satellite settings dialog that reloads the satellite list through the main
 * activity.
 */
package app.dialog;

import android.view.View;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class LoadListClickListener implements View.OnClickListener {

    public final SatelliteSettingsDialog dialog;
    public final FullscreenActivity activity;

    public LoadListClickListener(SatelliteSettingsDialog dialog, FullscreenActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Reads the list file again, the saved copy before the bundled one.
     */
    @Override
    public final void onClick(View view) {
        // clearAll runs before loadList, so the list is loaded into emptied app data.
        this.dialog.app.clearAll();
        this.activity.loadList();
    }
}
