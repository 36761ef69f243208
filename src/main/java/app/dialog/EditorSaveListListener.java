/*
 * Forwards the editor's save-list button to MyApplication, which shows the save dialog over the
 * activity captured at construction.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Click handler that opens the app's save-list dialog for the stored activity. It keeps no state
 * of its own.
 */
public final class EditorSaveListListener implements View.OnClickListener {

	public final EditSatelliteDialog controller;
	public final Activity activity;

	@Override
	public void onClick(View view) {		
		controller.app.showSaveListDialog(activity);
	}

	/**
	 * Takes a FragmentActivity but stores it as a plain Activity, which is all showSaveListDialog
	 * receives.
	 */
	public EditorSaveListListener(EditSatelliteDialog controller, FragmentActivity activity) {
		this.controller = controller;
		this.activity = activity;
	}
}
