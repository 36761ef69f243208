/*
 * Confirms deletion of a satellite: it removes the entry at the edit dialog's index, requests a
 * fragment switch, then cancels the edit dialog.
 */
package app.dialog;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

	public final EditSatelliteDialog controller;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// If any step throws, the exception is printed and the remaining steps are skipped.
		try{
			controller.app.removeSatellite(controller.satIndex);
			EditSatelliteDialog.requestFragmentSwitch(controller);
			controller.dialog.cancel();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public ConfirmClickListener(EditSatelliteDialog controller) {
		this.controller = controller;
	}
}
