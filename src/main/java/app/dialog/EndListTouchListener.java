/*
 * Touch handler that turns text input back on for the end field, undoing the lock
 * EndListEditorListener sets after an entry.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class EndListTouchListener implements View.OnTouchListener {

	public final SatelliteSettingsDialog panel;

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning false leaves the touch to the end field itself, so focus and the text cursor
		// still work.
		panel.app.setTextInputEnabled(panel.endListField, true);
        return false;
	}

    public EndListTouchListener(SatelliteSettingsDialog panel) {
		this.panel = panel;
	}
}
