package app.dialog;

import android.widget.CompoundButton;

public final class ReducedListCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsDialog3 storage;

    public ReducedListCheckListener(SettingsDialog3 settingsDialog3) {
        this.storage = settingsDialog3;
    }

    /**
     * This toggle writes startCentered directly. No state is saved here.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.storage.app.startCentered = isChecked;
    }
}
