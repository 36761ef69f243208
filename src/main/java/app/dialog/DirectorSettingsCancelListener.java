/*
 * Closing handler for the director settings dialog that hands control back to the main activity's
 * second page.
 */
package app.dialog;

import android.content.DialogInterface;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class DirectorSettingsCancelListener implements DialogInterface.OnCancelListener {

    public final DirectorSettingsDialog dialog;

    public DirectorSettingsCancelListener(DirectorSettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Saves, then shows page 2 with its solid background as now set.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.dialog.app.saveState(false);
        // The host must be a FullscreenActivity, or this cast fails.
        FullscreenActivity activity = (FullscreenActivity) this.dialog.host;
        activity.showPage(2);
        // updateTestBackground runs after showPage, so the page is already shown when it redraws.
        activity.page(2).updateTestBackground();
    }
}
