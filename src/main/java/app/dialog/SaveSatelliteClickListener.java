/*
 * Handles the save button of the satellite editor. After validation it overwrites the entry at the
 * editor's satIndex in the application's parallel lists, then switches fragment and closes the
 * dialog.
 */
package app.dialog;

import android.view.View;

import mellalor.com.satelliteestimator.data.MyApplication;

public final class SaveSatelliteClickListener implements View.OnClickListener {

    public final EditSatelliteDialog editor;

    public SaveSatelliteClickListener(EditSatelliteDialog editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        if (EditSatelliteDialog.validateInput(this.editor)) {
            MyApplication app = this.editor.app;
            int satIndex = editor.satIndex;
            String name = editor.name;
            Float longitude = editor.longitude;
            Float latitude = editor.latitude;
            boolean antennaSelected = editor.antennaSelected;
            // An index outside satLongitudes leaves every list unchanged, but the dialog still
            // closes below.
            if (satIndex < 0 || satIndex >= app.satLongitudes.size()) {
                app.getClass();
            } else {
                app.listChanged = true;
                // satState is not overwritten, so an edited satellite keeps its current state.
                app.satNames.set(satIndex, name);
                app.satLongitudes.set(satIndex, longitude);
                app.satLatitudes.set(satIndex, latitude);
                app.satFlags.set(satIndex, antennaSelected);
                app.refreshList();
            }
            EditSatelliteDialog.requestFragmentSwitch(this.editor);
            this.editor.dialog.cancel();
        }
    }
}
