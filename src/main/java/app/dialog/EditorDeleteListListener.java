/*
 * Holds the editor only to reach its app; the activity passed in decides where the confirmation
 * appears.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Click handler that asks the app to confirm deleting the list for the stored activity.
 */
public final class EditorDeleteListListener implements View.OnClickListener {

	public final EditSatelliteDialog controller;
	public final Activity activity;

	@Override
	public void onClick(View view) {
		// Reaches showDeleteListDialog through the editor's app, the same method
		// ClearListClickListener calls by class name.
		controller.app.showDeleteListDialog(activity);
	}

	public EditorDeleteListListener(EditSatelliteDialog controller, FragmentActivity activity) {
		this.controller = controller;
		this.activity = activity;
	}
}
