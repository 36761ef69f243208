/*
 * Passes the selected row id, cast to int, to the application's sort mode. Clearing the selection
 * leaves the mode as it was.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

public final class SortSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SatelliteSettingsDialog dialog;

    public SortSpinnerListener(SatelliteSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.dialog.app.setSortMode((int) id);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
