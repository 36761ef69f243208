package app.dialog;

import android.app.Activity;
import android.widget.CompoundButton;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class StorageCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsDialog3 storage;
    public final Activity activity;

    public StorageCheckListener(SettingsDialog3 settingsDialog3, FullscreenActivity activity) {
        this.storage = settingsDialog3;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.storage.app.fullScreen = isChecked;
        new RestartDialog(this.activity);
    }
}
