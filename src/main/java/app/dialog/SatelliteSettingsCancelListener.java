/*
 * Cancel handler of the satellite settings dialog. It saves state, then either reloads the
 * satellite list or only refreshes page 0, and in both cases ends on page 0.
 */
package app.dialog;

import android.content.DialogInterface;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

public final class SatelliteSettingsCancelListener implements DialogInterface.OnCancelListener {

    public final SatelliteSettingsDialog dialog;
    public final FullscreenActivity activity;

    public SatelliteSettingsCancelListener(SatelliteSettingsDialog dialog, FullscreenActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Saves, then reads the list file again only when the reduced list, its range or its latitude
     * limit changed since the dialog opened. Otherwise the list in memory, with its edits and
     * selection, stays and page 0 shows a changed sort order or mode at once.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        final MyApplication app = this.dialog.app;
        app.saveState(false);
        // Example: the dialog opened with a start angle of 10 and the app now holds 20. The values
        // differ, so the list is cleared and read again. With no change to any of the four values,
        // only listChanged is set.
        if (this.dialog.reducedList != app.reduced || this.dialog.beginValue != app.getStartAngle()
                || this.dialog.endValue != app.getEndAngle() || this.dialog.maxLatitudeValue != app.maxLatitude) {
            // The list is emptied before loadList starts. Once the read ends, loadList calls
            // onDataChanged on page 0 if the pager already has its adapter.
            app.clearAll();
            this.activity.loadList();
        } else {
            app.listChanged = true;
            this.activity.page(0).onDataChanged();
        }
        // This runs at once, before the background read started by loadList has finished.
        this.activity.showPage(0);
    }
}
