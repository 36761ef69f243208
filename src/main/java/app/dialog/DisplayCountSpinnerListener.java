/*
 * Spinner handler on the satellite settings dialog that turns the chosen row into
 * app.displayCount.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

public final class DisplayCountSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SatelliteSettingsDialog dialog;

    public DisplayCountSpinnerListener(SatelliteSettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Row p stands for p + 2 satellites.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Uses the row id rather than the position; where they match, row 0 gives 2 and row 3
        // gives 5.
        this.dialog.app.displayCount = (int) id + 2;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
