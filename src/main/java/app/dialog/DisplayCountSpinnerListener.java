package app.dialog;

import android.view.View;
import android.widget.AdapterView;

public final class DisplayCountSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SettingsDialog2 dialog;

    public DisplayCountSpinnerListener(SettingsDialog2 settingsDialog2) {
        this.dialog = settingsDialog2;
    }

    /**
     * Row p stands for p + 2 satellites.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        this.dialog.app.displayCount = (int) j + 2;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
