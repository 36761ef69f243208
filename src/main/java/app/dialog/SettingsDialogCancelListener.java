package app.dialog;

import android.content.DialogInterface;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class SettingsDialogCancelListener implements DialogInterface.OnCancelListener {

    public final SettingsDialog2 dialog;
    public final FullscreenActivity activity;

    public SettingsDialogCancelListener(SettingsDialog2 settingsDialog2, FullscreenActivity activity) {
        this.dialog = settingsDialog2;
        this.activity = activity;
    }

    /**
     * Saves, then reloads the list so that a changed filter or sort shows on page 0.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.dialog.app.saveState(false);
        this.dialog.app.clearAll();
        this.activity.loadList();
        this.activity.showPage(0);
    }
}
