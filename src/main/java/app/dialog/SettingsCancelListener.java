package app.dialog;

import android.content.DialogInterface;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class SettingsCancelListener implements DialogInterface.OnCancelListener {

    public final SettingsDialog3 storage;

    public SettingsCancelListener(SettingsDialog3 settingsDialog3) {
        this.storage = settingsDialog3;
    }

    /**
     * State is saved with false, then page 1 is shown. The host must be a FullscreenActivity, or
     * the cast fails.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.storage.app.saveState(false);
        ((FullscreenActivity) this.storage.host).showPage(1);
    }
}
