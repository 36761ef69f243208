package app.dialog;

import android.view.View;

import java.util.ArrayList;

import mellalor.com.satelliteestimator.data.MyApplication;

public final class AddSatelliteClickListener implements View.OnClickListener {

    public final EditSatelliteDialog editor;

    public AddSatelliteClickListener(EditSatelliteDialog editSaveSatelliteDialog) {
        this.editor = editSaveSatelliteDialog;
    }

    @Override
    public final void onClick(View view) {
        // Nothing is added unless validateInput accepts the editor's fields.
        if (EditSatelliteDialog.validateInput(this.editor)) {
            MyApplication todo = this.editor.app;
            String name = this.editor.name;
            Float longitude = this.editor.longitude;
            Float latitude = this.editor.latitude;
            boolean antennaSelected = this.editor.antennaSelected;
            todo.listChanged = true;
            todo.satNames.add(name);
            todo.satLongitudes.add(longitude);
            // The latitude value is stored in satAltitudes.
            todo.satAltitudes.add(latitude);
            ArrayList<Boolean> satChecked = todo.satState;
            boolean z = false;
            satChecked.add(false);
            ArrayList<Boolean> satFlags = todo.satFlags;
            if (antennaSelected) {
                z = true;
            }
            satFlags.add(z);
            todo.refreshList();
            // The switch is requested before the editor dialog is cancelled.
            EditSatelliteDialog.requestFragmentSwitch(this.editor);
            this.editor.dialog.cancel();
        }
    }
}
