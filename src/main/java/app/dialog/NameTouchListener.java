/*
 * Touch handler that switches text input on for an EditSatelliteDialog's name field every time the
 * field is touched.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class NameTouchListener implements View.OnTouchListener {
	
	/**
	 * Supplies both the app whose setTextInputEnabled is called and the nameField it acts on.
	 */
	public final EditSatelliteDialog controller;

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// Input is enabled before the touch passes on. Returning false lets the name field still
		// take focus and place its cursor.
		controller.app.setTextInputEnabled(controller.nameField, true);
        return false;
	}

    public NameTouchListener(EditSatelliteDialog theController) {
		controller = theController;
	}
}
