/*
 * Handles the add button of the satellite editor: once the editor's input validates, it appends
 * the entered satellite to the application's lists, refreshes the list, requests a fragment switch
 * and closes the dialog. Invalid input does nothing, so the dialog stays open.
 */
package app.dialog;

import android.view.View;

import mellalor.com.satelliteestimator.data.MyApplication;

public final class AddSatelliteClickListener implements View.OnClickListener {

    public final EditSatelliteDialog editor;

    public AddSatelliteClickListener(EditSatelliteDialog editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        if (EditSatelliteDialog.validateInput(this.editor)) {
            MyApplication app = this.editor.app;
            String name = this.editor.name;
            Float longitude = this.editor.longitude;
            Float latitude = this.editor.latitude;
            boolean antennaSelected = this.editor.antennaSelected;
            // The five lists are parallel by index, so each gets exactly one element, and a new
            // satellite starts with state false.
            app.listChanged = true;
            app.satNames.add(name);
            app.satLongitudes.add(longitude);
            app.satLatitudes.add(latitude);
            app.satState.add(false);
            app.satFlags.add(antennaSelected);
            app.refreshList();
            EditSatelliteDialog.requestFragmentSwitch(this.editor);
            this.editor.dialog.cancel();
        }
    }
}
