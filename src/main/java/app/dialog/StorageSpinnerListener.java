package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class StorageSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SettingsDialog3 storage;
    public final Activity activity;

    public StorageSpinnerListener(SettingsDialog3 settingsDialog3, FullscreenActivity activity) {
        this.storage = settingsDialog3;
        this.activity = activity;
    }

    /**
     * The row id indexes languageCodes, so that array must be in the same order as the spinner
     * rows. The restart prompt appears only when the code actually differs from the current
     * language.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (!this.storage.languageCodes[(int) id].equals(this.storage.app.language)) {
            this.storage.app.language = this.storage.languageCodes[(int) id];
            new RestartDialog(this.activity);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
